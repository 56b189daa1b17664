/*
 * A Throwable that carries a numeric response code alongside its message; only code in the same
 * package can construct it.
 */
package com.lorsafen.mammary.http;

public class HttpException extends Throwable {
    private int respCode = -888;

    HttpException(int code, String msg) {
        super(msg);
        this.respCode = code;
    }

    public int getRespCode() {
        return respCode;
    }
}
