package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Plain server reply: code 1 is success, 401 an expired login; msg is the text to show.
 * The payload beans extend it and add their data.
 */
public class BaseSocketBean {
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
