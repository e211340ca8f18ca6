/*
 * Request parameters for a paged store goods list; the paging values are boxed Integers, so an
 * unset one stays null instead of 0.
 */
package com.misavik.shopkeeper.vo;

/**
 * 店铺商品分页请求的参数：只发送设置过的字段
 */
public class College_postParam_dianpu {
	private String user_id;
	private String store_id;
	private Integer page_no;
	private Integer page_count;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public void setPage_no(Integer page_no) {
		this.page_no = page_no;
	}

	public void setPage_count(Integer page_count) {
		this.page_count = page_count;
	}
}
