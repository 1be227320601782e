/*
 * Foreground service whose lifetime is drive mode itself. Creation activates DoNotDisturbManager,
 * shows the persistent notification, and refreshes the in-app button and the widgets; destruction
 * reverses this and shows a trip summary. Start requests come from the UI, from BluetoothService
 * (origin bluetooth) and from LocationUpdatesBroadcastReceiver (origin speed). onStartCommand
 * stores the origin, and a terminate request stops the service. At the end, the stored origin
 * decides whether the summary opens activities or posts a notification.
 */
package com.vincent.drivemode.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.vincent.drivemode.R;
import com.vincent.drivemode.activities.ListActivity;
import com.vincent.drivemode.activities.MyActivity;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.widget.Widget;

public class DriveModeService extends Service {
    DoNotDisturbManager driveMode = DoNotDisturbManager.getInstance();
    private NotificationManager notificationManager;
    private final IBinder binder = new LocalBinder();
    /**
     * Source of the latest non-terminate start request. It is null until the first start command,
     * or when the sender gave no origin extra.
     */
    private String origin;

    /**
     * Posted under id 2 so it does not replace the foreground notification, which uses id 1.
     * Tapping it opens ListActivity.
     */
    private void showReceivedNotificationsSummary(int amountOfReceivedNotifications) {
        Intent switchActivityIntent = new Intent(this, ListActivity.class);
        PendingIntent pendingSwitchIntent = PendingIntent.getActivity(this, 0, switchActivityIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default_channel")
                .a(getResources().getQuantityString(R.plurals.youReceivedXnotificationsDuringYourTrip, amountOfReceivedNotifications, amountOfReceivedNotifications))
                .b(getString(R.string.clickToOpenTheApp))
                .a(R.drawable.car_no_glow)
                .a(pendingSwitchIntent)
                .b(ContextCompat.a(this, R.color.app_green));

        notificationManager.notify(2, builder.a());
    }

    /**
     * Relies on default_channel having been created in onCreate on Android 8.0 and later, which is
     * why onCreate calls this last.
     */
    private void showForegroundNotification() {
        Intent switchActivityIntent = new Intent(this, MyActivity.class);
        PendingIntent pendingSwitchIntent = PendingIntent.getActivity(this, 0, switchActivityIntent, 0);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default_channel")
                .a(getString(R.string.youAreInDriveMode))
                .b(getString(R.string.clickToOpenTheApp))
                .a(R.drawable.car_no_glow)
                .a(pendingSwitchIntent)
                .setVibrate(new long[] { 0 })
                .b(ContextCompat.a(this, R.color.app_green));

        builder.a();

        startForeground(1, builder.a());
    }

    private void refreshImageButton() {
        Intent intent = new Intent();
        // The broadcast has a custom action and no target component, so every receiver registered
        // for that action is told to refresh.
        intent.setAction("com.example.drivemode.UPDATE_IMAGE_BUTTON");
        sendBroadcast(intent);
    }

    public void updateWidget() {
        Intent intent = new Intent(this, Widget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName thisWidget = new ComponentName(this, Widget.class);
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(thisWidget);
        // Passing every current widget id makes the Widget provider redraw all placed instances.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Runs once per service instance; later start requests reach only onStartCommand. Drive
        // mode is therefore activated once however many sources start it.
        driveMode.activate(this);

        refreshImageButton();

        updateWidget();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Location tracking for #gps replies is started only when location sharing is allowed.
        if (prefs.getBoolean("settingsAllowSendLocation", false))
            LocationService.getInstance(this).startUpdates(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default_channel", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        showForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        if (intent == null)
            return START_REDELIVER_INTENT;

        // A terminate from the speed logic ends drive mode only if speed started it. For example,
        // after a bluetooth start origin is bluetooth, so the speed terminate is ignored; a
        // terminate with any other origin always stops the service. Non-terminate starts overwrite
        // origin, so a speed start during a bluetooth session sets origin to speed.
        String newOrigin = intent.getStringExtra("origin");

        if (intent.getBooleanExtra("terminate", false)) {
            // a speed based termination only ends a speed triggered drive mode
            if("speed".equals(newOrigin) && !"speed".equals(origin)) {
                return START_REDELIVER_INTENT;
            }
            stopSelf();
        }
        else
            origin = newOrigin;

        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and
        // redeliver the last start intent, which restores origin.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        driveMode.deactivate(this);
        stopForeground(true);

        refreshImageButton();

        updateWidget();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Updates stay on in automatic speed mode because LocationUpdatesBroadcastReceiver needs
        // fixes to start drive mode again.
        if (!prefs.getBoolean("settingsAutomaticSpeedMode", false))
            LocationService.getInstance(this).stopUpdates(this);

        //show summary
        if(origin == null || (!origin.equals("speed") && !origin.equals("bluetooth"))) {
            // Sessions not started by speed or bluetooth, including a null origin, end by opening
            // MyActivity and then ListActivity. NEW_TASK is required because they are started from
            // a Service context.
            Intent launchIntentSummary = new Intent(this, MyActivity.class);
            launchIntentSummary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntentSummary);

            Intent launchIntentList = new Intent(this, ListActivity.class);
            launchIntentList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntentList);
        }
        else {
            // Automatic sessions end with a notification instead, and only when the log holds at
            // least one entry. The entry count is passed as the plural quantity and the format
            // argument.
            int amountOfReceivedNotifications = driveMode.getEntries().size();
            if(amountOfReceivedNotifications > 0)
                showReceivedNotificationsSummary(amountOfReceivedNotifications);
        }
    }

    /**
     * Returned by onBind. It exposes no methods, so a bound client gets only the connection.
     */
    public class LocalBinder extends Binder {
    }
}
