package com.example.yinleme.zhuanzhuandashi.bean;

import android.graphics.Bitmap;

/**
 * A preview page: its JPEG bytes, the bitmap when one is held, and whether it is picked.
 */
public class BitMapImageBean {
    byte[] bytes;
    boolean check;
    Bitmap bitmap;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
