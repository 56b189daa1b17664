/*
 * One page of reports with paging counters; the list starts empty.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

public class PReport {
    public List<Report> data = new ArrayList<>();
    public int total;
    public int per_page;
    public int current_page;
    public int last_page;
}
