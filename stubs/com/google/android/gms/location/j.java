// Stand-in for Play services' location entry point.
package com.google.android.gms.location;

import android.content.Context;

public class j {
    /** The settings client. */
    public static SettingsClient a(Context context) {
        return new SettingsClient(context);
    }

    /** The fused location client. */
    public static FusedLocationProviderClient b(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
