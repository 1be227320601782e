// Stand-in for the support library's foreground-service starter, handed on to the platform.
package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class a {
    /** Starts a foreground service, a plain service below Android O. */
    public static void a(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
