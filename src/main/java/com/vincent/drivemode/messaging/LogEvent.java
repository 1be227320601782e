/*
 * Immutable record of one incoming call or SMS for the trip log. It holds the caller's number, the
 * contact name ("" when there is none), the message text and the time, all as plain strings.
 */
package com.vincent.drivemode.messaging;

/**
 * One line of the trip's log: a call or an SMS that came in during drive mode.
 */
public class LogEvent {
    public enum Type { CALL, SMS }

    public final Type type;
    public final String number;
    public final String contactName;
    public final String message;
    public final String time;

    public LogEvent(Type type, String number, String contactName, String message, String time) {
        this.type = type;
        this.number = number;
        this.contactName = contactName;
        this.message = message;
        this.time = time;
    }
}
