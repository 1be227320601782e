// Stand-in for Realm's schema info type.
package io.realm.internal;

public class OsSchemaInfo {
}
