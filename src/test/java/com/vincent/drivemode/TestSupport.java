/*
 * Resets what Robolectric carries between tests and imitates the phone's contacts. freshStart
 * clears the static instance field of three classes by reflection and puts the receiver's
 * speedCounter back to 2. It also registers Contacts under the contacts authority, so a lookup by
 * number resolves to one of two fixed names. idle runs the tasks waiting on the main looper. Call
 * freshStart before the code under test first touches those classes.
 */
package com.vincent.drivemode;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.vincent.drivemode.broadcast_receivers.LocationUpdatesBroadcastReceiver;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LocationTracker;
import com.vincent.drivemode.services.LocationService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/** What the tests share: a fresh start for the app's singletons, and the phone's contacts. */
public class TestSupport {
    /** The phone's contacts app, as PhoneLookup asks it: number to display name. */
    public static class Contacts extends ContentProvider {
        /**
         * Keys are matched against the URI's last path segment exactly, so "5551" finds Alice, but
         * a formatted "555-1" finds nothing.
         */
        static final Map<String, String> NAMES = Map.of("5551", "Alice", "5552", "Bob");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the caller asks for, and a row holds a single
            // value, so the name lands in the first column. MatrixCursor.addRow throws when the
            // projection has any other number of columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (NAMES.containsKey(uri.getLastPathSegment()))
                cursor.addRow(new Object[] { NAMES.get(uri.getLastPathSegment()) });
            // An unknown number gives an empty cursor rather than null, so callers just see no
            // rows.
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing: insert gives null, and delete and update report zero rows, so the
         * contact list stays fixed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Each test starts as a new process would: Robolectric keeps static fields from test to test. */
    public static void freshStart() throws Exception {
        // Each class must declare a static field named instance; otherwise getDeclaredField throws
        // NoSuchFieldException and the test fails before it starts.
        for (Class<?> c : new Class<?>[] { DoNotDisturbManager.class, LocationTracker.class, LocationService.class })
            set(c, "instance", null);
        set(LocationUpdatesBroadcastReceiver.class, "speedCounter", 2);
        // Queries on contacts URIs, such as PhoneLookup, now reach Contacts rather than an empty
        // resolver.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that class itself, so an inherited field
        // is not found.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works only for a static field; for an instance field, set throws
        // NullPointerException.
        field.set(null, value);
    }

    public static void idle() {
        // idle runs every task due by the current clock on the paused main looper, while tasks
        // posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
