// Stand-in for Realm's proxy marker type.
package io.realm.internal;

public interface n {
}
