/*
 * Auto-replies to incoming calls while drive mode is active. On each ringing phone-state broadcast
 * it looks up the caller's contact name, may text back a response message, and records the call in
 * DoNotDisturbManager's log. DoNotDisturbManager is the shared state, and its containsNumber
 * decides whether the caller has already been handled.
 */
package com.vincent.drivemode.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LogEvent;
import com.vincent.drivemode.messaging.MessageUtils;
import com.vincent.drivemode.messaging.PersonalizedMessageStore;

public class CallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DoNotDisturbManager driveMode = DoNotDisturbManager.getInstance();
        String currentTime = MessageUtils.getCurrentTime();

        if (!driveMode.isActive())
            return;

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Only the ringing state is handled. Offhook and idle broadcasts for the same call
            // fall through, so each ringing broadcast yields at most one reply and one log entry.
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String number = intent.getStringExtra("incoming_number");

                //send response message
                String personalizedMessage;
                String contactName = MessageUtils.getContactName(context, number);
                boolean sendResponseMessage = sharedPreferences.getBoolean("settingsSendResponseMessage", true);
                // Computed once and used by both the reply step and the log step. When it is true,
                // the caller is neither texted nor logged again.
                boolean isContained = driveMode.containsNumber(number);

                // A reply needs three things: the setting (default on), a non-empty contact name,
                // and a caller not already held by driveMode. Numbers for which getContactName
                // returns an empty name get no text.
                if (sendResponseMessage && !contactName.equals("") && !isContained) {
                    PersonalizedMessageStore personalizedMessageStore = PersonalizedMessageStore.getInstance(context);
                    // A per-number message from PersonalizedMessageStore wins. The generic
                    // settingsResponseMessage text is only the fallback.
                    personalizedMessage = personalizedMessageStore.getMessageForNumber(number);
                    if (personalizedMessage == "")
                        personalizedMessage = sharedPreferences.getString("settingsResponseMessage", "");

                    MessageUtils.sendSms(context, number, personalizedMessage);
                }

                // The call is logged even when replies are off or the caller has no contact name.
                // Only a number that driveMode already contains is skipped.
                if (!isContained) {
                    driveMode.addEntry(LogEvent.Type.CALL, number, contactName, "", currentTime);
                }
            }
        }
    }
}
