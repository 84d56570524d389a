/*
 * Describes one file entry for a list that mixes kinds of rows. getItemType returns 1, while
 * VideoFileBean2 returns 0 and groups entries of this class. Besides file facts such as path,
 * size, name and times, it keeps selection flags that setters can flip. Everything is plain field
 * access with no derived values.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import unnamed.ListItem;

public class VideoFileBean implements ListItem {

    String path;
    /**
     * size, duration and both times are longs that default to 0, so an unset value reads as 0
     * rather than as missing.
     */
    long size;
    String fileName;
    long duration;
    /**
     * Takentime and ModfiedTime are capitalized, which is why their setters assign them without
     * this.
     */
    long Takentime;
    long ModfiedTime;
    String origin;
    String imageUrl;
    /**
     * Stored and returned as the same array reference, so a caller writing into the returned array
     * changes this entry.
     */
    byte[] imageByte;
    boolean check;
    boolean showCheck;
    boolean huiFu;

    public long getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getModfiedTime() {
        return ModfiedTime;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getTakentime() {
        return Takentime;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isHuiFu() {
        return huiFu;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHuiFu(boolean huiFu) {
        this.huiFu = huiFu;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setModfiedTime(long modfiedTime) {
        ModfiedTime = modfiedTime;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTakentime(long takentime) {
        Takentime = takentime;
    }

    /**
     * A fixed constant that differs from the 0 VideoFileBean2 returns, so a caller switching on
     * the value can tell the two row kinds apart.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}
