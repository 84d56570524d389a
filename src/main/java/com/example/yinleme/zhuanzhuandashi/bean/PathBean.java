/*
 * Pairs a paht string with a title string through plain accessors; both stay null until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class PathBean {
    String paht;
    String title;

    public String getPaht() {
        return paht;
    }

    public String getTitle() {
        return title;
    }

    public void setPaht(String paht) {
        this.paht = paht;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
