// Stand-in for Realm's column info type.
package io.realm.internal;

public class c {
}
