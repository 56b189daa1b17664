/*
 * Response wrapper for mobile verification, holding a message, an error flag and a nested data
 * payload.
 */
package com.lorsafen.mammary.bean;

/**
 * {@link #error} 是否提示错误
 */
public class VerifyMobile {
    public String message;
    public int error;
    public VerifyMobileData data;
}
