/*
 * Wrapper for a single content string that defaults to empty.
 */
package com.lorsafen.mammary.bean;

public class EntValues {

    public String content = "";

}
