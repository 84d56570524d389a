package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply with the number of conversions already used.
 */
public class FileCountBean extends BaseSocketBean {
    int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
