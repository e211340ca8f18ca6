/*
 * Registration payload whose three values are fixed by the constructor; it has no getters or
 * setters.
 */
package com.misavik.shopkeeper.vo;

/**
 * 注册请求的参数：手机号、密码、短信验证码
 */
public class CreateIDSend {
	private String phone;
	private String password;
	private String code;

	public CreateIDSend(String phone, String password, String code) {
		this.phone = phone;
		this.password = password;
		this.code = code;
	}
}
