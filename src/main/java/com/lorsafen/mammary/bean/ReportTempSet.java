/*
 * Left and right temperature series as lists of doubles, both starting empty.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;

public class ReportTempSet {
    public ArrayList<Double> l = new ArrayList<>();
    public ArrayList<Double> r = new ArrayList<>();
}
