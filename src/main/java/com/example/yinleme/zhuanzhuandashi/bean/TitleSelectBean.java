/*
 * Mutable tab title with a check flag that starts false; keeping only one tab checked is left to
 * the caller.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A selectable tab title.
 */
public class TitleSelectBean {
    String title;
    boolean check;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
