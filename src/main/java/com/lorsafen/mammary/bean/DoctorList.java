/*
 * Doctor list response with message, error code and a list that starts empty.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;

public class DoctorList {
    public String message;
    public int error;
    public ArrayList<Doctor> data = new ArrayList<>();
}
