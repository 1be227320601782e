// Stand-in for the support library's NotificationCompat: the builder calls the app makes, handed on to the platform.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        /** Title. */
        public Builder a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Small icon. */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Content intent. */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** Colour. */
        public Builder b(int color) {
            // Calls the platform setColor directly on every platform level, unlike the support
            // library, which stores the colour and applies it only where the platform supports it.
            builder.setColor(color);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
