/*
 * Adapts Android's abstract BluetoothGattCallback to the BluetoothCallBack interface. The seven
 * connection, service discovery, characteristic and descriptor events go straight to the wrapped
 * listener with their arguments unchanged. PHY, reliable write, RSSI and MTU events only reach the
 * base class, so a BluetoothCallBack listener never learns of them.
 */
package com.renmenia.bluetooth.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class XBluetoothGattCallback extends BluetoothGattCallback {
    /**
     * Must be non-null: every forwarding method calls it without a check, unlike XScanCallback, so
     * a null listener turns the first forwarded event into a NullPointerException.
     */
    private final BluetoothCallBack callBack;

    public XBluetoothGattCallback(BluetoothCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Overrides that only call super behave as if absent; to expose one of these events, add a
     * method to BluetoothCallBack and call it here as the forwarding methods below do.
     */
    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyRead(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        callBack.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        callBack.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        callBack.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        callBack.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        callBack.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        callBack.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        callBack.onDescriptorWrite(gatt, descriptor, status);
    }

    /**
     * Reliable write completion, remote RSSI and the negotiated MTU likewise stay in the base
     * class, so no listener sees those values through this adapter.
     */
    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
    }
}
