package com.lorsafen.mammary.bean;

import java.io.Serializable;

// 医生
public class Doctor implements Serializable {

    public int id;                      /** 医生id,生成会诊或报告单使用 */
    public String name = "";        /** 姓名 */
    public String phone = "";       /** 联系电话 */
    public String area = "";        /** 地址 */
    public String clinic = "";      /** 医院 */
    public String short_addr = "";  /** 目的地AppLink的简短地址, 生成会诊或报告单使用 ？*/
    public String address = "";     /** 医院地址 */
    /**
     * sex defaults to 0, which the field comment reads as female. Strings default to empty.
     */
    public int  sex = 0;                /** 性别 0：女，1：男*/
    public String photo = "";       /** 头像 */
    public String dest = "";        /** 医院地址的AppLink */

}
