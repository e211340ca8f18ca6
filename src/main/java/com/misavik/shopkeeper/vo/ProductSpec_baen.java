/*
 * Goods detail reply with image, name, price and market price at the root, plus a spec list. Each
 * spec has its id, a first spec-type value and a stock string.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 商品详情和它的规格（Index/goodDetails）；字段在根上，不在 data 里
 */
public class ProductSpec_baen {
	private String default_image;
	private String goods_name;
	private String price;
	private String market_price;
	private List<SpecEntity> spec;

	public String getDefault_image() {
		return default_image;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getPrice() {
		return price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public List<SpecEntity> getSpec() {
		return spec;
	}

	public static class SpecEntity {
		private String spec_id;
		private String spec_type_id_0;
		/**
		 * Stock is kept per spec, separately for each entry in the list.
		 */
		private String stock;

		public String getSpec_id() {
			return spec_id;
		}

		public String getSpec_type_id_0() {
			return spec_type_id_0;
		}

		public String getStock() {
			return stock;
		}
	}
}
