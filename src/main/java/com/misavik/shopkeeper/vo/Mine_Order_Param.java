/*
 * Shared request payload; level is a boxed Integer, so it stays null until setLevel is called,
 * while the other fields are strings.
 */
package com.misavik.shopkeeper.vo;

/**
 * 订单、团队成员、商学院请求的参数：只发送设置过的字段
 */
public class Mine_Order_Param {
	private String user_id;
	private String store_id;
	private String status;
	private Integer level;
	private String boos_id;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setBoos_id(String boos_id) {
		this.boos_id = boos_id;
	}
}
