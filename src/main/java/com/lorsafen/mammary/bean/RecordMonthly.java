/*
 * Monthly report plus its daily records; serializing it needs RecordDaily to stay Serializable.
 */
package com.lorsafen.mammary.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 每页的记录
 */
public class RecordMonthly extends ReportMonthly implements Serializable {

    public ArrayList<RecordDaily> reports = new ArrayList<>();

}
