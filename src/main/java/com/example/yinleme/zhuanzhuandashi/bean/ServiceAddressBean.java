/*
 * Wraps one Data object on top of BaseSocketBean, where Data holds four strings with plain
 * accessors and no checks.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ServiceAddressBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Two field names are capitalized. Java names are case-sensitive, so the setters' lowercase
     * parameters do not shadow those fields, which is why those setters assign without this.
     */
    public static class Data {
        String AppSecret;
        String Referer;
        String server;
        String serverid;

        public String getAppSecret() {
            return AppSecret;
        }

        public String getReferer() {
            return Referer;
        }

        public String getServer() {
            return server;
        }

        public String getServerid() {
            return serverid;
        }

        public void setAppSecret(String appSecret) {
            AppSecret = appSecret;
        }

        public void setReferer(String referer) {
            Referer = referer;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setServerid(String serverid) {
            this.serverid = serverid;
        }
    }
}
