/*
 * Holds one found audio file as a mutable bean (its path, name, modification time and size), and
 * AudioFileBean2 keeps a list of these for each day.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * An audio file found on the device.
 */
public class AudioFileBean {
    String path;
    String fileName;
    /**
     * The field keeps this spelling, and its getter and setter are named after it.
     */
    long modfiedTime;
    long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getModfiedTime() {
        return modfiedTime;
    }

    public void setModfiedTime(long modfiedTime) {
        this.modfiedTime = modfiedTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
