/*
 * Process-wide holder of the chat user name; it is null until assigned.
 */
package com.misavik.shopkeeper.im;

/**
 * 当前登录聊天服务器的用户
 */
public class UserUtils {
	public static String username;
}
