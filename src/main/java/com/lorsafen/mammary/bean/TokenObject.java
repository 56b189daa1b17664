/*
 * Holds the access token that getToken stores and that later requests sign with.
 */
package com.lorsafen.mammary.bean;

public class TokenObject {
    public String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
