package com.lorsafen.mammary.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class UserInfo {
    //账号
    public String user_name;
    //左右设备MAC
    public String mac_l;
    public String mac_r;
    /**
     * The plaintext password kept on the phone. transient keeps it out of Gson in both
     * directions.
     */
    private transient String password;

    public String true_name;
    public String nickname;
    public String birthday;
    //1:男 2:女
    public int sex;
    public String weight;
    public String height;
    //上次月经来潮日期
    public String last_menses_date;
    //月经持续时间(天)
    public int menses_duration;
    //月经周期(天)
    public int menses_period;
    //以下为 0/1
    public int menses_Irregular;
    public int is_perimenopause;
    public int is_menopause;
    public int smoking_history;
    public int mammary_hyperplasia;
    public int allergic_history;
    //乳节等级
    public int mammary_nodules;
    public String email;
    //剩余报告次数
    public int report_times;
    //所属商家
    public String org_code;
    public String health_scale;
    public String action;
    public String action_param;
    //绑定的设备，0:左 1:右
    public ArrayList<ScanedDevice> bind_device;
    //客服电话
    public ArrayList<ServicePhone> service_phone;

    public String getMac_l() {
        return mac_l;
    }

    public void setMac_l(String mac_l) {
        this.mac_l = mac_l;
    }

    public String getMac_r() {
        return mac_r;
    }

    public void setMac_r(String mac_r) {
        this.mac_r = mac_r;
    }

    /**
     * True when neither side has a bound device.
     */
    public boolean isMacEmpty() {
        return TextUtils.isEmpty(mac_l) && TextUtils.isEmpty(mac_r);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Nickname and birthday are the fields the profile screens require.
     */
    public boolean isInfoNotComplete() {
        return TextUtils.isEmpty(nickname) || TextUtils.isEmpty(birthday);
    }

    /**
     * True for a user returned by the server, which carries the account name.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(user_name);
    }

    public String getTrue_name() {
        return true_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public String getWeight() {
        return weight;
    }

    public String getLast_menses_date() {
        return last_menses_date;
    }

    public int getMenses_duration() {
        return menses_duration;
    }

    public int getMenses_period() {
        return menses_period;
    }

    public boolean isSmoking_history() {
        return smoking_history == 1;
    }

    public boolean isMammary_hyperplasia() {
        return mammary_hyperplasia == 1;
    }

    public boolean isAllergic_history() {
        return allergic_history == 1;
    }

    /**
     * Same text as ShopInfo.getServicePhone: one "name　phone" line per entry.
     */
    public String getServicePhone() {
        String s = "";
        if (service_phone != null && !service_phone.isEmpty()) {
            for (ServicePhone servicePhone : service_phone) {
                s += servicePhone.name + "　" + servicePhone.phone + "\n";
            }
        }
        return s;
    }
}
