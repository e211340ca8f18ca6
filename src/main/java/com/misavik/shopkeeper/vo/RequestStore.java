/*
 * Every field is a reference type, so any field a request does not set stays null. The numeric id
 * and the two paging fields use Integer for the same reason.
 */
package com.misavik.shopkeeper.vo;

/**
 * 购物车、订单、商品列表等请求的参数：只发送设置过的字段
 */
public class RequestStore {
	private String user_id;
	private String store_id;
	private String addr_id;
	private String payment_id;
	/**
	 * A single string, so several order ids must be joined into it by the caller.
	 */
	private String orderIds;
	private String order_id;
	private String cart_id;
	private String type_id;
	private String quantity;
	private String goods_id;
	private String spec_id;
	private String search_value;
	private String cate_id;
	private String goods_value;
	private String goods_set;
	/**
	 * Year and month are strings, matching the string form ChangeBirthDialog passes to its
	 * listener.
	 */
	private String year;
	private String month;
	/**
	 * Besides the two paging fields, this is the only boxed Integer.
	 */
	private Integer id;
	private Integer page_no;
	private Integer page_count;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public void setPayment_id(String payment_id) {
		this.payment_id = payment_id;
	}

	public void setOrderIds(String orderIds) {
		this.orderIds = orderIds;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}

	public void setSearch_value(String search_value) {
		this.search_value = search_value;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public void setGoods_value(String goods_value) {
		this.goods_value = goods_value;
	}

	public void setGoods_set(String goods_set) {
		this.goods_set = goods_set;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPage_no(Integer page_no) {
		this.page_no = page_no;
	}

	public void setPage_count(Integer page_count) {
		this.page_count = page_count;
	}
}
