/*
 * Carries one picked file through a job. First come the name, path, size and time read from the
 * file. Then, as a batch runs, the key, status, progress, new path, new size, download URL and
 * file key are written. Every field has its own getter and setter on one mutable object, so the
 * code that fills it and the code that shows it can share the instance and see each other's
 * changes.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A local file picked for a job, and its state in a batch (status, progress, result).
 * number is the page count, -1 until it is read.
 */
public class FileInForBean {
    String name;
    String path;
    long size;
    long time;
    String origin;
    int mindex;
    String key;
    /**
     * status and progress both start at 0, and their values are whatever the job code writes into
     * them.
     */
    int status;
    int progress;
    String newFilePath;
    /**
     * newSize starts at 0, as size does, so 0 can mean either not yet set or an empty file.
     */
    long newSize;
    /**
     * downUrl, key and filekey are three independent fields, and setting one leaves the others
     * untouched.
     */
    String downUrl;
    String filekey;
    boolean check;
    boolean ispwd;
    boolean isgundong;
    /**
     * Because unread is -1, a stored 0 is a real page count and can be told apart from a count not
     * yet read.
     */
    int number = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getMindex() {
        return mindex;
    }

    public void setMindex(int mindex) {
        this.mindex = mindex;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getNewFilePath() {
        return newFilePath;
    }

    public void setNewFilePath(String newFilePath) {
        this.newFilePath = newFilePath;
    }

    public long getNewSize() {
        return newSize;
    }

    public void setNewSize(long newSize) {
        this.newSize = newSize;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getFilekey() {
        return filekey;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isIspwd() {
        return ispwd;
    }

    public void setIspwd(boolean ispwd) {
        this.ispwd = ispwd;
    }

    /**
     * This boolean getter uses the get prefix, where check and ispwd use is.
     */
    public boolean getIsgundong() {
        return isgundong;
    }

    public void setIsgundong(boolean isgundong) {
        this.isgundong = isgundong;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
