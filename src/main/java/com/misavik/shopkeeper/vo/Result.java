/*
 * Pairs a request tag with its raw response text; both fields are public and have no accessors.
 */
package com.misavik.shopkeeper.vo;

/**
 * 网络请求的结果：请求的标记和返回的内容
 */
public class Result {
	public String tag;
	public String result;
}
