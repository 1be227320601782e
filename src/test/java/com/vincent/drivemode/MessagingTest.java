/*
 * Robolectric tests of the automatic replies during drive mode. Incoming calls arrive as
 * PHONE_STATE broadcasts and SMS as SMS_RECEIVED broadcasts carrying a built PDU; replies are read
 * back from the SmsManager shadow. Each test starts with drive mode active, "Driving" as the
 * default reply and "Later, Alice" saved for 5551. The assertions expect 5551 and 5552 to resolve
 * to contacts and 999 to have none, so the three numbers cover the personalized reply, the default
 * reply and no reply.
 */
package com.vincent.drivemode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.vincent.drivemode.messaging.DoNotDisturbManager;
import com.vincent.drivemode.messaging.LocationTracker;
import com.vincent.drivemode.messaging.LogEvent;
import com.vincent.drivemode.messaging.PersonalizedMessageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The replies to calls and SMS that come in during drive mode. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shadow of the same default-subscription manager that MessageUtils.sendSms uses,
     * so its sends are captured here.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()));
    private DoNotDisturbManager driveMode;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settingsResponseMessage", "Driving").commit();
        PersonalizedMessageStore.getInstance(app).saveMessage("5551", "Later, Alice");
        driveMode = DoNotDisturbManager.getInstance();
        // activate clears the log, so every test counts entries from zero.
        driveMode.activate(app);
    }

    private void ring(String number) {
        // The ringing number travels in the incoming_number extra.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", number));
        TestSupport.idle();
    }

    /** A real 3GPP SMS-DELIVER PDU, its text in UCS-2. */
    private void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
        // The sender's digits go two per byte with each pair swapped, and an F pads an odd count:
        // 5551 becomes 0x55 0x15, and 999 becomes 0x99 0xF9.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.writeBytes(new byte[] { 0, 8, 0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0 });
        // UTF-16BE takes two bytes per character and the length byte counts bytes, so "Hi" is
        // written as length 4 followed by its four bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
        TestSupport.idle();
    }

    /** The last text sent, and forgets it. */
    private String sent(String to) {
        ShadowSmsManager.TextMultipartParams params = sms.getLastSentMultipartTextMessageParams();
        // Clearing after each read means a later call returns null unless a new SMS was sent,
        // which is how the no-reply cases are asserted.
        sms.clearLastSentMultipartTextMessageParams();
        if (params == null)
            return null;
        assertEquals(to, params.getDestinationAddress());
        // The parts are joined back so that a split message compares as one string.
        return String.join("", params.getParts());
    }

    @Test
    public void callFromContactIsAnsweredOnceAndLogged() {
        // The first ring from 5551 gets its personalized message, and a second ring from 5551 gets
        // neither a reply nor a new log entry. 5552 gets the default reply, and 999 gets nothing
        // but is still logged, which gives three entries with 999 last.
        ring("5551");
        assertEquals("Later, Alice", sent("5551"));
        ring("5551");
        assertNull(sent("5551"));
        ring("5552");
        assertEquals("Driving", sent("5552"));
        ring("999");
        assertNull(sent("999"));

        List<LogEvent> log = driveMode.getEntries();
        assertEquals(3, log.size());
        assertEquals(LogEvent.Type.CALL, log.get(0).type);
        assertEquals("Alice", log.get(0).contactName);
        assertEquals("", log.get(2).contactName);
    }

    @Test
    public void nothingHappensOutsideDriveModeOrWithRepliesOff() {
        // With replies switched off, a call is still logged but not answered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settingsSendResponseMessage", false).commit();
        ring("5552");
        assertNull(sent("5552"));
        assertEquals(1, driveMode.getEntries().size());

        // After deactivate the log keeps its one entry, and nothing more is added or sent.
        driveMode.deactivate(app);
        ring("5551");
        assertNull(sent("5551"));
        assertEquals(1, driveMode.getEntries().size());
    }

    @Test
    public void smsFromContactIsAnsweredAndEverySmsLogged() {
        // Both SMS are logged, even the one from 999 that gets no reply, and the log keeps the
        // sender's contact name and the message text.
        receiveSms("5552", "Where are you?");
        assertEquals("Driving", sent("5552"));
        receiveSms("999", "Hi");
        assertNull(sent("999"));

        List<LogEvent> log = driveMode.getEntries();
        assertEquals(2, log.size());
        assertEquals(LogEvent.Type.SMS, log.get(0).type);
        assertEquals("Bob", log.get(0).contactName);
        assertEquals("Where are you?", log.get(0).message);
    }

    @Test
    public void gpsRequestGetsTheLocationOnlyWhenAllowedAndFromAContact() {
        Location location = new Location("gps");
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        LocationTracker.getInstance().recordLocation(location);

        // With location sharing off, even a #gps request gets the location-unknown text, and 999
        // gets that reply too.
        receiveSms("999", "#gps please");
        assertEquals(app.getString(R.string.locationUnknown), sent("999"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settingsAllowSendLocation", true).commit();
        receiveSms("999", "#gps");
        assertEquals(app.getString(R.string.locationUnknown), sent("999"));
        // Only a contact with sharing allowed gets the follow-this-link text, a newline and a maps
        // search link built from the recorded 48.5 and 2.25; 999 still gets the location-unknown
        // text.
        receiveSms("5552", "#gps");
        assertEquals(app.getString(R.string.followThisLink) + "\nhttps://www.google.com/maps/search/48.5,2.25", sent("5552"));
    }
}
