/*
 * Daily record: a Report plus duration and coverage counts, a read date and an error tip, with two
 * status checks.
 */
package com.lorsafen.mammary.bean;

import java.io.Serializable;

/**
 * 每日的记录
 */
public class RecordDaily extends Report implements Serializable {

    public int full_8;      /** 8分钟 无人 的超过 0 */
    public int full_24;    /** 24分钟的超过0 */
    public int six_hour_valid_count;        //时间段覆盖有效个数，时间跨度版本之后才返回
    public int duration_second;             //测试时长，秒为单位，时间跨度版本之后才返回
    public String read_time = "";   /** $report->read_time  所属日期 */
    public String report_file_path = "";
    public String error_tip = "";


    /**
     * Uses the Report status scale, where 2 is valid and -1 invalid, so the testing (0) and
     * generating (1) states answer false to both checks.
     */
    public boolean isStatusValid() {
        return status == Report.Status_Valid;
    }

    public boolean isStatusInvalid() {
        return status == Status_Invalid;
    }
}
