package com.example.yinleme.zhuanzhuandashi.manager;

import android.graphics.Bitmap;

public abstract class JniManager {
    static {
        // Runs once on class load, before getVideoCover can ever be called.
        System.loadLibrary("native-lib");
    }

    /**
     * 获取视频图片
     */
    public static native Bitmap getVideoCover(String videoPath);
}
