/*
 * Country entry of area, name and code strings, built either empty or from all three values at
 * once.
 */
package com.lorsafen.mammary.bean;

public class CountryCode {

    public String area = "";
    public String name = "";
    public String code = "";


    public CountryCode() {
    }

    public CountryCode(String area, String name, String code) {
        this.area = area;
        this.name = name;
        this.code = code;
    }
}
