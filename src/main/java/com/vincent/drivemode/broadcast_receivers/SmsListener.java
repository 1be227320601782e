/*
 * While drive mode is active, parses each incoming SMS broadcast into messages, answers them and
 * logs them in DoNotDisturbManager. A body containing #gps gets a location reply built from
 * LocationTracker's last fix. Other messages get the personalized or default response under the
 * same rules used for calls. Every parsed message is logged whether or not a reply was sent.
 */
package com.vincent.drivemode.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.vincent.drivemode.R;
import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LocationTracker;
import com.vincent.drivemode.messaging.LogEvent;
import com.vincent.drivemode.messaging.MessageUtils;
import com.vincent.drivemode.messaging.PersonalizedMessageStore;

public class SmsListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DoNotDisturbManager driveMode = DoNotDisturbManager.getInstance();
        String currentTime = MessageUtils.getCurrentTime();

        if (!driveMode.isActive())
            return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle bundle = intent.getExtras();

        try {
            // Pauses three seconds before reading the PDUs. An interruption here is caught by the
            // handler below like any other failure.
            Thread.sleep(3000);
            if (bundle != null) {
                Object[] pdusObj = (Object[]) bundle.get("pdus");

                // Each PDU is handled as its own message. A message split into several PDUs is
                // therefore logged once per part, and its reply checks run once per part.
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage;

                    // On Android 6.0 and later the PDU is decoded with the broadcast's format
                    // extra; older versions use the single-argument createFromPdu.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = bundle.getString("format");
                        currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
                    } else {
                        currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    }

                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    String incomingMessage = currentMessage.getDisplayMessageBody();

                    String contactName = MessageUtils.getContactName(context, phoneNumber);

                    boolean sendResponseMessage = sharedPreferences.getBoolean("settingsSendResponseMessage", true);

                    boolean allowSendLocation = sharedPreferences.getBoolean("settingsAllowSendLocation", false);

                    //send gps message
                    if (incomingMessage.contains("#gps")) {
                        // A #gps request is always answered, regardless of the reply setting and
                        // of containsNumber. The text stays locationUnknown unless sharing is
                        // allowed, the sender has a contact name, and a fix has been recorded. For
                        // example, a known contact asking before any location arrived gets
                        // locationUnknown.
                        String gpsMessage = context.getString(R.string.locationUnknown);

                        if (allowSendLocation && !contactName.equals("")) {
                            Location lastLocation = LocationTracker.getInstance().getLastLocation();
                            if (lastLocation != null) {
                                // The reply is the followThisLink text, a newline, and a map
                                // search address built from the fix's latitude and longitude.
                                gpsMessage = context.getString(R.string.followThisLink) + "\n" + "https://www.google.com/maps/search/" + lastLocation.getLatitude() + "," + lastLocation.getLongitude();
                            }
                        }

                        MessageUtils.sendSms(context, phoneNumber, gpsMessage);
                    } else if (sendResponseMessage && !contactName.equals("") && !driveMode.containsNumber(phoneNumber)) {
                        String personalizedMessage;

                        PersonalizedMessageStore personalizedMessageStore = PersonalizedMessageStore.getInstance(context);
                        // Per-number text comes first, with settingsResponseMessage as the
                        // fallback, the same order CallListener uses.
                        personalizedMessage = personalizedMessageStore.getMessageForNumber(phoneNumber);
                        if (personalizedMessage == "")
                            personalizedMessage = sharedPreferences.getString("settingsResponseMessage", "");
                        MessageUtils.sendSms(context, phoneNumber, personalizedMessage);
                    }

                    // Every PDU is logged, including #gps requests and senders driveMode already
                    // contains. CallListener, by contrast, skips numbers that containsNumber
                    // reports.
                    driveMode.addEntry(LogEvent.Type.SMS, phoneNumber, contactName, incomingMessage, currentTime);
                }

            }
        } catch (Exception e) {
            // Any exception ends processing of the remaining PDUs in this broadcast, so later
            // parts are neither answered nor logged.
            Log.e("SmsListener", "Could not handle the incoming SMS", e);
        }
    }
}
