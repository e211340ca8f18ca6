/*
 * Shows a grid of fixed cover images loaded from the server and passes the chosen path to
 * DecorationActivity. Both picking and going back start DecorationActivity anew and finish this
 * screen. Only a pick adds the "imageId" extra.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;

/**
 * 选择服务器上的封面背景，选中后回到店铺装修（DecorationActivity 已关闭，由这里重新打开）
 */
public class ChooseBgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * These paths are relative to the upload folder. getView puts the server base in front of
	 * them, and the same relative path is what goes on as "imageId".
	 */
	private String[] bgs = {"/storebg/20071279448431_1.jpg", "/storebg/20071279448431_2.jpg",
			"/storebg/20071279448431_3.jpg"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bg);
		((TextView) findViewById(R.id.tv_title)).setText("选择封面");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title bar's back icon goes through onBackPressed, so it and the system back
				// both reopen DecorationActivity.
				onBackPressed();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gv_bg);
		gridView.setAdapter(new BgAdapter());
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, DecorationActivity.class).putExtra("imageId", bgs[position]));
		finish();
	}

	@Override
	public void onBackPressed() {
		// There is no "imageId" extra here, so the decoration screen opens without a new cover.
		startActivity(new Intent(this, DecorationActivity.class));
		finish();
	}

	private class BgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bgs.length;
		}

		@Override
		public Object getItem(int position) {
			return bgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with no parent. The view is passed to display as an ImageView, so the
				// root of the item layout must be one.
				convertView = View.inflate(ChooseBgActivity.this, R.layout.item_choose_bg, null);
			}
			BitmapHelper.getBitmapUtils().display((ImageView) convertView,
					"https://api.storefront.example/Uploads" + bgs[position]);
			return convertView;
		}
	}
}
