/*
 * Mutable record of one picked image or video: its path, a select flag, and a duration and a size
 * as longs whose units are set by whoever fills them in.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A picked image or video.
 */
public class ImageSelectBean {
    String path;
    boolean select;
    long duration;
    long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
