/*
 * Process-wide holder of the Play Services location and activity-recognition clients, used to
 * start and stop the updates that LocationUpdatesBroadcastReceiver processes. Both kinds of update
 * arrive as broadcasts to that receiver, through PendingIntents told apart by action. It also
 * keeps the in-vehicle flag, which the receiver writes from activity results and reads when
 * deciding on speed-based starts.
 */
package com.vincent.drivemode.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.vincent.drivemode.broadcast_receivers.LocationUpdatesBroadcastReceiver;

public class LocationService {
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private ActivityRecognitionClient activityClient;
    /**
     * Created lazily by getInstance with the first Context passed. Later contexts are not used to
     * build the clients.
     */
    private static LocationService instance;
    /**
     * Held in memory only and false at start, so speed mode cannot start drive mode until an
     * activity broadcast has set it.
     */
    private boolean inVehicle = false;

    private LocationService(Context context) {
        this.fusedLocationClient = LocationServices.b(context);
        this.activityClient = ActivityRecognition.getClient(context);
        createLocationRequest();
    }

    public static LocationService getInstance(Context context) {
        if (instance == null)
            instance = new LocationService(context);
        return instance;
    }

    /**
     * Builds the one request reused by every startUpdates call.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.a(60000L);
        locationRequest.c(30000L);
        locationRequest.a(100);
        locationRequest.b(60000L);
    }

    private PendingIntent getLocationPendingIntent(Context context) {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("action_process_location_updates");
        // Both PendingIntents use request code 0 but differ by action, so they stay distinct.
        // Rebuilding one returns a matching PendingIntent, which is how stopUpdates targets the
        // registration made by startUpdates.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getActivityPendingIntent(Context context) {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("action_process_activity_updates");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setInVehicle(boolean inVehicle) {
        this.inVehicle = inVehicle;
    }

    public boolean isInVehicle() {
        return inVehicle;
    }

    public void stopUpdates(Context context) {
        fusedLocationClient.removeLocationUpdates(getLocationPendingIntent(context));
        activityClient.a(getActivityPendingIntent(context));
    }

    public void startUpdates(Context context) {
        // Without fine location permission no location updates are requested. Activity updates
        // below are still requested every 60000 ms.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(locationRequest, getLocationPendingIntent(context));
        }

        activityClient.requestActivityUpdates(60000L, getActivityPendingIntent(context));
    }
}
