/*
 * Posts a JSON string as a UTF-8 request body with an application/json header and hands the
 * asynchronous reply to the caller's xUtils callback.
 */
package com.misavik.shopkeeper.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * 以 JSON 为请求体发送 POST 请求。请求体在 send 时取用，同一实例可连续发送。
 */
public class SendUtil {
	/**
	 * Read only inside send, so a setParams call changes the next send but not one already
	 * started.
	 */
	private String json;

	public SendUtil(String json) {
		this.json = json;
	}

	public void setParams(String json) {
		this.json = json;
	}

	public void send(String url, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		try {
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A new HttpUtils is created on each call, so this class keeps no client state between
		// sends.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
}
