/*
 * Lists device models, each pairing a numeric value with a second integer read through getResId;
 * the constructor takes the value first, and Unknown uses -1 for both.
 */
package com.renmenia.bluetooth.enums;

public enum DeviceType {

    MH70N(700, 0),
    MH70N1(701, 0),
    MH70N2(702, 0),
    MH70N3(703, 0),
    MH70N4(704, 0),

    MH80N(800, 0),
    MH80N1(801, 0),
    MH80N2(802, 1),
    MH80NX(809, -1),//比较特殊

    MH90N(900, 0),
    MH90N1(901, 1),
    MH90N2(902, 2),
    MH90N3(903, 3),

    Unknown(-1, -1)
    ;


    private int resId = 0;
    private int value = 0;


    DeviceType(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    public int getResId(){
        return this.resId;
    }

    public int getValue() {
        return value;
    }
}
