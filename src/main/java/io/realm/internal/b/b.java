/*
 * Wraps another schema mediator and narrows it to a given set of model classes. The constructor
 * keeps only classes that are in the allowed collection and also in the delegate's b(). With a
 * null delegate the set is empty. Each per-class call checks membership first, throws
 * IllegalArgumentException for a class outside the set, and otherwise forwards unchanged to the
 * delegate. a() filters the delegate's schema map the same way.
 */
package io.realm.internal.b;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.n;
import io.realm.t;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This mediator only allows a fixed set of model classes to be part of the schema.
 * <p>
 * The mediator will only contain the intersection of model classes in the delegate mediator and the model classes
 * specified on construction of this mediator.
 */
public class b extends o {

    private final o delegate;
    private final Set<Class<? extends t>> allowedClasses;

    public b(o delegate, Collection<Class<? extends t>> allowedClasses) {
        this.delegate = delegate;
        Set<Class<? extends t>> includedClasses = new HashSet<Class<? extends t>>();
        // A null delegate leaves the set empty, so every per-class method throws before the
        // delegate is dereferenced.
        if (delegate != null) {
            Set<Class<? extends t>> included = delegate.b();
            // Example: allowed {A, B, C} against a delegate providing {A, C, D} keeps {A, C};
            // duplicates in the collection collapse in the set.
            for (Class<? extends t> cls : allowedClasses) {
                if (included.contains(cls)) {
                    includedClasses.add(cls);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(includedClasses);
    }

    private void checkSchemaHasClass(Class<? extends t> clazz) {
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public c a(Class<? extends t> modelClass, OsSchemaInfo schemaInfo) {
        checkSchemaHasClass(modelClass);
        return delegate.a(modelClass, schemaInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <E extends t> E a(n realm, E obj, boolean update, Map<t, io.realm.internal.n> cache) {
        checkSchemaHasClass(Util.a(obj.getClass()));
        return delegate.a(realm, obj, update, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <E extends t> E a(Class<E> clazz, Object obj, p json, c excludeFields, boolean update,
                                                           List<String> pkeyFields) {
        checkSchemaHasClass(clazz);
        return delegate.a(clazz, obj, json, excludeFields, update, pkeyFields);
    }

    @Override
    protected String a(Class<? extends t> clazz) {
        checkSchemaHasClass(clazz);
        // The delegate's protected a(Class) cannot be called on another instance from this
        // package, so its b(clazz) is used after the check.
        return delegate.b(clazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
        HashMap<Class<? extends t>, OsObjectSchemaInfo> result = new HashMap<Class<? extends t>, OsObjectSchemaInfo>();
        Map<Class<? extends t>, OsObjectSchemaInfo> map = delegate.a();
        for (Map.Entry<Class<? extends t>, OsObjectSchemaInfo> entry : map.entrySet()) {
            // Entries outside the set are dropped, and the result is a fresh map that the caller
            // may modify.
            if (allowedClasses.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Class<? extends t>> b() {
        return allowedClasses;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean c() {
        // With no delegate there is nothing to fail, so true is returned; otherwise the delegate's
        // answer is passed through.
        return delegate == null ? true : delegate.c();
    }
}
