/*
 * One page of help items with paging counters; the list starts empty.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助页面，分页形式
 */
public class PFAQItem {
    public List<FAQItem> data = new ArrayList<>();
    public int total;
    public int per_page;
    public int current_page;
    public int last_page;
}
