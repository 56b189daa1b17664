/*
 * An enum singleton that builds the one BluetoothManager from the application's DbManager on first
 * access.
 */
package com.renmenia.bluetooth;

import com.lorsafen.mammary.MammaryApp;

enum BluetoothManagerCreator {
    INSTANCE;
    private BluetoothManager instance = new BluetoothManager(MammaryApp.instance.dbManager);
    public BluetoothManager getInstance() {
        return instance;
    }
}
