/*
 * One page of insurance orders with paging counters; the list starts empty.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

public class PInsurance {
    public List<InsuranceOrder> data = new ArrayList<>();
    public int total;
    public int per_page;
    public int current_page;
    public int last_page;
}
