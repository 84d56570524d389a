/*
 * Extends BaseSocketBean with four flat values, three strings and a success flag, all read and
 * written through plain accessors.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class UpFilesBean extends BaseSocketBean{

    String file_key;
    String handle_type;
    /**
     * Primitive boolean, so an unset flag reads as false and cannot be told apart from an explicit
     * false.
     */
    boolean success;
    String uploadid;

    public String getFile_key() {
        return file_key;
    }

    public String getHandle_type() {
        return handle_type;
    }

    public String getUploadid() {
        return uploadid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public void setHandle_type(String handle_type) {
        this.handle_type = handle_type;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUploadid(String uploadid) {
        this.uploadid = uploadid;
    }
}
