/*
 * Single report with record times, counts, temperature and humidity strings, grade and status.
 * Status uses the four constants, while validity is a separate is_valid flag read by its own
 * helper.
 */
package com.lorsafen.mammary.bean;

import java.io.Serializable;

/**
 * 报告
 */
public class Report implements Serializable {
    /**
     * Status runs from -1 to 2; RecordDaily tests against these values.
     */
    public final static int Status_Invalid = -1;    /** 作废 */
    public final static int Status_Testing = 0;     /** 检测中 */
    public final static int Status_Generation = 1;  /** 生成中 */
    public final static int Status_Valid = 2;       /** 生成成功 */

    public int id;
    public long reportid;
    public String advice = "";  /** 建议 */
    public String remark = "";  /** 备注 */
    public int user_id;         /** ID */
    public long firstrecordtime;
    public long lastrecordtime;
    public int is_test;         /** 是否组内 */
    public int recordcount;     /** 数据总个数 */
    public int validsecond;     /** 总时长(秒) */
    public String max_temp = "";    /** 最高温 */
    public String avg_temp = "";    /** 平均温 */
    public String min_temp = "";    /** 最低温 */
    public String avg_damp = "";    /** 湿度 */
    public int is_valid;        /** 是否有效 */
    public int show_remark;     /** $report->klb_show_remark 是否附加品牌文字*/
    public String create_time = "";     /** 生成时间 */
    public String update_time = "";     /** 更新时间 */
    public String org_code = "";
    public String grade = "";               /** 乳房评分 */
    public int level;                 /** 等级，乳房评级 */
    public int lcount;                 /** 左侧平均记录数 */
    public int rcount;                 /** 右侧平均记录数 */
    public int status;                 /** 状态 */
    public String agent = "";
    public String status_info = "";   /** 状态文本 */
    public String report_url = "";
    public String time_zone = "";
    public String taskid = "";

    /**
     * Checks the is_valid flag only, not status, so a report can be valid here while its status is
     * still 0 or 1; any value but 1 is false.
     */
    public boolean isValid() {
        return is_valid == 1;
    }

    public boolean inGroup() {
        return is_test == 1;
    }

    /**
     * Returns the larger side count, e.g. lcount 30 and rcount 25 give 30; equal counts give that
     * shared value.
     */
    public int getAlignCount() {
        return lcount > rcount ? lcount : rcount;
    }
}
