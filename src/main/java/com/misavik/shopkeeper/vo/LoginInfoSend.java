/*
 * Login payload holding a user name and password; there are setters but no getters.
 */
package com.misavik.shopkeeper.vo;

/**
 * 登录请求的参数
 */
public class LoginInfoSend {
	private String user_name;
	private String password;

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
