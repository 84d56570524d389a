/*
 * Reply holder that adds, to the BaseSocketBean fields, a list of entries that each carry only a
 * name; data stays null until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * List of tool icons.
 */
public class IconListBean extends BaseSocketBean {
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
