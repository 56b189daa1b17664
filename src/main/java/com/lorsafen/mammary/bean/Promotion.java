/*
 * Promotion with status constants matching Coupon's values and a remaining-days figure from its
 * date string end_time.
 */
package com.lorsafen.mammary.bean;

import com.lorsafen.mammary.utils.DateUtils;

import java.util.Date;

public class Promotion {
    public static final int Status_Unused = 0;
    public static final int Status_Used = 1;
    public static final int Status_Expired = -1;

    public int id;
    public int shop_id;
    public String logo;
    public String coupon_name;
    public String info;
    public String coupon_ids;
    public String body;
    public int status;
    public String end_time;
    public int use_one; // "1",是否只可使用一种方式
    public String create_time;
    public String update_time;

    /**
     * end_time is parsed as "yyyy-MM-dd"; the parsed end date and the current time go to
     * DateUtils.differDay in that order.
     */
    public long getRemainingDays() {
        Date currDate = DateUtils.getDate(end_time,"yyyy-MM-dd");
        Date endDate = new Date();
        return DateUtils.differDay(currDate, endDate);
    }

}
