/*
 * Edits the per-number replies kept by PersonalizedMessageStore. The save button writes the number
 * and message fields to the store, and the list is then rebuilt from everything stored, one
 * "number: message" row per entry.
 */
package com.vincent.drivemode.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.vincent.drivemode.R;
import com.vincent.drivemode.messaging.PersonalizedMessageStore;

import java.util.Map;

/**
 * Saves a message for a phone number and lists the saved ones.
 */
public class PersonalizedMessagesActivity extends Activity {
    private PersonalizedMessageStore store;
    private ArrayAdapter<String> adapter;
    private EditText numberField;
    private EditText messageField;

    /**
     * Rebuilds the list from scratch, so saving again for a number that is already stored replaces
     * its row instead of adding a second one.
     */
    private void showMessages() {
        adapter.clear();
        for (Map.Entry<String, ?> entry : store.getMessages().entrySet())
            adapter.add(entry.getKey() + ": " + entry.getValue());
    }

    private void saveMessage() {
        // The number is trimmed, and a blank one shows an error on the field and saves nothing;
        // the message is stored as typed and may be empty.
        String number = numberField.getText().toString().trim();
        if (number.isEmpty()) {
            numberField.setError(getString(R.string.numberRequired));
            return;
        }
        store.saveMessage(number, messageField.getText().toString());
        showMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalized_messages);

        store = PersonalizedMessageStore.getInstance(this);
        numberField = findViewById(R.id.numberField);
        messageField = findViewById(R.id.messageField);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messageList)).setAdapter(adapter);
        findViewById(R.id.saveButton).setOnClickListener(view -> saveMessage());
        showMessages();
    }
}
