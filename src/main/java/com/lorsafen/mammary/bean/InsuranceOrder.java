/*
 * Insurance order with applicant, bank, review and policy fields, serializable together with its
 * nested product. getStatusRes turns the numeric status into a string resource id for display.
 */
package com.lorsafen.mammary.bean;

import com.lorsafen.mammary.R;

import java.io.Serializable;

// 保险订单
public class InsuranceOrder implements Serializable {

    /**
     * Status codes 0 to 4 plus two negative refusal codes; getStatusRes maps each of these seven
     * to its own string.
     */
    public static final int Status_Init = 0;
    public static final int Status_Receive = 1;
    public static final int Status_ToAudit = 2;
    public final static int Status_Audited = 3;
    public final static int Status_Reinput = 4;
    public static final int Status_Audit_Refuse = -1;
    public static final int Status_User_Refuse = -2;


    public int id;                          /** 订单 ID */
    public String no;                       /** 	订单信息 NO. */
    public int user_id;                     /** 	用户 ID  */
    public int insure_pro_id;               /** 	申请的保险 ID  */
    public String create_time;              /** 	创建时间  */
    public String update_time;              /** 	更新时间  */
    public String name;                     /** 	1 投保人信息 姓名 */
    public String birthday;                 /** 	年龄  */
    public String sex;                      /** 	性别   */
    public String marry_status;             /** 	婚姻状况  */
    public String id_type;                  /** 	证件类型   */
    public String id_no;                    /** 	证件号 */
    public String hos_city;                 /** 	城市  */
    public String word_city;                /** 	工作地址   */
    public String email;                    /** 	联系邮箱  */
    public String hos_protect;              /** 	医疗保险  */
    public String job;                      /** 	职业 */
    public String height;                   /** 	身高（cm）   */
    public String weight;                   /** 	体重（kg）  */
    public String url;                      /** 	链接  */
    /**
     * Compared against the Status_ constants above, not against the step codes.
     */
    public int status;                        /** 	状态 */
    public String remark;                   /** 	备注  */
    public String bank_user;                /** 	2 银行信息开户人 */
    public String bank_name;                /** 	银行名称  */
    public String bank_no;                  /** 	银行账号  */
    public String answer_json;              /** 	3 智能核保问卷回答结果 json  */
    public long rewrite_end_time;  /** 	4 覆核信息 覆核结果 -1 不通过 1 通过  */
    public int step;                        /** 	步骤，-1 用户不同意 0 未申请 1 已申请，finish 2 已确认推送 3，三方返回准备提交的信息,4三方返回重新填写递交的信息 */
    /**
     * Because this field is not transient, Java serialization of an order with a product set needs
     * InsuranceProduct to stay Serializable, or it throws NotSerializableException.
     */
    public InsuranceProduct insure_pro_info;
    public String rewrite_field;            /**  覆核字段a,分隔 */
    public String rewrite_reason;           /**  覆核理由*/
    public String third_order_no;           /** 	三方订单号  */
    public String confirm_split_number;     /** 	保险拆分号  */
    public String confirm_insure_no;        /** 	保险单号  */
    public String confirm_insure_link;      /** 	保险单链接  */
    public String confirm_valid_date;       /** 	保险生效日期  */


    /**
     * Returns an R.string id rather than text, so the caller resolves it through a Context.
     * Example: status 2 gives insurance_status_toaudit. Any status outside the seven constants,
     * such as 5 or -3, falls back to R.string.device_info_empty instead of throwing.
     */
    public int getStatusRes() {
        switch (status) {
            case Status_Init:
                return R.string.insurance_status_init;
            case Status_Receive:
                return R.string.insurance_status_receive;
            case Status_ToAudit:
                return R.string.insurance_status_toaudit;
            case Status_Audited:
                return R.string.insurance_status_audited;
            case Status_Reinput:
                return R.string.insurance_status_reinput;
            case Status_Audit_Refuse:
                return R.string.insurance_status_audit_refuse;
            case Status_User_Refuse:
                return R.string.insurance_status_user_refuse;

            default:
                return R.string.device_info_empty;
        }
    }
}
