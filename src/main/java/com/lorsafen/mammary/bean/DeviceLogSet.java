/*
 * Batch of device log entries for one mac and account, tagged with type and side.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceLogSet {
    public List<DeviceLog> logs = new ArrayList<>();
    public String mac;
    public String account;
    public int type;    //参考DeviceEvent
    public int lr;      //参考DeviceEvent
}
