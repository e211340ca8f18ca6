/*
 * Shopping cart list over one flat list that mixes AllBean section headers and cart item rows,
 * with two view types so recycled rows keep their layout. Clicks never change the data here.
 * Instead they post Messages to the caller's handler, which must apply the change and refresh the
 * list. Header taps send what 3 when the header is in list1 and 4 otherwise; item taps send 5 to
 * select and 1 or 2 to change the quantity.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.BitmapHelper;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.AllBean;
import com.misavik.shopkeeper.vo.ShoppingCar2;

import java.util.List;

/**
 * 购物车：发货区标题行（AllBean）和其中的商品行；选择、全选和数量的改动交给 handler
 * （what 1 加、2 减：arg1 新数量、arg2 位置、obj cart_id；3/4 全选 R1/R2：arg1 位置；5 选择：obj cart_id、arg1 位置）
 */
public class ShoppingCarAdapter3 extends BaseAdapter {

	private Context context;
	private List<Object> list;
	/**
	 * Headers found in this list get what 3 when tapped; all others get 4.
	 */
	private List<Object> list1;
	private Handler handler;

	public ShoppingCarAdapter3(Context context, List<Object> list, List<Object> list1, List<Object> list2, Handler handler) {
		this.context = context;
		this.list = list;
		this.list1 = list1;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a header and 1 an item; getView relies on this so that a recycled convertView
		// has the matching layout.
		return list.get(position) instanceof AllBean ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object o = list.get(position);
		if (o instanceof AllBean) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_shopping_car_content_tag, parent, false);
			}
			AllBean allBean = (AllBean) o;
			ImageView iv_tag = (ImageView) convertView.findViewById(R.id.iv_shopping_car_content_tag);
			((TextView) convertView.findViewById(R.id.tv_shopping_car_content_tag)).setText(allBean.getName());
			iv_tag.setImageResource(allBean.getIsSelect() ? R.drawable.puchase_selected_car : R.drawable.puchase_unselected_car);
			iv_tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// arg1 is the header's position; arg2 is 0 and obj is null.
					send(list1.contains(o) ? 3 : 4, position, 0, null);
				}
			});
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shopping_car_content, parent, false);
		}
		final ShoppingCar2.DataEntity.CartEntity entity = (ShoppingCar2.DataEntity.CartEntity) o;
		// Parsed once per bind and captured by the listeners below, so a click acts on the
		// quantity shown at bind time; a non-numeric quantity throws here.
		final int quantity = Integer.parseInt(entity.getQuantity());
		ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_shopping_car_content_selete);
		// A choose value of "1" means selected; anything else, null included, shows unselected.
		iv_select.setImageResource("1".equals(entity.getChoose()) ? R.drawable.puchase_selected_car : R.drawable.puchase_unselected_car);
		BitmapHelper.getUtils().display((ImageView) convertView.findViewById(R.id.iv_shopping_car_content_pic),
				"https://api.cart-service.example/Uploads" + entity.getDefault_image());
		((TextView) convertView.findViewById(R.id.tv_shopping_car_product_title)).setText(entity.getGoods_name());
		((TextView) convertView.findViewById(R.id.tv_shopping_car_product_style)).setText(
				entity.getSpec() != null && entity.getSpec().size() > 0 ? "商品规格：" + entity.getSpec().get(0).getSpec_type_id_0() : "");
		((TextView) convertView.findViewById(R.id.tv_shopping_car_product_price)).setText("￥" + entity.getPrice());
		((TextView) convertView.findViewById(R.id.pop_num)).setText(entity.getQuantity());

		iv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(5, position, 0, entity.getCart_id());
			}
		});
		convertView.findViewById(R.id.pop_reduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lower bound is 1: at quantity 1 only a toast shows and nothing is sent.
				if (quantity <= 1) {
					ToastUtils.showToast("不能小于1");
				} else {
					// Here the new quantity is arg1 and the position arg2; quantity 3 at row 4
					// sends what 2, arg1 2, arg2 4.
					send(2, quantity - 1, position, entity.getCart_id());
				}
			}
		});
		convertView.findViewById(R.id.pop_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upper bound is 100: quantity 99 still sends 100, while 100 only shows a
				// toast.
				if (quantity >= 100) {
					ToastUtils.showToast("不能超过100");
				} else {
					send(1, quantity + 1, position, entity.getCart_id());
				}
			}
		});
		return convertView;
	}

	private void send(int what, int arg1, int arg2, String cart_id) {
		// Message.obtain reuses pooled messages; the handler must be non-null, since every click
		// ends here.
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = cart_id;
		handler.sendMessage(msg);
	}
}
