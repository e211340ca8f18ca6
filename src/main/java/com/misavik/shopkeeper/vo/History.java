/*
 * One row of plain data: a numeric id and the searched text.
 */
package com.misavik.shopkeeper.vo;

/**
 * 一条搜索历史
 */
public class History {
	public int _id;
	public String name;
}
