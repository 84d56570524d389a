/*
 * Page of orders from the server: the BaseSocketBean fields, then data, which holds a total and a
 * list of mData entries, one per order. The list is the page being shown. Total, money, status and
 * paytype all stay Strings, so a caller that compares or sums them must parse them first.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Page of the order list.
 */
public class OrderListBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Total count as text, kept apart from the size of data, which holds only the entries of
         * this page.
         */
        String total;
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
         * An order; times in unix seconds.
         */
        public static class mData {
            String name;
            /**
             * Amount as given in the reply; keeping it as text shows it without any float
             * rounding.
             */
            String money;
            String status;
            String paytype;
            /**
             * Both times are in seconds, so multiply by 1000 before mixing them with millisecond
             * clocks such as System.currentTimeMillis; for example, 60 seconds becomes 60000 ms.
             * Both default to 0 when unset.
             */
            long createtime;
            long exptime;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getPaytype() {
                return paytype;
            }

            public void setPaytype(String paytype) {
                this.paytype = paytype;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getExptime() {
                return exptime;
            }

            public void setExptime(long exptime) {
                this.exptime = exptime;
            }
        }
    }
}
