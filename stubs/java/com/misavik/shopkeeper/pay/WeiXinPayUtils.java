/*
 * Stand-in for the app's WeiXinPayUtils, its wrapper of the WeChat Pay SDK (billing, not rebuilt): the
 * constructor starts the payment, and there is no payment client here, so it only says, in a Toast, that the
 * payment was not completed; the order stays unpaid.
 */
package com.misavik.shopkeeper.pay;

import android.app.Activity;
import android.widget.Toast;

public class WeiXinPayUtils {

	public WeiXinPayUtils(Activity activity, String amount, String orderSn) {
		// the application context: callers finish() the activity right after
		Toast.makeText(activity.getApplicationContext(), "支付未完成", Toast.LENGTH_SHORT).show();
	}
}
