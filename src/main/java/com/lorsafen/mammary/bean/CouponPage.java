/*
 * One page of coupons with paging counters; the list starts empty, not null.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

public class CouponPage {
    public List<Coupon> data = new ArrayList<>();
    public int total;
    public int per_page;
    public int current_page;
    public int last_page;
}
