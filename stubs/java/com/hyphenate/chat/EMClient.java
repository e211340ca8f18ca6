/*
 * Stand-in for Hyphenate's EMClient: there is no chat server here. init keeps its arguments; login answers on a
 * worker thread, onSuccess when user name and password are both non-empty and onError otherwise; chatManager
 * gives the one EMChatManager, which holds no conversations.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {

	/** The error code login answers when the user name or password is empty. */
	public static final int ERROR_INVALID_USER = 1;

	private static final EMClient INSTANCE = new EMClient();

	private final EMChatManager mChatManager = new EMChatManager();
	private Context mContext;
	private EMOptions mOptions;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public void init(Context context, EMOptions options) {
		mContext = context.getApplicationContext();
		mOptions = options;
	}

	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread(() -> {
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
				callback.onSuccess();
			} else {
				callback.onError(ERROR_INVALID_USER, "用户名或密码为空");
			}
		}, "em-login").start();
	}

	public EMChatManager chatManager() {
		return mChatManager;
	}
}
