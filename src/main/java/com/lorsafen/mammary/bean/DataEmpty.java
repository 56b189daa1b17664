package com.lorsafen.mammary.bean;

/**
 * Bare response {error, message} with no data. Error 0 means success.
 */
public class DataEmpty {
    public int error;
    public String message;

    public boolean isSuccess() {
        return error == 0;
    }

    public String getMessage() {
        return message;
    }
}
