/*
 * Forum list reply: a top-level status plus a list of entries, each with its own int status and
 * string id.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 商学院的论坛列表（college/forum/findforums）
 */
public class ManagerCollege {
	private int status;
	private List<DataEntity> data;

	public int getStatus() {
		return status;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private int status;
		private String id;

		public int getStatus() {
			return status;
		}

		public String getId() {
			return id;
		}
	}
}
