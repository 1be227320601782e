// Stand-in for Play services' location result, read from the intent a location update sends.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationResult {
    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    /** The result an intent carries, or null when it carries no location. */
    public static LocationResult b(Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location == null ? null : new LocationResult(location);
    }

    public Location a() {
        return location;
    }
}
