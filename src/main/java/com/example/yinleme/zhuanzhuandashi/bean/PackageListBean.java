/*
 * Holds a list of package entries: PackageListBean wraps a List of Data on top of BaseSocketBean,
 * and each Data bundles string values with one list of strings and one boolean. All accessors only
 * read or assign fields, so ordering, filtering and number parsing are left to callers. The outer
 * list and each entry's include list are stored and returned as the same references, so changes
 * made through a getter show up in every holder.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class PackageListBean extends BaseSocketBean {
    /**
     * Null until setData assigns it, so iterating getData() without a check fails on an unset
     * bean. An empty list and a null list are different states here.
     */
    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Static nested entry type. Prices, sizes and limits are strings, so comparing two entries by
     * money needs parsing first: as text, "10" sorts before "9".
     */
    public static class Data {
       String batch_process;
       String expdate;
       String exptime_text;
       String file_limit_num;
       String file_maxsize;
       String have_watermark;
       String id;
       List<String> include;
       /**
        * The one boolean field in an entry. It defaults to false, and its getter is isIscheck,
        * following the is-prefix convention for booleans.
        */
       boolean ischeck;
       String limit;
       String market_price;
       String money;
       String name;
       String recommend;
       String table_merge;

        public String getBatch_process() {
            return batch_process;
        }

        public String getExpdate() {
            return expdate;
        }

        public String getExptime_text() {
            return exptime_text;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public String getHave_watermark() {
            return have_watermark;
        }

        public String getId() {
            return id;
        }

        public List<String> getInclude() {
            return include;
        }

        public String getLimit() {
            return limit;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getMoney() {
            return money;
        }

        public String getName() {
            return name;
        }

        public String getRecommend() {
            return recommend;
        }

        public String getTable_merge() {
            return table_merge;
        }

        public boolean isIscheck() {
            return ischeck;
        }

        public void setBatch_process(String batch_process) {
            this.batch_process = batch_process;
        }

        public void setExpdate(String expdate) {
            this.expdate = expdate;
        }

        public void setExptime_text(String exptime_text) {
            this.exptime_text = exptime_text;
        }

        public void setFile_limit_num(String file_limit_num) {
            this.file_limit_num = file_limit_num;
        }

        public void setFile_maxsize(String file_maxsize) {
            this.file_maxsize = file_maxsize;
        }

        public void setHave_watermark(String have_watermark) {
            this.have_watermark = have_watermark;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Keeps the caller's list as is, with no copy, so later edits to that list change this
         * entry.
         */
        public void setInclude(List<String> include) {
            this.include = include;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setMarket_price(String market_price) {
            this.market_price = market_price;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public void setTable_merge(String table_merge) {
            this.table_merge = table_merge;
        }
    }
}
