/*
 * Mutable tool-menu entry pairing a shown name and a type string with a ready Drawable icon;
 * unlike the reply holders beside it, it does not extend BaseSocketBean.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import android.graphics.drawable.Drawable;

/**
 * A tool menu entry.
 */
public class MenuInforBean {
    String name;
    String type;
    Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
