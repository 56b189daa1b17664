/*
 * Data holder for one question: its title and its answer text.
 */
package com.lorsafen.mammary.bean;

/**
 * 常见问题
 */
public class FAQItem {
    public String title;
    public String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
