/*
 * Store preview reply: data wraps a goods list whose entries hold an id, a default image, fname
 * and a price, all strings.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 店铺预览的商品列表（Index/index）
 */
public class StoreReview_bean {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		private List<GoodsListEntity> goodsList;

		public List<GoodsListEntity> getGoodsList() {
			return goodsList;
		}

		public static class GoodsListEntity {
			private String goods_id;
			private String default_image;
			/**
			 * Exposed as-is through getFname.
			 */
			private String fname;
			private String price;

			public String getGoods_id() {
				return goods_id;
			}

			public String getDefault_image() {
				return default_image;
			}

			public String getFname() {
				return fname;
			}

			public String getPrice() {
				return price;
			}
		}
	}
}
