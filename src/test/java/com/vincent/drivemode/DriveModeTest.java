/*
 * Robolectric tests of how drive mode starts and ends outside the app's screens: through the
 * home-screen widget, through speed taken from location fixes and through Bluetooth links. They
 * also cover the summary notification shown when an automatic trip ends. Each test starts from
 * TestSupport.freshStart and turns settings on through the default SharedPreferences.
 * DriveModeService is driven by hand with a ServiceController, because started-service intents are
 * only recorded, not run. The recorded started and stopped intents show what each trigger asked
 * for, including its origin and terminate extras.
 */
package com.vincent.drivemode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.vincent.drivemode.broadcast_receivers.LocationUpdatesBroadcastReceiver;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LogEvent;
import com.vincent.drivemode.services.BluetoothService;
import com.vincent.drivemode.services.DriveModeService;
import com.vincent.drivemode.services.LocationService;
import com.vincent.drivemode.widget.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Drive mode started and ended by the widget, speed and Bluetooth, and the trip summary. */
@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A launcher applies a partial update to each widget's current view, keeping what the update leaves out. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // The assertions read visibility from getViewFor, so each partial update has to be
            // applied to that same view object.
            for (int id : ids)
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    private void setting(String key) {
        // commit writes synchronously, so the service or receiver that reads the setting next sees
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
    }

    private ServiceController<DriveModeService> driveMode(String origin) {
        // Runs onCreate and then onStartCommand with start id 1, as for a first start carrying
        // that origin extra.
        return Robolectric.buildService(DriveModeService.class, new Intent().putExtra("origin", origin)).create().startCommand(0, 1);
    }

    private static Location fix(float accuracy, float metersPerSecond) {
        // Only accuracy in meters and speed in meters per second vary between fixes.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setAccuracy(accuracy);
        location.setSpeed(metersPerSecond);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A device makes a new receiver object for every broadcast to a manifest receiver. */
    private void receive(Location location) {
        // Because each fix reaches a fresh receiver, any count kept across fixes, such as the
        // three slow fixes, has to live outside the receiver object.
        new LocationUpdatesBroadcastReceiver().onReceive(app,
                new Intent("action_process_location_updates").putExtra(LocationManager.KEY_LOCATION_CHANGED, location));
    }

    /** The view that the widget shows now: a full update replaces the widget's whole view. */
    private View widgetView(int widgetId, int viewId) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(viewId);
    }

    @Test
    @Config(shadows = PartialUpdates.class)
    public void widgetStartsEndsAndShowsDriveMode() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Full updates then replace the held view, while PartialUpdates edits it in place; the
        // assertions depend on both behaving this way.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(widgets).createWidget(Widget.class, R.layout.widget);

        // performClick returns true only if a click listener is attached, here the widget's
        // pending intent.
        assertTrue(widgetView(id, R.id.button).performClick());
        TestSupport.idle();
        // The widget's click only asks for the service; the service is run by hand below with the
        // recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("widget", start.getStringExtra("origin"));
        assertFalse(start.hasExtra("terminate"));

        ServiceController<DriveModeService> service = Robolectric.buildService(DriveModeService.class, start).create().startCommand(0, 1);
        TestSupport.idle();
        assertEquals(View.VISIBLE, widgetView(id, R.id.buttonGlow).getVisibility());
        assertEquals(View.INVISIBLE, widgetView(id, R.id.button).getVisibility());

        // Clicking the glow sends terminate, but the glow stays until the service is actually
        // destroyed, so the widget follows the service's state, not the click.
        widgetView(id, R.id.buttonGlow).performClick();
        TestSupport.idle();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("terminate", false));
        assertEquals(View.VISIBLE, widgetView(id, R.id.buttonGlow).getVisibility());
        service.destroy();
        TestSupport.idle();
        assertEquals(View.INVISIBLE, widgetView(id, R.id.buttonGlow).getVisibility());
        assertEquals(View.VISIBLE, widgetView(id, R.id.button).getVisibility());
        // After a trip ends the plain button is back, and it starts a new trip with origin widget
        // again.
        assertTrue(widgetView(id, R.id.button).performClick());
        TestSupport.idle();
        assertEquals("widget", shadowOf(app).getNextStartedService().getStringExtra("origin"));
    }

    @Test
    public void speedStartsDriveModeAndThreeSlowFixesEndIt() {
        setting("settingsAutomaticSpeedMode");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationService.getInstance(app).startUpdates(app);
        app.sendBroadcast(new Intent(app, LocationUpdatesBroadcastReceiver.class).setAction("action_process_activity_updates")
                .putExtra(ActivityRecognitionResult.EXTRA, new ActivityRecognitionResult(new DetectedActivity(0, 75))));
        TestSupport.idle();

        // Sent straight to the receiver, a fix with accuracy 21 starts nothing even at 20 m/s. The
        // next fix, accuracy 20 at 8.5 m/s and delivered through the LocationManager updates,
        // starts drive mode with origin speed.
        receive(fix(21, 20));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(locationManager).simulateLocation(fix(20, 8.5f));
        TestSupport.idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("speed", start.getStringExtra("origin"));
        assertFalse(start.hasExtra("terminate"));

        // The service is started first, so the slow fixes below act on a running trip that speed
        // started.
        Robolectric.buildService(DriveModeService.class, start).create().startCommand(0, 1);
        // Two fixes at 8 m/s send nothing and the third in a row sends terminate, so the count of
        // slow fixes survives across separate receiver objects.
        receive(fix(5, 8));
        receive(fix(5, 8));
        assertNull(shadowOf(app).getNextStartedService());
        receive(fix(5, 8));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("terminate", false));
    }

    @Test
    public void speedTerminationOnlyEndsADriveModeSpeedStarted() {
        ServiceController<DriveModeService> service = driveMode("widget");
        // A speed-origin terminate against a widget-started trip is ignored, and the plain start
        // command after it does not stop the trip either.
        service.withIntent(new Intent().putExtra("origin", "speed").putExtra("terminate", true)).startCommand(0, 2);
        service.startCommand(0, 3);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // A widget terminate does make the service stop itself.
        service.withIntent(new Intent().putExtra("origin", "widget").putExtra("terminate", true)).startCommand(0, 4);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bluetoothLinkStartsAndStopsDriveMode() {
        // With only BluetoothService created and the automatic Bluetooth setting off, a connection
        // starts nothing.
        Robolectric.buildService(BluetoothService.class).create();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        TestSupport.idle();
        assertNull(shadowOf(app).getNextStartedService());

        setting("settingsAutomaticBluetoothMode");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        TestSupport.idle();
        assertEquals("bluetooth", shadowOf(app).getNextStartedService().getStringExtra("origin"));
        // A disconnect stops the service outright with stopService instead of sending a terminate
        // start.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        TestSupport.idle();
        assertEquals(DriveModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void automaticTripEndsWithASummaryWhenAnythingCameIn() {
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // A trip with an empty log ends without the summary notification, which has id 2.
        driveMode("speed").destroy();
        assertNull(shadowOf(notificationManager).getNotification(2));

        ServiceController<DriveModeService> service = driveMode("bluetooth");
        // Entries are added straight to the shared log while the bluetooth trip runs; on destroy,
        // the summary's title is the plural string for a count of 2.
        DoNotDisturbManager.getInstance().addEntry(LogEvent.Type.CALL, "5551", "Alice", "", "10:00");
        DoNotDisturbManager.getInstance().addEntry(LogEvent.Type.SMS, "999", "", "Hi", "10:01");
        service.destroy();
        Notification summary = shadowOf(notificationManager).getNotification(2);
        assertEquals(app.getResources().getQuantityString(R.plurals.youReceivedXnotificationsDuringYourTrip, 2, 2),
                summary.extras.getString(Notification.EXTRA_TITLE));
        // Unlike a trip ended from the screen button, this automatic end opens no activity, not
        // even the log.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
