/*
 * Awaiting-receipt orders adapter whose inner handler forwards to the page's handler.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.misavik.shopkeeper.vo.Order_TotleEntity.DataEntity;

import java.util.List;

/**
 * 待收货的订单：与全部订单同样显示（查看物流、确认收货）；确认收货后发 arg1 = 1，页面据此刷新
 */
public class Tempdaishou_OrderAdapter extends TempAll_OrderAdapter {

	public Tempdaishou_OrderAdapter(Context context, final Handler handler, List<DataEntity> dataEntities) {
		super(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message from the parent, whatever its what, becomes a fresh message with
				// arg1 1; its other fields are dropped.
				Message message = Message.obtain();
				message.arg1 = 1;
				handler.sendMessage(message);
			}
		}, dataEntities);
	}
}
