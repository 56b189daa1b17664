/*
 * Data holder for one question category: a numeric id and its display name.
 */
package com.lorsafen.mammary.bean;

/**
 * 常见问题分类
 */
public class FAQClass {
    public int id;
    public String type_name;

    public int getId() {
        return id;
    }

    public String getType_name() {
        return type_name;
    }
}
