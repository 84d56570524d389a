package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply of the banner/ad config request; only code and msg are read.
 */
public class BannerBean extends BaseSocketBean {

}
