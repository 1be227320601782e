// Stand-in for Realm's object schema info type.
package io.realm.internal;

public class OsObjectSchemaInfo {
}
