/*
 * Stand-in for xUtils 2's RequestParams: request headers (addHeader replaces a header of the same name, case
 * ignored) and the body entity. The getters are for the HttpUtils stand-in.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class RequestParams {

	private final Map<String, String> mHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private HttpEntity mBodyEntity;

	public void addHeader(String name, String value) {
		mHeaders.remove(name);
		mHeaders.put(name, value);
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		mBodyEntity = bodyEntity;
	}

	public Map<String, String> getHeaders() {
		return Collections.unmodifiableMap(mHeaders);
	}

	public HttpEntity getBodyEntity() {
		return mBodyEntity;
	}
}
