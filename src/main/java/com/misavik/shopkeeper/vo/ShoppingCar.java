/*
 * Cart reply holding two lists, r1 and r2, whose items share the CartEntity fields. Each item has
 * a cart id, a choose flag, an image, name, price, quantity and spec list. Only choose and
 * quantity have setters, so they can be edited in place on the parsed item.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 购物车的两个发货区 R1、R2 和其中的商品（Cart/index）
 */
public class ShoppingCar {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		/**
		 * The two lists use different subclasses, so an item's list can be told apart by its type.
		 */
		private List<R1Entity> r1;
		private List<R2Entity> r2;

		public List<R1Entity> getR1() {
			return r1;
		}

		public List<R2Entity> getR2() {
			return r2;
		}

		/**
		 * 两区的商品各是一类，调用方用 instanceof 区分，所以二者互不继承
		 */
		public static class R1Entity extends CartEntity {
		}

		public static class R2Entity extends CartEntity {
		}

		public static class CartEntity {
			private String cart_id;
			/**
			 * A string rather than a boolean; callers compare its value.
			 */
			private String choose;
			private String default_image;
			private String goods_name;
			private String price;
			/**
			 * A string with a setter, so a changed count is stored back as text.
			 */
			private String quantity;
			private List<SpecEntity> spec;

			public String getCart_id() {
				return cart_id;
			}

			public String getChoose() {
				return choose;
			}

			public void setChoose(String choose) {
				this.choose = choose;
			}

			public String getDefault_image() {
				return default_image;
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

			public void setQuantity(String quantity) {
				this.quantity = quantity;
			}

			public List<SpecEntity> getSpec() {
				return spec;
			}
		}

		/**
		 * Carries only the first spec-type value for a line.
		 */
		public static class SpecEntity {
			private String spec_type_id_0;

			public String getSpec_type_id_0() {
				return spec_type_id_0;
			}
		}
	}
}
