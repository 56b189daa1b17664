/*
 * Fields have no setters, so only reflective deserialization fills them; data holds the typed
 * payload T, and isSuccess tests error alone.
 */
package com.lorsafen.mammary.http;

/**
 * Response envelope {error, message, data}. Error 0 means success.
 */
public class BaseBean<T> {
    private int error;
    private String message;
    private T data;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return error == 0;
    }
}
