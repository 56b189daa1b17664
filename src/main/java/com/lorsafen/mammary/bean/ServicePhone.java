/*
 * A named service phone; both strings start empty.
 */
package com.lorsafen.mammary.bean;

public class ServicePhone {
    public String name = "";
    public String phone = "";
}
