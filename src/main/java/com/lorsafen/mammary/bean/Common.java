/*
 * Generic list item, used by the paged notification result, with text fields that default to empty
 * strings and link, type and status kept as strings.
 */
package com.lorsafen.mammary.bean;

public class Common {


    public int id;
    public String title = "";
    public String image = "";
    public String remark = "";
    public String content = "";
    public String create_time = "";
    public String update_time = "";
    public int type_id;
    public String doc_id = "";
    public String act_time = "";
    public String act_address = "";
    public int click_init;
    public int click;
    public String attachment = "";
    public String type = "";
    public String status = "";

    public String link_type = "";
    public String link_id = "";

    public int class_id = 0; //新版直接的H5链接用到的标记
    public int pid;
    public int isdelete;

    /**
     * Returns true only when class_id equals 4, so an item whose class_id was never set (0) is not
     * an H5 item.
     */
    public boolean isH5Item() {
        return class_id == 4;
    }
}
