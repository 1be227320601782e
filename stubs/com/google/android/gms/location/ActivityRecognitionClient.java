// Stand-in for Play services' activity recognition client. No recognizer runs on this machine, so requests
// and removals do nothing; results come as the device sends them, see ActivityRecognitionResult.
package com.google.android.gms.location;

import android.app.PendingIntent;

public class ActivityRecognitionClient {
    public void requestActivityUpdates(long intervalMillis, PendingIntent intent) {
    }

    /** Removes the updates. */
    public void a(PendingIntent intent) {
    }
}
