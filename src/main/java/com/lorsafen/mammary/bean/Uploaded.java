/*
 * Carries an uploaded file's path, which defaults to "" rather than null.
 */
package com.lorsafen.mammary.bean;

public class Uploaded {

    public String path="";

}
