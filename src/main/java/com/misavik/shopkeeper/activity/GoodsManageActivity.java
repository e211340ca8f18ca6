/*
 * Goods management screen with three parts: a category list fetched from the server, the
 * OutFragment panel, and a link to the tab screen. Categories come from one POST that carries the
 * stored user_id and store_id. Their names fill the list, and the parsed CateBean is kept for
 * clicks. Picking a category opens ProductListActivity2 with that category's id and closes this
 * screen.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.fragment.OutFragment;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.CateBean;
import com.misavik.shopkeeper.vo.RequestStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 商品管理：分类进入商品列表（上下架、推荐），未上架的商品（OutFragment），标签（TabActivity）
 */
public class GoodsManageActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListCate;
	/**
	 * This stays null until the category request succeeds. The list has no adapter before then, so
	 * an item click can only read it after it is set.
	 */
	private CateBean cateBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_manage);
		((TextView) findViewById(R.id.tv_title)).setText("商品管理");
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.tv_tab).setOnClickListener(this);
		mListCate = (ListView) findViewById(R.id.lv_category);
		mListCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ProductListActivity2 的返回会重新打开本页，所以这里先关掉
				Intent intent = new Intent(GoodsManageActivity.this, ProductListActivity2.class);
				intent.putExtra("flag", 1);
				intent.putExtra("cate_id", cateBean.data.get(position).cate_id);
				// "position" is the row index plus one, so the first category sends 1. "flag" 1
				// and "from_goods" true are passed along as they are.
				intent.putExtra("position", position + 1);
				intent.putExtra("from_goods", true);
				startActivity(intent);
				finish();
			}
		});
		// The fragment is placed in fl_out once in onCreate, independently of the category
		// request.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_out, new OutFragment()).commit();
		getCateListData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.tv_tab:
				startActivity(new Intent(this, TabActivity.class));
				break;
		}
	}

	private void getCateListData() {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		RequestStore store = new RequestStore();
		store.setUser_id(SPUtils.getString(this, "user_id", ""));
		store.setStore_id(SPUtils.getString(this, "store_id", ""));
		try {
			params.setBodyEntity(new StringEntity(Json_U.toJson(store), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.store-service.example/FInterface/Index/shopList1", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// If fromJson returns null or the reply has no "data", a toast is shown
						// and the list stays without an adapter.
						cateBean = Json_U.fromJson(responseInfo.result, CateBean.class);
						if (cateBean == null || cateBean.data == null) {
							ToastUtils.showToast("获取分类失败");
							return;
						}
						// Names are collected in the same order as cateBean.data, so a clicked
						// row's position is also its index into data.
						List<String> names = new ArrayList<String>();
						for (CateBean.Catogory catogory : cateBean.data) {
							names.add(catogory.cate_name);
						}
						mListCate.setAdapter(new ArrayAdapter<String>(GoodsManageActivity.this,
								android.R.layout.simple_list_item_1, names));
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtils.showToast("网络错误,请检查您的网络");
					}
				});
	}
}
