package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * An image (local path) and whether it is picked.
 */
public class ImageToPdfBean {
    String url;
    boolean ischeck;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
