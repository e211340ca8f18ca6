/*
 * Holds a tree of plain values: an int status next to a DataEntity, which carries a list of
 * StoreEntity rows and two member_count strings. Setters store what they receive and getters
 * return it unchanged, with no parsing, validation or copying. Only the implicit no-arg
 * constructors exist, so any field never set reads as null, or 0 for status.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

public class ShopKeeperBean {

    /**
     * Null until setData runs, so a caller reading getData().getStore() must check both levels for
     * null.
     */
    private DataEntity data;
    /**
     * Primitive int, so a status that was never set reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested, so it can be built with new ShopKeeperBean.DataEntity() without an outer
     * instance.
     */
    public static class DataEntity {

        /**
         * The list reference is stored and returned as is, so edits made through getStore() show
         * up for every holder of this object.
         */
        private List<StoreEntity> store;
        private String member_count;
        /**
         * member_count and member_count_big are both kept as Strings and never parsed; any numeric
         * use needs a conversion at the call site, and that conversion fails on non-digit text.
         */
        private String member_count_big;

        public void setStore(List<StoreEntity> store) {
            this.store = store;
        }

        public void setMember_count(String member_count) {
            this.member_count = member_count;
        }

        public void setMember_count_big(String member_count_big) {
            this.member_count_big = member_count_big;
        }

        public List<StoreEntity> getStore() {
            return store;
        }

        public String getMember_count() {
            return member_count;
        }

        public String getMember_count_big() {
            return member_count_big;
        }

        /**
         * Each row's member_count is its own field, separate from DataEntity.member_count; nothing
         * here keeps the two in step.
         */
        public static class StoreEntity {
            private String nickname;
            private String level;
            private String photo;
            private String head_img;
            private String user_id;
            private String store_id;
            private String store_name;
            /**
             * create_time and created are independent strings, so setting one leaves the other
             * untouched.
             */
            private String create_time;
            private String created;
            private String member_count;

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public void setHead_img(String head_img) {
                this.head_img = head_img;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setStore_id(String store_id) {
                this.store_id = store_id;
            }

            public void setStore_name(String store_name) {
                this.store_name = store_name;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setCreated(String created) {
                this.created = created;
            }

            public void setMember_count(String member_count) {
                this.member_count = member_count;
            }

            public String getNickname() {
                return nickname;
            }

            public String getLevel() {
                return level;
            }

            public String getPhoto() {
                return photo;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getStore_id() {
                return store_id;
            }

            public String getStore_name() {
                return store_name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getCreated() {
                return created;
            }

            public String getMember_count() {
                return member_count;
            }
        }
    }
}
