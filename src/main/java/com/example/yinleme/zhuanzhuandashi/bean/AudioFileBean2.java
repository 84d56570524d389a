package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * One day of found audio files: data is the day label, time the day as yyyyMMdd.
 */
public class AudioFileBean2 {
    long time;
    String data;
    List<AudioFileBean> list;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<AudioFileBean> getList() {
        return list;
    }

    public void setList(List<AudioFileBean> list) {
        this.list = list;
    }
}
