/*
 * Describes one statement row. isTypeIn separates the reg and buy change types from rep and any
 * other value.
 */
package com.lorsafen.mammary.bean;

public class Statement {

    public int id;

    public String title;

    public String update_time;

    public int latest;

    public int status;

    public String change_type;

    public String coupon_name;

    public int change_times;

    public String create_time;

    public static final String Type_Reg="reg";
    public static final String Type_Buy="buy";
    public static final String Type_Rep="rep";

    /**
     * True only for "reg" or "buy". change_type must not be null, because equals is called on it.
     */
    public boolean isTypeIn(){
        return change_type.equals(Type_Reg)||change_type.equals(Type_Buy);
    }

}
