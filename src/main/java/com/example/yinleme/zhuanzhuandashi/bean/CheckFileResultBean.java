/*
 * Adds to the inherited code and msg a success flag and a list of task entries, each holding only
 * a state string.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Poll result of a conversion task.
 */
public class CheckFileResultBean extends BaseSocketBean {
    boolean success;
    /**
     * Stays null until set.
     */
    List<Data> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * state "2" is failed, "3" done.
     */
    public static class Data {
        /**
         * state is text, so compare it with equals against "2" or "3", not as a number.
         */
        String state;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
