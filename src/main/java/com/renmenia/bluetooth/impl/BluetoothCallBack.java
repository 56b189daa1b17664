/*
 * Gathers into one listener the seven GATT client events that XBluetoothGattCallback forwards,
 * plus three scan events with the same signatures as OnScanCallback; XScanCallback forwards to
 * OnScanCallback, not to this interface.
 */
package com.renmenia.bluetooth.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanResult;

import java.util.List;

public interface BluetoothCallBack {




    /**
     * status is the result of the GATT operation and newState the new connection state, both
     * passed on unchanged from BluetoothGattCallback.
     */
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    public void onServicesDiscovered(BluetoothGatt gatt, int status) ;

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) ;

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) ;

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) ;

    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) ;

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);


    public void onScanResult(int callbackType, ScanResult result);

    public void onBatchScanResults(List<ScanResult> results);

    public void onScanFailed(int errorCode) ;



}
