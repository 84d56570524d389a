package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A sort option; dec is "", "desc" or "asc".
 */
public class FilesPaiXuBean {
    String name;
    String dec;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
