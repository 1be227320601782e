// Stand-in for Play services' detected activity: a type (0: in a vehicle) and a confidence.
package com.google.android.gms.location;

import java.io.Serializable;

public class DetectedActivity implements Serializable {
    private final int type;
    private final int confidence;

    public DetectedActivity(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    /** The type. */
    public int a() {
        return type;
    }

    /** The confidence. */
    public int b() {
        return confidence;
    }
}
