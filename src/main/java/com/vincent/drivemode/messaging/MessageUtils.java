/*
 * Static helpers for the replies: the current time as text, the contact name for a number, and
 * sending an SMS.
 */
package com.vincent.drivemode.messaging;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageUtils {
    public static String getCurrentTime() {
        // Gives the hour and minute on the 24-hour clock in the default locale, for example 10:05;
        // the date is dropped.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * The display name of the number's contact, or "" when the number has no contact.
     */
    public static String getContactName(Context context, String number) {
        // A null or empty number returns "" without querying the contacts provider.
        if (number == null || number.isEmpty())
            return "";

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // try-with-resources closes the cursor on every path and skips a null cursor; only the
        // first matching contact's name is used.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        }
        return "";
    }

    /**
     * Sends the text in as many parts as it needs, through the phone's default SMS subscription.
     */
    public static void sendSms(Context context, String number, String text) {
        SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
        // divideMessage splits long text into parts that are sent as one multipart message; the
        // null intents mean there are no sent or delivery callbacks.
        smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
    }
}
