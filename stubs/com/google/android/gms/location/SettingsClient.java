// Stand-in for Play services' location settings client: checks whether the GPS provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.b.d;
import com.google.android.gms.common.api.i;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Succeeds when the GPS provider is on, else fails with status 6 and the location settings screen as resolution. */
    public d<l> a(k request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The answer is ready at once, unlike Play services, whose check is asynchronous.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return new d<>(new l(), null);
        return new d<>(null, new i(6, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
