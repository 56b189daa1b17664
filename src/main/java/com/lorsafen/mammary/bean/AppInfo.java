/*
 * Holds app-wide settings: platform versions and force-update flags, several URLs, a
 * device-binding flag, a service-phone list and a connect-failure tip.
 */
package com.lorsafen.mammary.bean;

import java.util.List;

public class AppInfo {
    public String android_ver;
    public String ios_ver;
    public boolean force_update_ios;
    public boolean force_update_android;
    public int record_package_count;
    public String report_url;
    public String android_update_url;
    public String ios_update_url;
    public String mall_address;
    public boolean force_bind_mac;
    public String page_help_url;
    public String page_service_url;
    /**
     * The only string here given an empty default; the other strings stay null unless set.
     */
    public String allow_connect_name = "";
    // 客服号
    public List<ServicePhone> service_phones;

    //连接设备失败时的提示
    public String connect_tips;
}
