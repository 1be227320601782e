// Stand-in for Play services' resolvable API exception: the user can fix the failure in the screen it starts.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class i extends b {
    private final Intent resolution;

    public i(int statusCode, Intent resolution) {
        super(statusCode);
        this.resolution = resolution;
    }

    /** Starts the resolution for result with the request code. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Starts the Intent directly; Play services starts a PendingIntent's IntentSender instead.
        activity.startActivityForResult(resolution, requestCode);
    }
}
