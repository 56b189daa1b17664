/*
 * Insurance product: name, status, description, payout rule, logos, detail body, links and a set
 * of tip strings shown around an application.
 */
package com.lorsafen.mammary.bean;

import java.io.Serializable;

// 保险产品
public class InsuranceProduct implements Serializable {

    /**
     * The class must remain Serializable, since InsuranceOrder holds one in a non-transient field
     * and is serialized with it.
     */
    public int id;  /** 所属项目 ID */
    public String insure_name;  /** 保险名称 */
    public int status;          /** 可用状态 */
    public String info;         /** 描述简介、推广简介 */
    public String rule;         /** 赔付规则 */
    public String create_time;  /** 创建时间 */
    public String update_time;  /** 更新时间 */
    public String logo;         /** 保险logo */
    public String body;         /** 保险详情 */
    public String tips_user_info;
    public String tips_not_full;
    public String tips_uc_inauthor;
    public String tip_confirm_next;
    public String tips_give_up;
    public String tips_uc_giveup;
    public String tips_refuse;
    public String tips_uc_refuse;
    public String pay_process;
    public String pay_link;
    public String tips_done;
    public String order_link;
    public String query_link;
    public String bind_third_no;
    public String company_logo;
    public int form_id;
}
