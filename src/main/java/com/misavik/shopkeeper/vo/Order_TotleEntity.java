/*
 * Order list reply: each DataEntity is one order with ids, serial, time, buyer contact, address,
 * fee, amount, int status and its goods lines. Each OrderGoodsEntity is one line with owner ids,
 * two image fields, spec name, name, price, quantity and agent commission, all as strings.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 按状态列出的订单和其中的商品（StoreUser/orderTest）；select 只在客户端使用
 */
public class Order_TotleEntity {
	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String order_id;
		private String order_sn;
		private String add_time;
		private String buy_name;
		private String buy_tel;
		private String address;
		/**
		 * The fee and the goods amount are strings, so any total must be parsed before it is added
		 * up.
		 */
		private String logistics_fee;
		private String goods_amount;
		/**
		 * Numeric here, while Mine_Order_Param sends status as a string.
		 */
		private int status;
		private String user_id;
		private String store_id;
		private List<OrderGoodsEntity> order_goods;
		/**
		 * Starts false; setSelect is its only writer, and it holds selection for this order alone.
		 */
		private boolean select;

		public String getOrder_id() {
			return order_id;
		}

		public String getOrder_sn() {
			return order_sn;
		}

		public String getAdd_time() {
			return add_time;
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

		public String getLogistics_fee() {
			return logistics_fee;
		}

		public String getGoods_amount() {
			return goods_amount;
		}

		public int getStatus() {
			return status;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getStore_id() {
			return store_id;
		}

		public List<OrderGoodsEntity> getOrder_goods() {
			return order_goods;
		}

		/**
		 * Uses the is-prefix, unlike the getIsSelect style in the other beans.
		 */
		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}

		public static class OrderGoodsEntity {
			private String user_id;
			private String store_id;
			private String goods_image;
			/**
			 * Both goods_image and img are kept for each line; which one is shown is up to the
			 * caller.
			 */
			private String img;
			private String spec_name;
			private String goods_name;
			private String price;
			private String quantity;
			/**
			 * Arrives as a string, like price and quantity.
			 */
			private String agent_commission;

			public String getUser_id() {
				return user_id;
			}

			public String getStore_id() {
				return store_id;
			}

			public String getGoods_image() {
				return goods_image;
			}

			public String getImg() {
				return img;
			}

			public String getSpec_name() {
				return spec_name;
			}

			public String getGoods_name() {
				return goods_name;
			}

			public String getPrice() {
				return price;
			}

			public String getQuantity() {
				return quantity;
			}

			public String getAgent_commission() {
				return agent_commission;
			}
		}
	}
}
