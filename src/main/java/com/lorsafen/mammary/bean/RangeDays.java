/*
 * Test and menses date bounds as strings, parsed by MensesMonth as yyyyMMdd.
 */
package com.lorsafen.mammary.bean;

public class RangeDays {
    public String start_date = ""; // 起始
    public String end_date = "";   // 结束
    public String menses_start = ""; // 经期开始
    public String menses_end = ""; // 经期结束
    public int expect;
    public int menses_period;

}
