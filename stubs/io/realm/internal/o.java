// Stand-in for Realm's mediator base type: only the members io.realm.internal.b calls.
package io.realm.internal;

import io.realm.t;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class o {
    public abstract c a(Class<? extends t> clazz, OsSchemaInfo osSchemaInfo);

    public abstract <E extends t> E a(io.realm.n realm, E obj, boolean update, Map<t, n> cache);

    public abstract <E extends t> E a(Class<E> clazz, Object obj, p json, c excludeFields, boolean update, List<String> pkeyFields);

    /**
     * The internal name of a model class.
     */
    protected abstract String a(Class<? extends t> clazz);

    public abstract Map<Class<? extends t>, OsObjectSchemaInfo> a();

    public abstract Set<Class<? extends t>> b();

    public abstract boolean c();

    public String b(Class<? extends t> clazz) {
        return a(Util.a(clazz));
    }
}
