package com.lorsafen.mammary.bean;

/**
 * Bare response {error, message, data} whose data is a string. Error 0 means success.
 */
public class DataStr {
    public int error;
    public String message;
    public String data;

    public boolean isSuccess() {
        return error == 0;
    }

    public String getMessage() {
        return message;
    }
}
