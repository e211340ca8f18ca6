/*
 * Month statistics reply: one data object with the month's sales total, order count and visit
 * count, plus a stat list giving the same three figures for each day.
 */
package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 一个月的经营统计和每天的明细（Stat/indexMonth）
 */
public class DataStaticsMonthBean {
	private DataEntity data;

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {
		/**
		 * Sales amounts are doubles, while the order and visit counts are strings, so callers must
		 * parse the counts before doing arithmetic.
		 */
		private double monthSaleCount;
		private String monthOrderCount;
		private String monthAccessCount;
		private List<StatEntity> stat;

		public double getMonthSaleCount() {
			return monthSaleCount;
		}

		public String getMonthOrderCount() {
			return monthOrderCount;
		}

		public String getMonthAccessCount() {
			return monthAccessCount;
		}

		public List<StatEntity> getStat() {
			return stat;
		}

		public static class StatEntity {
			/**
			 * A day label kept exactly as the server sends it; no format is checked here.
			 */
			private String time;
			private double saleCount;
			private String orderCount;
			private String accessCount;

			public String getTime() {
				return time;
			}

			public double getSaleCount() {
				return saleCount;
			}

			public String getOrderCount() {
				return orderCount;
			}

			public String getAccessCount() {
				return accessCount;
			}
		}
	}
}
