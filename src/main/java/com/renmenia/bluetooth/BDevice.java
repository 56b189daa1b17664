package com.renmenia.bluetooth;

/**
 * Broadcast actions sent when a device's state or sampling data changes; the boolean extra
 * "isLeft" names the side.
 */
public class BDevice {
    public static final String Device_Status_changed = "com.lorsafen.mammary.action.StatusChanged";
    public static final String Device_Sampling_changed = "com.lorsafen.mammary.action.SamplingChanged";
}
