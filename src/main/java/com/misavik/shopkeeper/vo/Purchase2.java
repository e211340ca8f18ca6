/*
 * Checkout reply holding the order amount and postage as strings, one delivery address, a payment
 * choice and the selected goods lines. Every value is read-only except the payment id.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 结算页：选中的商品、收货地址、支付方式和金额（Cart/balance、OrderCommon/OrderMergeList）
 */
public class Purchase2 {
	private String order_amount;
	private String postage_fee;
	/**
	 * A single address object, with consignee, phone, region, street address and the addr_id a
	 * later request can send back.
	 */
	private AddressEntity address;
	private PaymentEntity payment;
	private List<DataEntity> data;

	public String getOrder_amount() {
		return order_amount;
	}

	public String getPostage_fee() {
		return postage_fee;
	}

	public AddressEntity getAddress() {
		return address;
	}

	public PaymentEntity getPayment() {
		return payment;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class AddressEntity {
		private String consignee;
		private String phone_tel;
		private String region_name;
		private String address;
		private String addr_id;

		public String getConsignee() {
			return consignee;
		}

		public String getPhone_tel() {
			return phone_tel;
		}

		public String getRegion_name() {
			return region_name;
		}

		public String getAddress() {
			return address;
		}

		public String getAddr_id() {
			return addr_id;
		}
	}

	public static class PaymentEntity {
		/**
		 * The only setter in the reply, so the chosen payment can be changed on the parsed object.
		 */
		private String payment_id;

		public String getPayment_id() {
			return payment_id;
		}

		public void setPayment_id(String payment_id) {
			this.payment_id = payment_id;
		}
	}

	public static class DataEntity {
		private String quantity;
		private String in_price;
		/**
		 * Each line carries three image fields (default_image, goods_image and img) alongside
		 * quantity, two prices and a name.
		 */
		private String default_image;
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

		public String getDefault_image() {
			return default_image;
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
