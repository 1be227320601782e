package io.realm.internal.b;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.n;
import io.realm.t;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This mediator is a composition of other mediators. Each model class is handled by the mediator that provides it.
 */
public class a extends o {

    /**
     * Each internal name to its class across all modules, and each class to the module that
     * provides it.
     */
    private final Map<String, Class<? extends t>> internalNameToClass = new HashMap<String, Class<? extends t>>();
    private final Map<Class<? extends t>, o> classToModule;

    /**
     * Creates a composite based on the list of mediators passed in.
     *
     * @param modules mediators to be loaded in.
     */
    public a(o... modules) {
        Map<Class<? extends t>, o> elements = new HashMap<Class<? extends t>, o>();

        // A null module list gives an empty schema.
        if (modules != null) {
            for (o module : modules) {
                for (Class<? extends t> clazz : module.b()) {
                    String simpleClassName = module.b(clazz);

                    // Two different classes may not share the same internal name.
                    Class<? extends t> previous = internalNameToClass.get(simpleClassName);
                    if (previous != null && !previous.equals(clazz)) {
                        throw new IllegalStateException(String.format(
                                "It is not allowed for two different model classes to share the same internal name in Realm. " +
                                        "The classes %s and %s are being included from the modules '%s' and '%s' and they share the same internal name '%s'.",
                                previous, clazz, elements.get(previous), module, simpleClassName
                        ));
                    }

                    // Remember which module provides the class
                    elements.put(clazz, module);

                    // Track names globally to catch conflicts
                    internalNameToClass.put(simpleClassName, clazz);
                }
            }
        }
        // Read-only, so b() hands out a key set callers cannot change.
        classToModule = Collections.unmodifiableMap(elements);
    }

    /**
     * Every per-class call goes through here. A class provided by no module raises RealmException.
     */
    private o getModule(Class<? extends t> clazz) {
        o module = classToModule.get(clazz);
        if (module == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return module;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public c a(Class<? extends t> clazz, OsSchemaInfo osSchemaInfo) {
        return getModule(clazz).a(clazz, osSchemaInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <E extends t> E a(n realm, E obj, boolean update, Map<t, io.realm.internal.n> cache) {
        return getModule(Util.a(obj.getClass()))
                .a(realm, obj, update, cache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <E extends t> E a(Class<E> clazz, Object obj, p json, c excludeFields, boolean update, List<String> pkeyFields) {
        return getModule(clazz).a(clazz, obj, json, excludeFields, update, pkeyFields);
    }

    @Override
    protected String a(Class<? extends t> clazz) {
        return getModule(clazz).b(clazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
        HashMap<Class<? extends t>, OsObjectSchemaInfo> map = new HashMap<Class<? extends t>, OsObjectSchemaInfo>();
        // A module appears once per class it provides, so a module with three classes has its a()
        // merged three times. When two modules report the same class, HashMap iteration order
        // decides which entry is kept.
        for (o mediator : classToModule.values()) {
            map.putAll(mediator.a());
        }
        return map;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Set<Class<? extends t>> b() {
        return classToModule.keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean c() {
        // True only if every module returns true. An empty composite returns true.
        for (Map.Entry<Class<? extends t>, o> entry : classToModule.entrySet()) {
            if (!entry.getValue().c()) {
                return false;
            }
        }
        return true;
    }
}
