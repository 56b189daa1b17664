/*
 * Payload of the verification response, carrying only the collected mobile string.
 */
package com.lorsafen.mammary.bean;

public class VerifyMobileData {
    /**
     * 采集的手机号  已经加密了
     */
    public String mobile;
}
