/*
 * Plain holder for the seven fields a WeChat Pay request takes, filled by Gson from the order's
 * data. Every field is a String, timestamp included.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat Pay parameters of an order, parsed from BuyPackBean data.
 */
public class WechatBackInForBean {
    String appid;
    String partnerid;
    String prepayid;
    /**
     * The JSON key is package, which is a Java keyword, so SerializedName maps it onto mPackage.
     * Renaming the field keeps the mapping, but without the annotation Gson would look for a key
     * named mPackage and leave this field null.
     */
    @SerializedName("package")
    String mPackage;
    String noncestr;
    /**
     * Kept as the text received, so it is passed on with no number parsing.
     */
    String timestamp;
    String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getmPackage() {
        return mPackage;
    }

    public void setmPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
