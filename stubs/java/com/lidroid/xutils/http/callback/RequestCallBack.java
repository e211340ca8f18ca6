/*
 * Stand-in for xUtils 2's RequestCallBack: the callbacks of a send or download, all run on the main looper.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** Download progress: total length (-1 if unknown) and bytes written so far. */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
