// Stand-in for Realm's JSON object type.
package io.realm.internal;

public class p {
}
