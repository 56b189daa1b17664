/*
 * Contract for a device model: it names the GATT service, characteristic and descriptor UUIDs a
 * connection uses, turns notification bytes into a result through parsingData, and builds each
 * device request, sending it through an IGattAction and returning that write's boolean outcome.
 */
package com.renmenia.bluetooth.model;

import java.util.UUID;

public interface IDeviceMH {
    public void reset();
    public UUID svcSerialport();
    public UUID chrSerialportWrite();
    public UUID chrSerialportNotify();
    public UUID chrSerialportNotifyDesc();
    public UUID svcOAD();
    public UUID chrOADIdentify();
    public UUID chrOADBlock();
    /**
     * The result type depends on the packet; DeviceMH80N returns a DeviceInfo, a List of
     * DeviceInfo, or null.
     */
    public Object parsingData(DeviceInfo info, byte[] data);
    public boolean authentication(IGattAction response);
    public boolean calibrationTime(IGattAction response, long timeMS);
    public boolean getHistoryData(IGattAction response, int timeout);
    public boolean getHistoryDataSize(IGattAction response);
    public boolean getFirmwareVersion(IGattAction response);
    public boolean getHardwareVersion(IGattAction response);
    public boolean getCalibrateTemp(IGattAction response);
    public boolean getBattery(IGattAction response);
    public boolean clearData(IGattAction response);
    public boolean setName(IGattAction response, String name);
    public boolean shutdown(IGattAction response);
    public int getCode(byte[] data);
}
