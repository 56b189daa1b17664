/*
 * Monthly report summary with level, status code and text, valid count and links.
 */
package com.lorsafen.mammary.bean;

import java.io.Serializable;

/**
 * 月份报告
 */
public class ReportMonthly implements Serializable {
    public String advice;   /** 报告单建议 */
    public int id;
    public int level;                 /** 等级，乳房评级 */
    public int month_status;               /** value 成功状态码 */
    public String month = "";              /** month 标题 */
    public int valid_count;                /** 成功个数 */
    public String create_time;             /** 创建时间 */
    public String month_status_text = "";  /** status 成功状态文字描述 */
    public String detail_url = "";
    public String report_url = "";


    /**
     * True only for month_status 4; this code is separate from the status values in Report.
     */
    public boolean isValid() {
        return month_status == 4;
    }
}
