/*
 * Stand-in for Hyphenate's EMCallBack: the answer to EMClient.login.
 */
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
