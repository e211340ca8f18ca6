/*
 * Posts a RequestShopInfo as JSON and reports the outcome to a Handler. It sends what 1 with a
 * Result carrying the caller's tag and raw body, what 2 on HTTP failure with no payload, and what
 * 3 if sending itself throws.
 */
package com.misavik.shopkeeper.utils;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.misavik.shopkeeper.vo.RequestShopInfo;
import com.misavik.shopkeeper.vo.Result;

/**
 * 网络请求：结果以消息交给 Handler，what 为 1 成功（obj 为 Result）、2 失败、3 异常
 */
public class Request {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int ERROR = 3;
	private Handler handler;

	public Request(Handler handler) {
		this.handler = handler;
	}

	public void post_new(final String tag, String url, RequestShopInfo requestShopInfo) {
		try {
			new SendUtil(Json_U.toJson(requestShopInfo)).send(url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Result result = new Result();
					// The tag lets one handler tell apart replies to several requests.
					result.tag = tag;
					result.result = responseInfo.result;
					handler.obtainMessage(SUCCESS, result).sendToTarget();
				}

				@Override
				public void onFailure(HttpException e, String s) {
					handler.sendEmptyMessage(FAILED);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions thrown while serializing or starting the send land here; later
			// failures arrive through onFailure.
			handler.sendEmptyMessage(ERROR);
		}
	}
}
