/*
 * Public-field reply; every figure, including the sales total, arrives as a string, and
 * store_status rides along with them.
 */
package com.misavik.shopkeeper.vo;

/**
 * 店铺首页的销售额和今天的订单、访客数（StoreUser/allSales）
 */
public class ShopFirstPageBean {
	public DataEntity data;

	public static class DataEntity {
		public String Sales;
		public String todayMoney;
		public String todayOrderCount;
		public String todayAccessCount;
		public String store_status;
	}
}
