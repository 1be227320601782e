// Stand-in for Realm's Util type: only the member io.realm.internal.b calls.
package io.realm.internal;

import io.realm.t;

public class Util {
    /**
     * The model class of a class: a proxy's superclass, else the class itself.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends t> a(Class<? extends t> clazz) {
        Class<?> superclass = clazz.getSuperclass();
        return n.class.isAssignableFrom(clazz) && superclass != Object.class ? (Class<? extends t>) superclass : clazz;
    }
}
