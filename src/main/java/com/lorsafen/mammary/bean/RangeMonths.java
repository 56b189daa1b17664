/*
 * Four RangeDays, each created up front so none starts null.
 */
package com.lorsafen.mammary.bean;

public class RangeMonths {
    public RangeDays current = new RangeDays();
    public RangeDays next_one = new RangeDays();
    public RangeDays next_two = new RangeDays();
    public RangeDays next_three = new RangeDays();
}
