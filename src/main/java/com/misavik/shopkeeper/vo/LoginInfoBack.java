/*
 * Login reply with a status code, a message and a data object that carries the user and store ids,
 * a level, an agent flag, and the hx username and password.
 */
package com.misavik.shopkeeper.vo;

/**
 * 登录的回复（Login/login_do2）
 */
public class LoginInfoBack {
	/**
	 * An int code with no meaning attached here; callers decide which values mean success.
	 */
	private int status;
	private String msg;
	private DataEntity data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private String user_id;
		private String store_id;
		private int level;
		/**
		 * An int rather than a boolean, so callers compare its value.
		 */
		private int is_agent;
		private String hx_username;
		private String hx_password;

		public String getUser_id() {
			return user_id;
		}

		public String getStore_id() {
			return store_id;
		}

		public int getLevel() {
			return level;
		}

		public int getIs_agent() {
			return is_agent;
		}

		public String getHx_username() {
			return hx_username;
		}

		public String getHx_password() {
			return hx_password;
		}
	}
}
