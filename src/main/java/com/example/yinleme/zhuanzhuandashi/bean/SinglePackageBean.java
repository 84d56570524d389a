/*
 * Reply that holds the single pay-per-use package under data, with id, name and price all as
 * Strings. The price arrives as text, so showing it needs no formatting, but any arithmetic on it
 * needs a parse first.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply with the pay-per-use package.
 */
public class SinglePackageBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String id;
        String name;
        String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
