/*
 * Plain data holder for one device-related item with text, image, click counters, an attachment
 * and a type string. Three type names are declared as string constants, and every string field
 * starts empty rather than null.
 */
package com.lorsafen.mammary.bean;

/**
 * 关于设备的集合
 */
public class AboutDevice {
    public final static String Type_pdf = "pdf";
    public final static String Type_video = "video";
    public final static String Type_art = "art";

    public int id;
    public int type_id;
    public String title = "";
    public String image = "";
    public String remark = "";
    public String content = "";
    public String create_time = "";
    public String update_time = "";
    public int click_init;
    public int click;
    public String attachment = "";
    public String type = "";
}
