/*
 * Start-up reply holding a list of Data, each with one is_ad String. The value stays text, so a
 * check against "1" is a string comparison, and the list itself may be null or empty.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Start-up switch: is_ad "1" when the start ad is on.
 */
public class VideoOpenBean extends BaseSocketBean {
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        String is_ad;

        public String getIs_ad() {
            return is_ad;
        }

        public void setIs_ad(String is_ad) {
            this.is_ad = is_ad;
        }
    }
}
