package com.misavik.shopkeeper.vo;

import java.util.List;

/**
 * 商品分类列表（Index/shopList1）；Catogory 是内部类，调用方用 cateBean.new Catogory() 建造
 */
public class CateBean {
	public List<Catogory> data;

	public class Catogory {
		public String cate_id;
		public String cate_name;
	}
}
