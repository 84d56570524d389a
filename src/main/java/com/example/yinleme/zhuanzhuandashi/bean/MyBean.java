/*
 * Holds a user profile record as nested static classes: MyBean wraps one Data, Data carries one
 * Vip, and Vip carries one VipDetails. Each level is reached only through plain getters and
 * setters, with no checks or computed values. Most values are kept as strings, even those that
 * read like counts, flags, prices or times, so a caller that compares or adds them has to parse
 * them first. Every reference field starts as null and unread starts as 0 until a setter runs, so
 * a chain such as getData().getVip().getPackage_auth() can meet null at each step.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Adds a single Data payload to whatever BaseSocketBean holds. There is no constructor of its own,
 * so data stays null until setData assigns it.
 */
public class MyBean extends BaseSocketBean {
    /**
     * Package-private, so other classes in this bean package can read or write it directly without
     * going through the accessors.
     */
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without a MyBean instance. Field names keep their
     * underscores, and any reflection-based binding matches on exact field names, so renaming one
     * would leave it unset.
     */
    public static class Data {
        String  avatar;
        String file_merge_limit;
        String free_times;
        String have_singleday_package;
        String id;
        String isvip;
        String mobile;
        String nickname;
        /**
         * The only primitive field in Data, so it cannot hold null. An absent value reads as 0,
         * unlike the String fields beside it, which read as null.
         */
        int unread;
        String user_id;
        String username;
        /**
         * Nested record that is null until setVip runs, so callers check it before reading its
         * members.
         */
        Vip vip;
        String vip_times;
        String vip_type;

        public String getAvatar() {
            return avatar;
        }

        public String getFile_merge_limit() {
            return file_merge_limit;
        }

        public String getFree_times() {
            return free_times;
        }

        public String getHave_singleday_package() {
            return have_singleday_package;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the string as stored. It is not turned into a boolean, so callers decide which
         * text counts as true.
         */
        public String getIsvip() {
            return isvip;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public int getUnread() {
            return unread;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public Vip getVip() {
            return vip;
        }

        public String getVip_times() {
            return vip_times;
        }

        public String getVip_type() {
            return vip_type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setFile_merge_limit(String file_merge_limit) {
            this.file_merge_limit = file_merge_limit;
        }

        public void setFree_times(String free_times) {
            this.free_times = free_times;
        }

        public void setHave_singleday_package(String have_singleday_package) {
            this.have_singleday_package = have_singleday_package;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Replaces the reference only; a Vip object set earlier is left unchanged.
         */
        public void setVip(Vip vip) {
            this.vip = vip;
        }

        public void setVip_times(String vip_times) {
            this.vip_times = vip_times;
        }

        public void setVip_type(String vip_type) {
            this.vip_type = vip_type;
        }

        /**
         * Static nested under Data, so it can be built on its own. All its values are strings,
         * including ones named like times and amounts, and none of them is parsed here.
         */
        public static class Vip {
            String createtime;
            String exptime;
            String id;
            String money;
            String name;
            String num;
            /**
             * Points to a further nested object whose type name differs from this field name. It
             * stays null until setPackage_auth is called.
             */
            VipDetails package_auth;
            String package_id;
            String user_id;

            public String getCreatetime() {
                return createtime;
            }

            public String getExptime() {
                return exptime;
            }

            public String getId() {
                return id;
            }

            public String getMoney() {
                return money;
            }

            public String getName() {
                return name;
            }

            public String getNum() {
                return num;
            }

            public VipDetails getPackage_auth() {
                return package_auth;
            }

            public String getPackage_id() {
                return package_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setCreatetime(String createtime) {
                this.createtime = createtime;
            }

            public void setExptime(String exptime) {
                this.exptime = exptime;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public void setPackage_auth(VipDetails package_auth) {
                this.package_auth = package_auth;
            }

            public void setPackage_id(String package_id) {
                this.package_id = package_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            /**
             * Innermost level of the record: five string values with plain accessors and nothing
             * derived.
             */
            public static class VipDetails {
                String batch_process;
                String file_limit_num;
                String file_maxsize;
                String have_watermark;
                String table_merge;

                public String getBatch_process() {
                    return batch_process;
                }

                public String getFile_limit_num() {
                    return file_limit_num;
                }

                public String getFile_maxsize() {
                    return file_maxsize;
                }

                public String getHave_watermark() {
                    return have_watermark;
                }

                public String getTable_merge() {
                    return table_merge;
                }

                public void setBatch_process(String batch_process) {
                    this.batch_process = batch_process;
                }

                public void setFile_limit_num(String file_limit_num) {
                    this.file_limit_num = file_limit_num;
                }

                public void setFile_maxsize(String file_maxsize) {
                    this.file_maxsize = file_maxsize;
                }

                public void setHave_watermark(String have_watermark) {
                    this.have_watermark = have_watermark;
                }

                public void setTable_merge(String table_merge) {
                    this.table_merge = table_merge;
                }
            }
        }
    }
}
