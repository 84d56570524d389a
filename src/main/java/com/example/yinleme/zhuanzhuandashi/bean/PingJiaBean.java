package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A user review shown on the VIP page; url is the avatar drawable id.
 */
public class PingJiaBean {
    String name;
    String tag;
    String content;
    int url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
