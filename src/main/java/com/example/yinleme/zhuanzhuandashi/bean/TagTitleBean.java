/*
 * One holder serves two replies, the list of help tags and the questions under one tag, both as a
 * list of Data with id, title and content.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Help tags, or the questions of one tag.
 */
public class TagTitleBean extends BaseSocketBean {
    /**
     * Null until set, so callers check it before iterating.
     */
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * A help tag or question; show is the local open/closed state.
     */
    public static class Data {
        String id;
        String title;
        String content;
        /**
         * Defaults to false, so each tag or question starts closed unless something sets it.
         */
        boolean show;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }
}
