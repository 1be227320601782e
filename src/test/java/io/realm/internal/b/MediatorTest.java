/*
 * Checks the behaviour the tests expect of the classes a and b in this package, driven through M,
 * a fake mediator that maps model classes to internal names and logs each call's class or object.
 * D and C are model classes. P extends D and implements the proxy marker, so Util.a maps it back
 * to D, and a call carrying a P should reach the mediator that lists D. The tests cover routing by
 * class, refusing an unknown class and a name given by two mediators, combining the c flags, and
 * keeping only allowed classes.
 */
package io.realm.internal.b;

import static org.junit.Assert.*;

import io.realm.exceptions.RealmException;
import io.realm.internal.*;
import io.realm.n;
import io.realm.t;
import java.util.*;
import org.junit.Test;

public class MediatorTest {
    static class D implements t {}
    static class C implements t {}
    static class P extends D implements io.realm.internal.n {} // proxy of D

    /** Test mediator: class→internal name pairs, a c() flag; records per-class calls. */
    static class M extends o {
        /**
         * This is a HashMap, so the sets returned by b() and a() have no fixed order; b() hands
         * out the live key set itself.
         */
        final Map<Class<? extends t>, String> names = new HashMap<>();
        final List<Object> calls = new ArrayList<>();
        final boolean ok;

        @SuppressWarnings("unchecked")
        M(boolean ok, Object... pairs) {
            this.ok = ok;
            // Pairs are read two at a time, class then name, so M(true, D.class, "D", C.class,
            // "C") maps D to "D" and C to "C". An odd count throws ArrayIndexOutOfBoundsException,
            // and a name that is not a String throws ClassCastException.
            for (int i = 0; i < pairs.length; i += 2) names.put((Class<? extends t>) pairs[i], (String) pairs[i + 1]);
        }

        /**
         * Returns no column info: the tests only look at which class reached which mediator.
         */
        public c a(Class<? extends t> k, OsSchemaInfo i) { calls.add(k); return null; }
        /**
         * Records the object itself and returns it unchanged, so a test can check that the proxy
         * arrived intact.
         */
        public <E extends t> E a(n r, E e, boolean u, Map<t, io.realm.internal.n> m) { calls.add(e); return e; }
        public <E extends t> E a(Class<E> k, Object o, p j, c x, boolean u, List<String> f) { calls.add(k); return null; }
        /**
         * A class not given to the constructor yields null.
         */
        protected String a(Class<? extends t> k) { return names.get(k); }
        public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
            Map<Class<? extends t>, OsObjectSchemaInfo> m = new HashMap<>();
            // Gives one new, empty schema info per named class, so the key set equals b().
            for (Class<? extends t> k : names.keySet()) m.put(k, new OsObjectSchemaInfo());
            return m;
        }
        public Set<Class<? extends t>> b() { return names.keySet(); }
        public boolean c() { return ok; }
    }

    @Test
    public void compositeRoutesEachClassToItsMediator() {
        M x = new M(true, D.class, "D"), y = new M(true, C.class, "C");
        a m = new a(x, y);
        P proxy = new P();
        // The column-info overload for D is expected to reach x only.
        m.a(D.class, null);
        // The P object should land in x's log, since its class maps back to D.
        m.a(null, proxy, false, null);
        // The overload taking a Class, an Object and a p, sent for C, is expected to reach y only.
        m.a(C.class, null, null, null, false, null);
        assertEquals(Arrays.<Object>asList(D.class, proxy), x.calls);
        assertEquals(Arrays.<Object>asList(C.class), y.calls);
        // Expected to give "C", the name y was built with, through the composite.
        assertEquals("C", m.b(C.class));
    }

    @Test(expected = RealmException.class)
    public void compositeRefusesUnknownClass() {
        // The only mediator lists D, so asking for C is expected to throw RealmException.
        new a(new M(true, D.class, "D")).a(C.class, null);
    }

    @Test(expected = IllegalStateException.class)
    public void compositeRefusesSharedInternalName() {
        // Both mediators give the name "X", and the constructor is expected to throw before any
        // call is made.
        new a(new M(true, D.class, "X"), new M(true, C.class, "X"));
    }

    @Test
    public void compositeCIsTrueOnlyIfAllAre() {
        assertTrue(new a(new M(true, D.class, "D"), new M(true, C.class, "C")).c());
        // One mediator answering false is enough to make the combined c() false.
        assertFalse(new a(new M(true, D.class, "D"), new M(false, C.class, "C")).c());
    }

    @Test
    public void filterKeepsOnlyAllowedProvidedClasses() {
        M x = new M(true, D.class, "D", C.class, "C");
        // x provides D and C while the allowed list holds D and P. Only D is both provided and
        // allowed, and P is not among x's classes, so it is expected to be dropped.
        b f = new b(x, Arrays.asList(D.class, P.class));
        assertEquals(Collections.singleton(D.class), f.b());
        try {
            // C is provided but not allowed, so an IllegalArgumentException is expected. fail()
            // throws an AssertionError, which this catch does not take.
            f.a(C.class, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // An empty log shows that the check is made before anything is handed to x.
            assertTrue(x.calls.isEmpty());
        }
        // The schema map is expected to be filtered the same way as b().
        assertEquals(Collections.singleton(D.class), f.a().keySet());
    }
}
