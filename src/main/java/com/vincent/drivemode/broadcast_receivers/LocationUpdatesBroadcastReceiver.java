/*
 * Receives the location and activity-recognition broadcasts requested by LocationService and turns
 * them into automatic start and stop requests for DriveModeService. Activity broadcasts set
 * LocationService's in-vehicle flag. Location broadcasts store the fix in LocationTracker; when
 * automatic speed mode is on, they combine the speed with that flag to start drive mode or, after
 * repeated slow readings, ask it to terminate.
 */
package com.vincent.drivemode.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LocationTracker;
import com.vincent.drivemode.services.DriveModeService;
import com.vincent.drivemode.services.LocationService;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    /**
     * Countdown of slow readings, shared across all broadcasts; it is static because each
     * broadcast may be handled by a new receiver instance. It is reset to 2 on every fast
     * in-vehicle reading, so the third consecutive slow qualifying reading while drive mode is
     * active sends terminate. Every reading after that sends it again while the counter stays 0.
     */
    private static int speedCounter = 2;

    private void handleLocation(Context context, Location location) {
        // Recorded before any filtering, so the last location used for #gps replies stays current
        // even when speed mode is off or the fix is inaccurate.
        LocationTracker.getInstance().recordLocation(location);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean automaticSpeedMode = prefs.getBoolean("settingsAutomaticSpeedMode", false);

        // Only fixes that report a speed and an accuracy of 20 m or better feed the start/stop
        // logic. Other fixes change nothing, including the counter.
        if (automaticSpeedMode && location.hasAccuracy() && location.hasSpeed() && location.getAccuracy() <= 20.0f) {
            Intent serviceIntent = new Intent(context, DriveModeService.class);
            serviceIntent.putExtra("origin", "speed");

            // Starting an already running service only delivers another start command. The origin
            // extra lets DriveModeService tell that this start came from speed.
            if (isSpeedAboveThreshold(location.getSpeed()) && LocationService.getInstance(context).isInVehicle()) {
                speedCounter = 2;
                context.startService(serviceIntent);
            } else if (DoNotDisturbManager.getInstance().isActive()) {
                if (speedCounter > 0)
                    speedCounter -= 1;
                else {
                    // The terminate request still carries origin speed, so DriveModeService
                    // honours it only for a speed-started session.
                    serviceIntent.putExtra("terminate", true);
                    context.startService(serviceIntent);
                }
            }
        }
    }

    private boolean isSpeedAboveThreshold(float speed) {
        // Location speed is in m/s, and multiplying by 3.6 gives km/h. So 10 m/s is 36 km/h and
        // passes, while 8 m/s is 28.8 km/h and does not.
        return 3.6f * speed > 30.0f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if ("action_process_location_updates".equals(action)) {
            final LocationResult result = LocationResult.b(intent);
            if (result == null)
                return;

            handleLocation(context, result.a());
        } else if ("action_process_activity_updates".equals(action)) {
            if(ActivityRecognitionResult.a(intent)) {
                final ActivityRecognitionResult result = ActivityRecognitionResult.b(intent);
                final DetectedActivity mostProbableActivity = result.a();

                // activity type 0: in a vehicle
                if(mostProbableActivity.a() == 0) {
                    // A type-0 result with b() below 75 leaves inVehicle as it was, and any other
                    // type clears it. The flag therefore only turns on through this branch.
                    if(mostProbableActivity.b() >= 75) {
                        LocationService.getInstance(context).setInVehicle(true);
                    }
                } else {
                    LocationService.getInstance(context).setInVehicle(false);
                }
            }
        }
    }
}
