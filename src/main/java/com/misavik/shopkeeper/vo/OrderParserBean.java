/*
 * Wraps the reply's data object, whose only field is the new order's serial number as a string.
 */
package com.misavik.shopkeeper.vo;

/**
 * 下单成功的回复：新订单的编号（Order/index、OrderCommon/OrderMergeSave）
 */
public class OrderParserBean {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private String order_sn;

		public String getOrder_sn() {
			return order_sn;
		}
	}
}
