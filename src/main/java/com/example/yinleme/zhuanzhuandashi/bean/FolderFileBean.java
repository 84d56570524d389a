package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

/**
 * An image in a folder and whether it is picked.
 */
public class FolderFileBean {
    File file;
    boolean select;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
