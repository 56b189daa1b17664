/*
 * One month's menstruation days plus year, month and date; the list starts empty.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;

/**
 * 经期-月
 */
public class MensesForm {
    public ArrayList<MensesDay> menses = new ArrayList<>();    //经期处
    public int year;
    public int month;
    public int date;

    public MensesForm(){

    }
}
