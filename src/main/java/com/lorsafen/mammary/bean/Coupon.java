/*
 * Coupon record with three status constants and helpers that test a status, plus a remaining-days
 * figure derived from end_time as seconds since the epoch.
 */
package com.lorsafen.mammary.bean;

import com.lorsafen.mammary.utils.DateUtils;

import java.util.Date;

public class Coupon {
    public static final int Status_Unused = 0;
    public static final int Status_Used = 1;
    public static final int Status_Expired = -1;

    public int id;
    public String coupon_id;
    public String group_id;
    public int apply_id;
    public int user_id;
    public int status;
    public String info;
    public String sn;
    public String coupon_code;
    public String use_money;
    public String use_time;
    public String create_time;
    public String update_time;
    public String coupon_name;
    public String true_name;
    public String logo;

    public int coupon_type_id;
    public int send_time;
    public int end_time;
    public String coupon_info;
    public String body;

    public boolean isUnused() {
        return isUnused(this.status);
    }

    public boolean isUsed() {
        return isUsed(this.status);
    }

    public boolean isExpired() {
        return isExpired(this.status);
    }

    /**
     * The variable named currDate holds the end instant and endDate holds now; both go to
     * DateUtils.differDay in that order, and its result is returned as is. Multiplying by 1000L
     * widens to long before the product, since an end_time such as 1,700,000,000 times 1000 would
     * overflow an int.
     */
    public long getRemainingDays() {
        Date currDate = new Date(end_time * 1000L);
        Date endDate = new Date();
        return DateUtils.differDay(currDate, endDate);
    }

    /**
     * These overloads test any given status, not only this coupon's; the no-argument forms pass
     * this.status. A status other than 0, 1 or -1 makes all three return false.
     */
    public boolean isExpired(int status) {
        return status == Status_Expired;
    }

    public boolean isUnused(int status) {
        return status == Status_Unused;
    }

    public boolean isUsed(int status) {
        return status == Status_Used;
    }

}
