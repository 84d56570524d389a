package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A related tool: title and icon drawable id.
 */
public class ImageTextBean {
    String title;
    int url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
