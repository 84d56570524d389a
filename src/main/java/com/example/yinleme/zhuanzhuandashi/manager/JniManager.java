package com.example.yinleme.zhuanzhuandashi.manager;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public abstract class JniManager {
    // The device library "native-lib" that once held getVideoCover is not part of the app; the
    // platform's MediaMetadataRetriever takes the cover frame instead.

    /**
     * 获取视频图片
     * Null when the path is null or no frame can be read; callers then show their fallback image.
     */
    public static Bitmap getVideoCover(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
