/*
 * Shows the current trip log from DoNotDisturbManager as a plain list, one text row per LogEvent.
 * The rows are built once in onCreate, so events logged while the screen is open only appear on a
 * later visit.
 */
package com.vincent.drivemode.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip's log: one row per call or SMS that came in during drive mode.
 */
public class ListActivity extends android.app.ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> rows = new ArrayList<>();
        for (LogEvent entry : DoNotDisturbManager.getInstance().getEntries()) {
            // contactName must not be null, because equals is called on it; an empty name falls
            // back to the number.
            String from = entry.contactName.equals("") ? entry.number : entry.contactName;
            // For example, an SMS from 999 with no contact at 10:05 saying "On my way" gives "SMS
            // 999  10:05\nOn my way", and a call with an empty message ends in a bare newline.
            rows.add(entry.type + "  " + from + "  " + entry.time + "\n" + entry.message);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
