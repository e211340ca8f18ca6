/*
 * One category's goods reply: each entry has an id, name, two image fields, three prices, stock,
 * and show and recommend flags, all strings.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 一个分类的商品列表（Goods/goodsListForCate）
 */
public class ProductList_bean {
	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String goods_id;
		private String goods_name;
		private String default_image;
		private String img;
		private String price;
		private String market_price;
		private String in_price;
		private String stock;
		/**
		 * The only field with a setter, so the shown flag can be changed on the parsed entry in
		 * place.
		 */
		private String if_show;
		/**
		 * Public with no getter, so callers read it directly, unlike the getter-backed fields
		 * around it.
		 */
		public String if_recommend;

		public String getGoods_id() {
			return goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getDefault_image() {
			return default_image;
		}

		public String getImg() {
			return img;
		}

		public String getPrice() {
			return price;
		}

		public String getMarket_price() {
			return market_price;
		}

		public String getIn_price() {
			return in_price;
		}

		public String getStock() {
			return stock;
		}

		public String getIf_show() {
			return if_show;
		}

		public void setIf_show(String if_show) {
			this.if_show = if_show;
		}
	}
}
