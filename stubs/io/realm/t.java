// Stand-in for Realm's model marker type.
package io.realm;

public interface t {
}
