/*
 * Mutable header row holding a region name and a select-all flag that callers flip through
 * setIsSelect.
 */
package com.misavik.shopkeeper.vo;

/**
 * 购物车里一个发货区的标题行：名称和是否全选
 */
public class AllBean {
	private String name;
	private boolean isSelect;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
