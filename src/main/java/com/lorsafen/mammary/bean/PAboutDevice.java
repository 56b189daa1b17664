/*
 * One page of device items with paging counters; the list starts empty, never null.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于设备的集合
 */
public class PAboutDevice {
    public List<AboutDevice> data = new ArrayList<>();
    public int total;
    public int per_page;
    public int current_page;
    public int last_page;
}
