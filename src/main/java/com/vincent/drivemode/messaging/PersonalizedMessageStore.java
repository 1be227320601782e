/*
 * Stores per-number messages as strings in a private SharedPreferences file, keyed by the phone
 * number exactly as given, so a second save for the same number overwrites the first.
 */
package com.vincent.drivemode.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The user's personalized messages, one per phone number, kept in the app's SharedPreferences.
 */
public class PersonalizedMessageStore {
    private final SharedPreferences preferences;

    private PersonalizedMessageStore(Context context) {
        preferences = context.getSharedPreferences("personalized_messages", Context.MODE_PRIVATE);
    }

    /**
     * Creates a new store on each call; every store reads and writes the same preferences file.
     */
    public static PersonalizedMessageStore getInstance(Context context) {
        return new PersonalizedMessageStore(context);
    }

    /**
     * The number's message, or the literal "" when there is none.
     */
    public String getMessageForNumber(String number) {
        String message = preferences.getString(number, "");
        // A missing key comes back as the literal "", the same interned object, so callers can
        // compare it by identity.
        return message.isEmpty() ? "" : message;
    }

    public void saveMessage(String number, String message) {
        // apply writes to disk asynchronously but updates the in-memory map at once, so
        // getMessages sees the new entry right away.
        preferences.edit().putString(number, message).apply();
    }

    public Map<String, ?> getMessages() {
        return preferences.getAll();
    }
}
