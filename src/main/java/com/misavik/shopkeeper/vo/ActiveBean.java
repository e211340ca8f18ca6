/*
 * Holds the deserialized banner list; each entry carries a goods id, title, link, goods name and
 * two image fields, all read-only strings.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 仓库活动页的横幅列表（Index/shopActive）
 */
public class ActiveBean {
	/**
	 * There is no setter, so the list is filled from outside the class and is null until then.
	 */
	private List<BanListEntity> banList;

	public List<BanListEntity> getBanList() {
		return banList;
	}

	public static class BanListEntity {
		private String goods_id;
		private String title;
		private String url;
		private String goods_name;
		private String default_image;
		private String img;

		public String getGoods_id() {
			return goods_id;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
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
	}
}
