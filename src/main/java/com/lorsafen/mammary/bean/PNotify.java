/*
 * One page of notifications as Common items, with paging counters and an empty starting list.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面，分页形式
 */
public class PNotify {
    public List<Common> data = new ArrayList<>();
    public int total;
    public int per_page;
    public int current_page;
    public int last_page;
}
