/*
 * Pass flags for five manual device checks; each starts true, so a check never marked counts as
 * passed.
 */
package com.lorsafen.mammary.bean;

public class PeopleTestInfo {
    /** 屏幕 */
    public boolean isScreenPassed = true;
    /** 底灯 */
    public boolean isBLightPassed = true;
    /** 蜂鸣器 */
    public boolean isBuzzerPassed = true;
    /** 开关 */
    public boolean isSwitchPassed = true;
    /** 外观 */
    public boolean isAppearancePassed = true;

}
