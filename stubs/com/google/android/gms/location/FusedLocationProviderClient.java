// Stand-in for Play services' fused location client, handed on to the platform's GPS provider: each fix
// reaches the PendingIntent in LocationManager.KEY_LOCATION_CHANGED.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

public class FusedLocationProviderClient extends f {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, intent);
    }

    public void removeLocationUpdates(PendingIntent intent) {
        locationManager.removeUpdates(intent);
    }
}
