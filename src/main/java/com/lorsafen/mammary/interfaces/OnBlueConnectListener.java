/*
 * Callbacks fired when a Bluetooth connection starts and when it stops.
 */
package com.lorsafen.mammary.interfaces;

public interface OnBlueConnectListener {
    void onBlueStartConnect();

    void onBlueStopConnect();
}
