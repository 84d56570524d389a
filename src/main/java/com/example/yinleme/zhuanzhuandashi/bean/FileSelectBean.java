/*
 * Pairs one file with a pick flag, and ischeck starts false, so a new entry is unpicked until
 * setIscheck(true).
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

/**
 * An unzipped file and whether it is picked.
 */
public class FileSelectBean {
    File file;
    boolean ischeck;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
