/*
 * One page of daily records with paging counters; the list starts empty.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

public class PRecord {
    public int current_page;
    public List<RecordDaily> data = new ArrayList<>();
    public int total;
    public int per_page;
    public int last_page;
}
