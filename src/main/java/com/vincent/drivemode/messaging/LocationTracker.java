/*
 * Holds the most recent Location passed to recordLocation in a lazily created singleton.
 * getLastLocation returns null until the first location is recorded, and each new one replaces the
 * last.
 */
package com.vincent.drivemode.messaging;

import android.location.Location;

/**
 * The last location the location updates recorded, for the "#gps" reply.
 */
public class LocationTracker {
    private static LocationTracker instance;
    private Location lastLocation;

    public static LocationTracker getInstance() {
        if (instance == null)
            instance = new LocationTracker();
        return instance;
    }

    public void recordLocation(Location location) {
        lastLocation = location;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
