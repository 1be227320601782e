/*
 * Keeps a runtime receiver registered for Bluetooth ACL connect and disconnect broadcasts for as
 * long as this service lives. Each event updates the shared ConnectionState flag. When automatic
 * Bluetooth mode is enabled, a connect starts DriveModeService with origin bluetooth and a
 * disconnect stops it.
 */
package com.vincent.drivemode.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.vincent.drivemode.messaging.ConnectionState;
import com.vincent.drivemode.messaging.DoNotDisturbManager;

public class BluetoothService extends Service {

    DoNotDisturbManager driveMode = DoNotDisturbManager.getInstance();

    /**
     * The decision depends only on the action, so a connect or disconnect of any device is handled
     * the same way.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The setting is read on every event, so toggling it takes effect on the next connect
            // or disconnect without restarting this service.
            boolean automatic_mode = prefs.getBoolean("settingsAutomaticBluetoothMode", false);

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                ConnectionState.getInstance().setConnected(true);
                if (automatic_mode) {
                    Intent serviceIntent = new Intent(context, DriveModeService.class);
                    serviceIntent.putExtra("origin", "bluetooth");
                    startService(serviceIntent);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                ConnectionState.getInstance().setConnected(false);
                if (automatic_mode) {
                    Intent serviceIntent = new Intent(context, DriveModeService.class);
                    // Stops drive mode whatever started it, including a manual or speed start.
                    // DriveModeService.onDestroy then uses its stored origin to choose how to show
                    // the summary.
                    stopService(serviceIntent);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The same receiver is registered under two filters. unregisterReceiver in onDestroy
        // removes both registrations.
        registerReceiver(connectionReceiver, connectedFilter);
        registerReceiver(connectionReceiver, disconnectedFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectionReceiver);
    }
}
