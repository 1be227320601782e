/*
 * Robolectric tests of the app's screens: the start screen, the trip log, the personalized-message
 * editor and the settings. Activities are built with Robolectric and driven by clicks, and the
 * started activities, services and permission requests are read back from the shadows.
 * DriveModeService is run by hand with the intents the screen records, so each test controls when
 * drive mode actually starts and stops.
 */
package com.vincent.drivemode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vincent.drivemode.activities.ListActivity;
import com.vincent.drivemode.activities.MyActivity;
import com.vincent.drivemode.activities.PersonalizedMessagesActivity;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LocationTracker;
import com.vincent.drivemode.messaging.LogEvent;
import com.vincent.drivemode.messaging.PersonalizedMessageStore;
import com.vincent.drivemode.services.BluetoothService;
import com.vincent.drivemode.services.DriveModeService;
import com.vincent.drivemode.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Set;

/** The app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    /**
     * These are the same default preferences that the settings screen and setDefaultValues write
     * to.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    private String nextActivity() {
        // Pops the next started activity, so each call moves on to the following one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private int image(ImageButton button) {
        // Identifies the drawable by the resource it was created from, which is how car_glow and
        // car_no_glow are told apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherOpensTheDriveModeScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MyActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so onCreate's service start, permission request and
        // policy-access check have all happened by this point.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, launch).setup().get();

        assertEquals(R.drawable.car_no_glow, image(activity.findViewById(R.id.driveModeButton)));
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECEIVE_SMS));
        // Policy access is not granted by default here, so the start screen opens the system page
        // that grants it.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // This is true only because setDefaultValues wrote the defaults from the settings XML.
        assertTrue(preferences.getBoolean("settingsSendResponseMessage", false));

        activity.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(), nextActivity());
    }

    @Test
    public void buttonStartsAndEndsDriveMode() {
        // Granting access first lets activate switch the interruption filter and keeps the screen
        // from opening the settings page.
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        ImageButton button = Robolectric.buildActivity(MyActivity.class).setup().get().findViewById(R.id.driveModeButton);
        // Drops the BluetoothService start recorded by onCreate, so the next started service is
        // the one the button asks for.
        shadowOf(app).clearStartedServices();

        button.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DriveModeService.class.getName(), start.getComponent().getClassName());
        ServiceController<DriveModeService> service = Robolectric.buildService(DriveModeService.class, start).create().startCommand(0, 1);
        TestSupport.idle();
        assertTrue(DoNotDisturbManager.getInstance().isActive());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notificationManager.getCurrentInterruptionFilter());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.youAreInDriveMode), notification.extras.getString(Notification.EXTRA_TITLE));
        // This image check relies on the screen still being resumed, since only then is its update
        // receiver registered.
        assertEquals(R.drawable.car_glow, image(button));

        button.performClick();
        Intent end = shadowOf(app).getNextStartedService();
        assertTrue(end.getBooleanExtra("terminate", false));
        // The terminate intent is delivered as a second start command, id 2, and makes the service
        // stop itself; destroy then ends the trip.
        service.withIntent(end).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        TestSupport.idle();
        assertFalse(DoNotDisturbManager.getInstance().isActive());
        // The filter goes back to the one saved at activation, here INTERRUPTION_FILTER_ALL.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
        assertEquals(R.drawable.car_no_glow, image(button));
        // Ending the trip opens both the start screen and the trip log; comparing sets accepts
        // either order.
        assertEquals(Set.of(MyActivity.class.getName(), ListActivity.class.getName()), Set.of(nextActivity(), nextActivity()));
    }

    @Test
    public void tripLogShowsOneRowPerEntry() {
        DoNotDisturbManager driveMode = DoNotDisturbManager.getInstance();
        driveMode.activate(app);
        // The entry with an empty contact name shows its number, and the call's empty message
        // leaves a row that ends in a newline.
        driveMode.addEntry(LogEvent.Type.CALL, "5551", "Alice", "", "10:00");
        driveMode.addEntry(LogEvent.Type.SMS, "999", "", "On my way", "10:05");

        ListAdapter rows = Robolectric.buildActivity(ListActivity.class).setup().get().getListAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("CALL  Alice  10:00\n", rows.getItem(0));
        assertEquals("SMS  999  10:05\nOn my way", rows.getItem(1));
    }

    @Test
    public void personalizedMessageIsSavedForANumber() {
        PersonalizedMessagesActivity activity = Robolectric.buildActivity(PersonalizedMessagesActivity.class).setup().get();
        PersonalizedMessageStore store = PersonalizedMessageStore.getInstance(app);
        EditText number = activity.findViewById(R.id.numberField);
        ((EditText) activity.findViewById(R.id.messageField)).setText("Later, Alice");

        // With the number field empty, the click sets an error and stores nothing.
        activity.findViewById(R.id.saveButton).performClick();
        assertNotNull(number.getError());
        assertTrue(store.getMessages().isEmpty());

        number.setText("5551");
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Later, Alice", store.getMessageForNumber("5551"));
        // assertSame holds because getMessageForNumber returns the literal "" for an unknown
        // number.
        assertSame("", store.getMessageForNumber("5552"));
        assertEquals(1, ((ListView) activity.findViewById(R.id.messageList)).getAdapter().getCount());
    }

    private PreferenceFragment settings(SettingsActivity activity) {
        // Idling lets the fragment transaction commit before the fragment is looked up.
        TestSupport.idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the preference at a position of the list, as a finger would. */
    private void click(PreferenceFragment fragment, int position) {
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, position, 0);
    }

    @Test
    public void settingsShowAndResponseMessageRulesItsDependants() {
        PreferenceFragment fragment = settings(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        for (String key : new String[] { "settingsSendResponseMessage", "settingsResponseMessage", "settingsPersonalizedMessages",
                "settingsAutomaticSpeedMode", "settingsAllowSendLocation", "settingsAutomaticBluetoothMode" })
            assertNotNull(key, fragment.findPreference(key));

        // The positions follow the settings list: 2 opens the personalized-message screen and 0
        // toggles sending replies.
        click(fragment, 2);
        assertEquals(PersonalizedMessagesActivity.class.getName(), nextActivity());
        // Unchecking the reply switch disables the reply text and the personalized messages, and
        // checking it again enables them.
        click(fragment, 0);
        assertFalse(fragment.findPreference("settingsResponseMessage").isEnabled());
        assertFalse(fragment.findPreference("settingsPersonalizedMessages").isEnabled());
        click(fragment, 0);
        assertTrue(fragment.findPreference("settingsPersonalizedMessages").isEnabled());
    }

    @Test
    public void speedModeNeedsTheLocationSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = settings(activity);
        CheckBoxPreference speedMode = (CheckBoxPreference) fragment.findPreference("settingsAutomaticSpeedMode");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // Position 3 is speed mode; with GPS off, checking it asks for the location settings with
        // request code 123.
        click(fragment, 3);
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, resolution.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        // A cancelled result leaves speed mode unchecked and stores false for it.
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        assertFalse(speedMode.isChecked());
        assertFalse(preferences.getBoolean("settingsAutomaticSpeedMode", true));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the permission granted and GPS on, the box checks and location updates start, so a
        // simulated fix reaches LocationTracker.
        click(fragment, 3);
        assertTrue(speedMode.isChecked());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.5);
        shadowOf(locationManager).simulateLocation(location);
        TestSupport.idle();
        assertEquals(48.5, LocationTracker.getInstance().getLastLocation().getLatitude(), 0);

        CheckBoxPreference sendLocation = (CheckBoxPreference) fragment.findPreference("settingsAllowSendLocation");
        sendLocation.setChecked(true);
        // A cancelled result for request code 456 unchecks location sharing.
        activity.onActivityResult(456, Activity.RESULT_CANCELED, null);
        assertFalse(sendLocation.isChecked());
    }
}
