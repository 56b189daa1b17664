/*
 * One day's health notes; date starts null while both notes start empty.
 */
package com.lorsafen.mammary.bean;

public class HealthyDay {

    public String date;                    /** 日期 */
    public String breast_recent = "";       /** 乳房近状 */
    public String healthy_else = "";        /** 其他项目 */

}
