/*
 * List adapter for goods not on sale. Each row shows the name, picture, sale price, struck-through
 * market price and the margin over in_price, all to two decimals.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.vo.ShopManage_Down;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 未上架商品的ListViewAdapter（OutFragment）：行是 RelativeLayout，第三个孩子是 CheckBox
 */
public class ShopManage_Down_Adapter extends BaseAdapter {
	private final Context context;
	private final List<ShopManage_Down.DataEntity> list;

	public ShopManage_Down_Adapter(List<ShopManage_Down.DataEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Appends to the list the constructor was given, so the caller's list grows too, then asks the
	 * ListView to rebind.
	 */
	public void addAll(List<ShopManage_Down.DataEntity> data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Recycled rows keep their old views, so every field is rewritten below.
		if (view == null) {
			view = View.inflate(context, R.layout.listview_item_goods_display, null);
		}
		ShopManage_Down.DataEntity info = list.get(i);
		// One format serves all prices: price 12.5 with in_price 10 shows ￥12.50 and a margin of
		// ￥2.50.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Null or non-numeric price strings make parseDouble throw.
		double price = Double.parseDouble(info.getPrice());
		String market = decimalFormat.format(Double.parseDouble(info.getMarket_price()));
		SpannableString sp = new SpannableString(market);
		// Both spans cover the whole market price; tv_line gets the same digits without spans.
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, market.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StrikethroughSpan(), 0, market.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) view.findViewById(R.id.tv_good_name)).setText(info.getGoods_name());
		((TextView) view.findViewById(R.id.tv_price)).setText("￥" + decimalFormat.format(price));
		((TextView) view.findViewById(R.id.tv_market_price)).setText(sp);
		((TextView) view.findViewById(R.id.tv_line)).setText(market);
		((TextView) view.findViewById(R.id.tv_get)).setText("￥" + decimalFormat.format(price - Double.parseDouble(info.getIn_price())));
		// The picture path is appended to a fixed upload base.
		BitmapHelper.getBitmapUtils().display((ImageView) view.findViewById(R.id.iv_good_pic),
				"https://api.storeapp.example/Uploads" + info.getDefault_image());
		return view;
	}
}
