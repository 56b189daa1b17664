/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.lorsafen.mammary.bean;

public class CouponDetail {
}
