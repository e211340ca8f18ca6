/*
 * Completed-orders adapter: the all-orders adapter with its own handler.
 */
package com.misavik.shopkeeper.adapter;

import android.content.Context;
import android.os.Handler;

import com.misavik.shopkeeper.vo.Order_TotleEntity.DataEntity;

import java.util.List;

/**
 * 已完成的订单：与全部订单同样显示，只有查看物流
 */
public class Tempdaiping_OrderAdapter extends TempAll_OrderAdapter {

	public Tempdaiping_OrderAdapter(Context context, List<DataEntity> dataEntities) {
		// That plain Handler ignores whatever the parent sends, so no page refresh follows.
		super(context, new Handler(), dataEntities);
	}
}
