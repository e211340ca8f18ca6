/*
 * Store request payload with ids, a background logo URL, and two public flags; every field is a
 * string that stays null until it is set.
 */
package com.misavik.shopkeeper.vo;

/**
 * 店铺请求参数：只发送设置过的字段
 */
public class RequestShopInfo {
	private String user_id;
	private String store_id;
	private String order_id;
	private String goods_id;
	private String bg_logo_url;
	/**
	 * These two are public and have no setters, so callers assign them directly.
	 */
	public String if_recommend;
	public String store_status;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setBg_logo_url(String bg_logo_url) {
		this.bg_logo_url = bg_logo_url;
	}
}
