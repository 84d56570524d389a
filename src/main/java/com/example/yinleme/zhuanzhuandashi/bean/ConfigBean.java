/*
 * Wraps the server settings under data as six named limits, each an Item that holds one int value.
 * A caller reaches a number in three steps, such as getData().getUpload_limit_vip().getValue(). No
 * field has a default, so each step can be null until it is set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * App settings from the server: the upload sizes and free-use limits.
 */
public class ConfigBean extends BaseSocketBean {
    /**
     * Null until set, so check it before reading any limit through it.
     */
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data and Item are static nested classes, so each can be built without an outer ConfigBean.
     */
    public static class Data {
        /**
         * Each limit has its own Item object, and setting one leaves the other five unchanged.
         */
        Item upload_limit_vip;
        Item free_exchange_limit_guest;
        Item free_exchange_limit;
        Item upload_limit_guest;
        Item upload_limit_free;
        Item other_free_page;

        public Item getUpload_limit_vip() {
            return upload_limit_vip;
        }

        public void setUpload_limit_vip(Item upload_limit_vip) {
            this.upload_limit_vip = upload_limit_vip;
        }

        public Item getFree_exchange_limit_guest() {
            return free_exchange_limit_guest;
        }

        public void setFree_exchange_limit_guest(Item free_exchange_limit_guest) {
            this.free_exchange_limit_guest = free_exchange_limit_guest;
        }

        public Item getFree_exchange_limit() {
            return free_exchange_limit;
        }

        public void setFree_exchange_limit(Item free_exchange_limit) {
            this.free_exchange_limit = free_exchange_limit;
        }

        public Item getUpload_limit_guest() {
            return upload_limit_guest;
        }

        public void setUpload_limit_guest(Item upload_limit_guest) {
            this.upload_limit_guest = upload_limit_guest;
        }

        public Item getUpload_limit_free() {
            return upload_limit_free;
        }

        public void setUpload_limit_free(Item upload_limit_free) {
            this.upload_limit_free = upload_limit_free;
        }

        public Item getOther_free_page() {
            return other_free_page;
        }

        public void setOther_free_page(Item other_free_page) {
            this.other_free_page = other_free_page;
        }

        public static class Item {
            /**
             * value is an int that is 0 when never set, so a reader cannot tell a zero limit from
             * a missing one.
             */
            int value;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }
}
