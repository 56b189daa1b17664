/*
 * A plain holder with one public mutable action field and no logic.
 */
package com.lorsafen.mammary.http;

public class Js2AndroidParams {
    public String action;
}
