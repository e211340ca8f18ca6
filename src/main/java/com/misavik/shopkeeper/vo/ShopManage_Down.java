/*
 * Models a result made of an int status, a msg string and a list of DataEntity goods records, each
 * a flat set of String properties with one setter and one getter per field. Values go in through
 * setters and come back unchanged from getters; no field is parsed, validated or defaulted, so
 * anything not set stays null and status stays 0. ShopManage_Up declares the same fields, but its
 * DataEntity is a distinct type, so records of one cannot be assigned to the other without copying
 * field by field.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

public class ShopManage_Down {

    /**
     * This outer status is an int while each record's status is a String; the two are unrelated,
     * and an unset value means 0 here but null there.
     */
    private int status;
    private String msg;
    /**
     * Stored by reference: setData does not copy, so getData() returns the caller's own list and
     * later edits to that list show through.
     */
    private List<DataEntity> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Static nested with only the implicit no-arg constructor, so a record is built empty and then
     * filled through its setters.
     */
    public static class DataEntity {

        private String provider_id;
        private String if_show;
        /**
         * in_price, price and market_price are Strings; compared as text, "10" orders before "9",
         * so convert them before doing arithmetic or sorting.
         */
        private String in_price;
        private String img;
        private String goods_name;
        private String jianjie;
        private String goods_serial;
        private String fahuo;
        private String last_update;
        /**
         * stock and stock_low are both Strings, so checking one against the other needs a numeric
         * conversion first, which has to handle null and non-numeric text.
         */
        private String stock;
        /**
         * img_list is a single String rather than a List, so splitting it into separate images is
         * left to whoever reads the value.
         */
        private String img_list;
        private String shengchandi;
        private String commission;
        private String fname;
        private String transport_tpl_id;
        private String mp3_url;
        /**
         * Shares its name with the outer status but is a String on each record; renaming either
         * one changes only its own getter and setter.
         */
        private String status;
        private String brand_id;
        private String store_id;
        private String cate_id;
        private String stock_low;
        private String search_value;
        private String default_image;
        private String sku;
        private String cs;
        private String content;
        private String price;
        private String flag;
        private String market_price;
        private String goods_id;
        /**
         * sort_order is text, so ordering records by it needs a numeric conversion: as Strings,
         * "10" sorts before "2".
         */
        private String sort_order;
        private String add_time;

        public void setProvider_id(String provider_id) {
            this.provider_id = provider_id;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setIn_price(String in_price) {
            this.in_price = in_price;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public void setJianjie(String jianjie) {
            this.jianjie = jianjie;
        }

        public void setGoods_serial(String goods_serial) {
            this.goods_serial = goods_serial;
        }

        public void setFahuo(String fahuo) {
            this.fahuo = fahuo;
        }

        public void setLast_update(String last_update) {
            this.last_update = last_update;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public void setImg_list(String img_list) {
            this.img_list = img_list;
        }

        public void setShengchandi(String shengchandi) {
            this.shengchandi = shengchandi;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setTransport_tpl_id(String transport_tpl_id) {
            this.transport_tpl_id = transport_tpl_id;
        }

        public void setMp3_url(String mp3_url) {
            this.mp3_url = mp3_url;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setCate_id(String cate_id) {
            this.cate_id = cate_id;
        }

        public void setStock_low(String stock_low) {
            this.stock_low = stock_low;
        }

        public void setSearch_value(String search_value) {
            this.search_value = search_value;
        }

        public void setDefault_image(String default_image) {
            this.default_image = default_image;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setCs(String cs) {
            this.cs = cs;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setMarket_price(String market_price) {
            this.market_price = market_price;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setSort_order(String sort_order) {
            this.sort_order = sort_order;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getProvider_id() {
            return provider_id;
        }

        public String getIf_show() {
            return if_show;
        }

        public String getIn_price() {
            return in_price;
        }

        public String getImg() {
            return img;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getJianjie() {
            return jianjie;
        }

        public String getGoods_serial() {
            return goods_serial;
        }

        public String getFahuo() {
            return fahuo;
        }

        public String getLast_update() {
            return last_update;
        }

        public String getStock() {
            return stock;
        }

        public String getImg_list() {
            return img_list;
        }

        public String getShengchandi() {
            return shengchandi;
        }

        public String getCommission() {
            return commission;
        }

        public String getFname() {
            return fname;
        }

        public String getTransport_tpl_id() {
            return transport_tpl_id;
        }

        public String getMp3_url() {
            return mp3_url;
        }

        /**
         * Returns the record-level String status, not the outer int returned by
         * ShopManage_Down.getStatus().
         */
        public String getStatus() {
            return status;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getCate_id() {
            return cate_id;
        }

        public String getStock_low() {
            return stock_low;
        }

        public String getSearch_value() {
            return search_value;
        }

        public String getDefault_image() {
            return default_image;
        }

        public String getSku() {
            return sku;
        }

        public String getCs() {
            return cs;
        }

        public String getContent() {
            return content;
        }

        public String getPrice() {
            return price;
        }

        public String getFlag() {
            return flag;
        }

        public String getMarket_price() {
            return market_price;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getSort_order() {
            return sort_order;
        }

        /**
         * add_time and last_update are separate Strings with no relation enforced between them,
         * and neither is parsed as a date here.
         */
        public String getAdd_time() {
            return add_time;
        }
    }
}
