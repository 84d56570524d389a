/*
 * Log-in reply holder nested three deep, from the BaseSocketBean fields to data to userInfo.
 * Reaching the token means walking getData().getUserInfo().getToken(). Each level is null until
 * set, so a caller checks every level before stepping down.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Reply of a log-in: the account token and user id.
 */
public class LoginBean extends BaseSocketBean {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public static class UserInfo {
            String token;
            /**
             * The user id is kept as a String, so it is passed on as text and never parsed as a
             * number here.
             */
            String user_id;

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}
