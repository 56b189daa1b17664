/*
 * Callbacks for device state changes, for single data records with an on flag, and for lists of
 * history records.
 */
package com.lorsafen.mammary.interfaces;

import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.model.DeviceInfo;

import java.util.List;

public interface OnDeviceChangeListener {
    void onStateChange(boolean on, State state);

    void onDataChange(boolean on, DeviceInfo record);

    void onHistoryNotify(List<DeviceInfo> records);
}
