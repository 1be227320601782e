/*
 * Keeps a single process-wide connected flag in a lazily created singleton; the flag is false
 * until setConnected is called.
 */
package com.vincent.drivemode.messaging;

/**
 * Whether a Bluetooth device is connected.
 */
public class ConnectionState {
    private static ConnectionState instance;
    private boolean connected = false;

    public static ConnectionState getInstance() {
        if (instance == null)
            instance = new ConnectionState();
        return instance;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
