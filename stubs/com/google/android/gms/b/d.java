// Stand-in for Play services' task: a finished task that either succeeded with a result or failed.
package com.google.android.gms.b;

import android.app.Activity;

public class d<T> {
    private final T result;
    private final Exception exception;

    public d(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Calls the success listener when the task succeeded. */
    public d<T> a(Activity activity, b<T> listener) {
        // Called at once with the activity ignored; Play services' Task delivers on the main
        // thread later.
        if (exception == null)
            listener.a(result);
        return this;
    }

    /** Calls the failure listener when the task failed. */
    public d<T> a(Activity activity, a listener) {
        if (exception != null)
            listener.a(exception);
        return this;
    }
}
