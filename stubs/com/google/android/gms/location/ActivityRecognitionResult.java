// Stand-in for Play services' activity recognition result, carried in the extra EXTRA of an activity update.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

public class ActivityRecognitionResult implements Serializable {
    public static final String EXTRA = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";
    private final DetectedActivity mostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    /** Whether the intent carries a result. */
    public static boolean a(Intent intent) {
        return intent.hasExtra(EXTRA);
    }

    public static ActivityRecognitionResult b(Intent intent) {
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA);
    }

    /** The most probable activity. */
    public DetectedActivity a() {
        return mostProbableActivity;
    }
}
