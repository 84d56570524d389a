/*
 * Adds to the inherited code and msg a success flag and one Data object holding six string fields
 * about a converted file. It is a plain mutable bean whose fields are each read and written
 * through their own getter and setter.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Where a converted file can be downloaded (also the reply of a rename).
 */
public class DownFileInForBean extends BaseSocketBean {
    /**
     * success is stored apart from the inherited code, so the two can disagree.
     */
    boolean success;
    Data data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * All six fields are strings, createtime included, unlike FilesListBean.mData, which holds
         * createtime as a long.
         */
        String id;
        String file_key;
        String fileurl;
        /**
         * fileurl and downloadurl are kept as separate values, and neither is derived from the
         * other.
         */
        String downloadurl;
        String createtime;
        String new_file_name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFile_key() {
            return file_key;
        }

        public void setFile_key(String file_key) {
            this.file_key = file_key;
        }

        public String getFileurl() {
            return fileurl;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getNew_file_name() {
            return new_file_name;
        }

        public void setNew_file_name(String new_file_name) {
            this.new_file_name = new_file_name;
        }
    }
}
