// Stand-in for Realm's Realm instance type.
package io.realm;

public class n {
}
