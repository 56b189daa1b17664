/*
 * Holds the connection state for one device: the BluetoothDevice, its BluetoothGatt, the
 * serial-port service with write and notify characteristics, the OAD service with identify and
 * block characteristics, two open flags, a retry counter and a lazily created DeviceInfo. Callers
 * fill these fields through setters as connection and discovery go on, and read them back when
 * they need to talk to the device. reset disconnects and closes the GATT and returns the holder to
 * an empty NO_DEVICE state so it can be reused.
 */
package com.renmenia.bluetooth.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.renmenia.bluetooth.enums.DeviceType;
import com.renmenia.bluetooth.enums.State;

/**
 * 连接器
 */
public class DeviceConnector {

    private BluetoothDevice bluetoothDevice;

    private State state;

    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic charBlock;
    private BluetoothGattCharacteristic charIdentify;

    //串口服务+特征值
    private BluetoothGattService serviceSerialPort;
    private BluetoothGattCharacteristic characteristicWrite;
    private BluetoothGattCharacteristic characteristicNotify;
    private boolean isOADOpen;
    private boolean isSerialPortOpen;

    // OAD服务
    private BluetoothGattService serviceOAD;

    private DeviceType type;

    private boolean isAutoConnect = false;

    private String address;

    /**
     * Retry counter driven by tryCountAdd, isDidBest and clearTryCount.
     */
    private int tryCount;

    private DeviceInfo deviceInfo;

    /**
     * Leaves state null until updateState is called.
     */
    public DeviceConnector(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Leaves the device null until setBluetoothDevice is called.
     */
    public DeviceConnector(State state) {
        this.state = state;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public boolean isOADOpen() {
        return isOADOpen;
    }

    public void setOADOpen(boolean OADOpen) {
        isOADOpen = OADOpen;
    }

    public boolean isSerialPortOpen() {
        return isSerialPortOpen;
    }

    public void setSerialPortOpen(boolean serialPortOpen) {
        isSerialPortOpen = serialPortOpen;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothGattService getServiceSerialPort() {
        return serviceSerialPort;
    }

    public void setServiceSerialPort(BluetoothGattService serviceSerialPort) {
        this.serviceSerialPort = serviceSerialPort;
    }

    public BluetoothGattCharacteristic getCharacteristicWrite() {
        return characteristicWrite;
    }

    public void setCharacteristicWrite(BluetoothGattCharacteristic characteristicWrite) {
        this.characteristicWrite = characteristicWrite;
    }

    public BluetoothGattCharacteristic getCharacteristicNotify() {
        return characteristicNotify;
    }

    public void setCharacteristicNotify(BluetoothGattCharacteristic characteristicNotify) {
        this.characteristicNotify = characteristicNotify;
    }

    public BluetoothGattService getServiceOAD() {
        return serviceOAD;
    }

    public void setServiceOAD(BluetoothGattService serviceOAD) {
        this.serviceOAD = serviceOAD;
    }

    /**
     * Created on first access, so this never returns null; after reset the next call yields a
     * fresh DeviceInfo with default values.
     */
    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public BluetoothGattCharacteristic getCharIdentify() {
        return charIdentify;
    }

    public void setCharIdentify(BluetoothGattCharacteristic charIdentify) {
        this.charIdentify = charIdentify;
    }

    public BluetoothGattCharacteristic getCharBlock() {
        return charBlock;
    }

    public void setCharBlock(BluetoothGattCharacteristic charBlock) {
        this.charBlock = charBlock;
    }

    public void tryCountAdd() {
        this.tryCount++;
    }

    /**
     * True only when the counter is exactly 5; a further tryCountAdd makes it false again.
     */
    public boolean isDidBest() {
        return this.tryCount == 5;
    }

    public void clearTryCount() {
        this.tryCount = 0;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void updateState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public boolean isAddressNotNullOrEmpty() {
        return address != null && address.length() > 0;
    }

    public String getAddress() {
        return address;
    }

    public boolean isAutoConnect() {
        return isAutoConnect;
    }

    /**
     * Disconnects before closing so the link is dropped before the GATT client is released, then
     * clears the references so nothing stale is reused. Address becomes empty, so
     * isAddressNotNullOrEmpty returns false afterwards. The type and isAutoConnect fields are left
     * as they were.
     */
    public void reset() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        address = "";
        state = State.NO_DEVICE;

        bluetoothGatt = null;
        bluetoothDevice = null;

        // 串口服务+特征值
        serviceSerialPort = null;
        characteristicWrite = null;
        characteristicNotify = null;

        serviceOAD = null;
        charIdentify = null;
        charBlock = null;

        // 开启
        isOADOpen = false;
        isSerialPortOpen = false;

        tryCount = 0;

        deviceInfo = null;
    }
}
