/*
 * Holds one selectable item through plain accessors only: a name, a save name, an end name, an int
 * image id and two flags.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ZiTiBean {

    String name;
    String saveName;
    boolean select;
    /**
     * Field isDown is read by isDown() and written by setDown(), so bean tooling sees the property
     * name down. Both flags start as false and imageId starts as 0.
     */
    boolean isDown;
    int imageId;
    String endName;

    public String getEndName() {
        return endName;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public String getSaveName() {
        return saveName;
    }

    public boolean isDown() {
        return isDown;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
