/*
 * Models one page of the converted-files list. The outer data wraps a total and a list of mData
 * entries, one per converted file. Each entry mixes string fields, such as id, file_key and
 * status, with numeric ones: new_file_size and createtime are longs and isread is an int. All
 * fields are plain mutable state with a getter and setter each, and objects and strings stay null
 * until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Page of the converted-files list.
 */
public class FilesListBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * total is a string, not a number, so parse it before comparing it with the list's size,
         * and expect null when it was never set.
         */
        String total;
        /**
         * This list is distinct from the outer data that holds this object, and
         * getData().getData() reaches it from the bean.
         */
        List<mData> data;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<mData> getData() {
            return data;
        }

        public void setData(List<mData> data) {
            this.data = data;
        }

        /**
         * A converted file; createtime in unix seconds.
         */
        public static class mData {
            String id;
            String file_key;
            String handle_type;
            String new_file_name;
            long new_file_size;
            /**
             * createtime counts seconds, so multiply it by 1000 for Java milliseconds: a value of
             * 60 becomes 60000.
             */
            long createtime;
            String fileurl;
            String downloadurl;
            String server;
            String status;
            /**
             * isread is an int rather than a boolean, and it is 0 until set.
             */
            int isread;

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

            public String getHandle_type() {
                return handle_type;
            }

            public void setHandle_type(String handle_type) {
                this.handle_type = handle_type;
            }

            public String getNew_file_name() {
                return new_file_name;
            }

            public void setNew_file_name(String new_file_name) {
                this.new_file_name = new_file_name;
            }

            public long getNew_file_size() {
                return new_file_size;
            }

            public void setNew_file_size(long new_file_size) {
                this.new_file_size = new_file_size;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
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

            public String getServer() {
                return server;
            }

            public void setServer(String server) {
                this.server = server;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public int getIsread() {
                return isread;
            }

            public void setIsread(int isread) {
                this.isread = isread;
            }
        }
    }
}
