/*
 * Pending-payment reply: one order object with payment id, logistics fee, amount and buyer contact
 * and address, plus its goods lines with quantity, two prices, two image fields and a name.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 待付款订单的详情（Order/orderPay）
 */
public class PurChase3 {
	private OrderEntity order;
	private List<OrderGoodsEntity> order_goods;

	public OrderEntity getOrder() {
		return order;
	}

	/**
	 * The getter drops the underscore that the field keeps.
	 */
	public List<OrderGoodsEntity> getOrderGoods() {
		return order_goods;
	}

	public static class OrderEntity {
		private String payment_id;
		/**
		 * Fee and amount are strings and must be parsed before any sum.
		 */
		private String logistics_fee;
		private String order_amount;
		private String buy_name;
		private String buy_tel;
		private String address;

		public String getPayment_id() {
			return payment_id;
		}

		public String getLogistics_fee() {
			return logistics_fee;
		}

		public String getOrder_amount() {
			return order_amount;
		}

		public String getBuy_name() {
			return buy_name;
		}

		public String getBuy_tel() {
			return buy_tel;
		}

		public String getAddress() {
			return address;
		}
	}

	public static class OrderGoodsEntity {
		private String quantity;
		/**
		 * Each line carries both in_price and price.
		 */
		private String in_price;
		private String goods_image;
		private String img;
		private String goods_name;
		private String price;

		public String getQuantity() {
			return quantity;
		}

		public String getIn_price() {
			return in_price;
		}

		public String getGoods_image() {
			return goods_image;
		}

		public String getImg() {
			return img;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getPrice() {
			return price;
		}
	}
}
