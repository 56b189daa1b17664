/*
 * Listener for State changes with a contain flag, single DeviceInfo updates with a saved flag, and
 * lists of history DeviceInfo with an isFinish flag.
 */
package com.renmenia.bluetooth.impl;

import com.renmenia.bluetooth.enums.State;
import com.renmenia.bluetooth.model.DeviceInfo;

import java.util.List;

public interface OnDeviceStateCallBack {
    public void onStateChange(State state, boolean contain);

    public void onDataChange(DeviceInfo info, boolean saved);

    public void onHistoryNotify(List<DeviceInfo> infos, boolean isFinish);
}
