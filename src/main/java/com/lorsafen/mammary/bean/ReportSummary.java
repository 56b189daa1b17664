package com.lorsafen.mammary.bean;

import java.io.Serializable;

/**
 * 报告的概要，不同的days，即为每张报告的概要
 * 对应numbers和dayPointMap
 */
public class ReportSummary implements Serializable {

    /**
     * Both fields default to null, with no empty-string defaults.
     */
    public String memo; /** 备注 */
    public String date; /** $this->read_time 检测时间 */

}
