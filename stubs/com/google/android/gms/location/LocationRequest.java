// Stand-in for Play services' location request. The platform provider behind it takes only the interval.
package com.google.android.gms.location;

public class LocationRequest {
    long interval;

    /** Interval. */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** Fastest interval. */
    public LocationRequest c(long millis) {
        // Ignored here and below; Play services' LocationRequest stores each value.
        return this;
    }

    /** Priority. */
    public LocationRequest a(int priority) {
        return this;
    }

    /** Maximum wait. */
    public LocationRequest b(long millis) {
        return this;
    }
}
