/*
 * Three message counters held as ints, each starting at zero.
 */
package com.lorsafen.mammary.bean;

public class MessageNumber {
    public int number = 0;
    public int count = 0;
    public int report_number = 0;
}
