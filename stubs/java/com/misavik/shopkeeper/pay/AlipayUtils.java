/*
 * Stand-in for the app's AlipayUtils, its wrapper of the Alipay SDK (billing, not rebuilt): there is no payment
 * client here, so pay only says, in a Toast, that the payment was not completed; the order stays unpaid.
 */
package com.misavik.shopkeeper.pay;

import android.app.Activity;
import android.widget.Toast;

public class AlipayUtils {

	private final Activity mActivity;

	public AlipayUtils(Activity activity) {
		mActivity = activity;
	}

	public void pay(String amount, String orderSn) {
		// the application context: callers finish() the activity right after
		Toast.makeText(mActivity.getApplicationContext(), "支付未完成", Toast.LENGTH_SHORT).show();
	}
}
