/*
 * Start screen that turns drive mode on and off and opens the settings. On creation it seeds the
 * default preferences, starts BluetoothService and asks for the SMS, phone, contacts and location
 * permissions. When Do Not Disturb policy access is missing, it opens the system page that grants
 * it. The button's car image mirrors DoNotDisturbManager.isActive(): it is set on every resume,
 * and again whenever a broadcast with the update action arrives while the screen is in front.
 */
package com.vincent.drivemode.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.a.a;
import android.widget.ImageButton;

import com.vincent.drivemode.R;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.services.BluetoothService;
import com.vincent.drivemode.services.DriveModeService;
import com.vincent.drivemode.settings.SettingsActivity;

/**
 * The start screen: the drive-mode button and the way to the settings.
 */
public class MyActivity extends Activity {
    private ImageButton driveModeButton;

    /**
     * Registered only between onResume and onPause, so updates sent while the screen is hidden are
     * missed; onResume refreshes the image itself to catch up.
     */
    private final BroadcastReceiver imageButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshImageButton();
        }
    };

    private void refreshImageButton() {
        driveModeButton.setImageResource(DoNotDisturbManager.getInstance().isActive() ? R.drawable.car_glow : R.drawable.car_no_glow);
    }

    private void toggleDriveMode() {
        Intent intent = new Intent(this, DriveModeService.class);
        // When drive mode is on, the same service is started again with terminate set, which asks
        // the running service to end; otherwise the intent is passed to a.a.
        if (DoNotDisturbManager.getInstance().isActive()) {
            intent.putExtra("terminate", true);
            startService(intent);
        } else {
            a.a(this, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // With readAgain false, the defaults are written only the first time, so values the user
        // has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        startService(new Intent(this, BluetoothService.class));
        requestPermissions(new String[] { Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION }, 1);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Without this access, DoNotDisturbManager leaves the interruption filter untouched.
        if (!notificationManager.isNotificationPolicyAccessGranted())
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));

        driveModeButton = findViewById(R.id.driveModeButton);
        driveModeButton.setOnClickListener(view -> toggleDriveMode());
        findViewById(R.id.settingsButton).setOnClickListener(view -> startActivity(new Intent(this, SettingsActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(imageButtonReceiver, new IntentFilter("com.example.drivemode.UPDATE_IMAGE_BUTTON"));
        refreshImageButton();
    }

    @Override
    protected void onPause() {
        // This must balance the registration in onResume, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(imageButtonReceiver);
        super.onPause();
    }
}
