/*
 * The outer class only namespaces DataEntity, which holds one goods item's name, three prices as
 * strings, an image and a selection flag.
 */
package com.misavik.shopkeeper.vo;

/**
 * 商品列表的一项；isSelect 只在客户端使用
 */
public class GoodsInfo {

	public static class DataEntity {
		private String goods_name;
		private String price;
		private String in_price;
		private String market_price;
		private String default_image;
		/**
		 * Starts false; setIsSelect is the only writer in this class.
		 */
		private boolean isSelect;

		public String getGoods_name() {
			return goods_name;
		}

		public String getPrice() {
			return price;
		}

		public String getIn_price() {
			return in_price;
		}

		public String getMarket_price() {
			return market_price;
		}

		public String getDefault_image() {
			return default_image;
		}

		public boolean getIsSelect() {
			return isSelect;
		}

		public void setIsSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
	}
}
