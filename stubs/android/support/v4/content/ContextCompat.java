// Stand-in for the support library's ContextCompat: the calls the app makes, handed on to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    /** The colour of a resource. */
    public static int a(Context context, int id) {
        // Both methods here need Android M; the support library's versions also serve older
        // releases.
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
