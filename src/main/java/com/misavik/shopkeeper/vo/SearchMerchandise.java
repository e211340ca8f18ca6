/*
 * Search reply whose data list holds goods entries with an id, name, two image fields, two prices
 * and stock, all exposed as read-only strings.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 搜索到的商品（Search/searchlist）
 */
public class SearchMerchandise {
	/**
	 * There is no setter; the list is null until it is filled from outside this class.
	 */
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private String goods_id;
		private String goods_name;
		private String default_image;
		private String img;
		private String price;
		private String market_price;
		private String stock;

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

		public String getStock() {
			return stock;
		}
	}
}
