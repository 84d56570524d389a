package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

/**
 * A list that can be told its data changed (what NotifyAdapterRunnable calls on the object it holds).
 */
public interface FileListNotifier {
    void notifyDataSetChanged();
}
