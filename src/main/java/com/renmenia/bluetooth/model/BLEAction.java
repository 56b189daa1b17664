/*
 * Integer codes for BLE operation phases; the values are not contiguous, so compare against the
 * constants rather than ranges.
 */
package com.renmenia.bluetooth.model;

public class BLEAction {

    /**
     * Connect
     */
    public static final int Connect_Start = 0;
    public static final int Disconnect_Start = -1;

    /**
     * Service
     */
    public static final int Discover_Start = 2;
    public static final int Discover_End = 3;

    /**
     * Read｜Write
     */
    public static final int Read_Start = 7;
    public static final int Write_Start = 5;
    public static final int Write_End = 6;
    public static final int Changed_Start = 9;


    /**
     * Reset
     */
    public static final int Reset_Start = 13;

}
