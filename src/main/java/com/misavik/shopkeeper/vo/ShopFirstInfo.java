/*
 * Three nested serializable levels, reply to data to store, carry the store's logo and background
 * logo. Only the innermost level has setters, so those two values can be updated before caching
 * again.
 */
package com.misavik.shopkeeper.vo;

import java.io.Serializable;

/**
 * 店铺的店招和封面，以 Java 序列化存在本地缓存文件里
 */
public class ShopFirstInfo implements Serializable {
	/**
	 * The fixed UID keeps cached files readable while the fields stay compatible; changing it
	 * makes older files fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	/**
	 * Nested classes must also be Serializable, or writing the outer object fails.
	 */
	public static class DataEntity implements Serializable {
		private static final long serialVersionUID = 1L;

		private StoreEntity store;

		public StoreEntity getStore() {
			return store;
		}

		public static class StoreEntity implements Serializable {
			private static final long serialVersionUID = 1L;

			private String logo;
			private String bg_logo;

			public String getLogo() {
				return logo;
			}

			public void setLogo(String logo) {
				this.logo = logo;
			}

			public String getBg_logo() {
				return bg_logo;
			}

			public void setBg_logo(String bg_logo) {
				this.bg_logo = bg_logo;
			}
		}
	}
}
