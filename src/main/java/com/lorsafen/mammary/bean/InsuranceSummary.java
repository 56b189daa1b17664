/*
 * Serializable link from an insurance product to one order and its url.
 */
package com.lorsafen.mammary.bean;

import java.io.Serializable;

public class InsuranceSummary implements Serializable {
    public int insure_pro_id; // 保险 ID
    public int insure_order_id;
    public String insure_order_url;
}
