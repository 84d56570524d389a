/*
 * Groups VideoFileBean entries under an id, a time and a data string. It reports item type 0 to
 * set itself apart from its entries, which report 1.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

import unnamed.ListItem;

public class VideoFileBean2 implements ListItem {

    long id;
    long time;
    String data;
    /**
     * Null until setList runs. The list is kept by reference, so adding to it later changes this
     * group.
     */
    List<VideoFileBean> list;
    /**
     * Both flags are set to false explicitly, the same value a boolean field gets by default. The
     * getter isAllSelect and the setter setAllSelect pair up as one allSelect property.
     */
    boolean isAllSelect = false;
    boolean showCheck = false;

    public String getData() {
        return data;
    }

    public long getId() {
        return id;
    }

    public List<VideoFileBean> getList() {
        return list;
    }

    public long getTime() {
        return time;
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setAllSelect(boolean allSelect) {
        isAllSelect = allSelect;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setList(List<VideoFileBean> list) {
        this.list = list;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
