/*
 * Holds one page of statements with its paging counters. data starts as an empty list, so it is
 * not null unless replaced.
 */
package com.lorsafen.mammary.bean;

import java.util.ArrayList;
import java.util.List;

public class StatementPage {

    public int current_page;
    public int last_page;
    public int per_page;
    public int total;

    public List<Statement> data= new ArrayList<>();

}
