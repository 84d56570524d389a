/*
 * Plain holder for one option chip whose check flag the caller flips to mark the pick; nothing
 * here keeps only one chip checked at a time.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * An option chip: shown name, value sent, picked.
 */
public class GuGeTypeBean {
    String name;
    String code;
    boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
