/*
 * Shows a web page in a WebView, under a title taken from the intent. When "from" is true it shows
 * a logistics page for the given "express_id" instead. Subclasses put their own "title" and "url"
 * into the intent before this onCreate runs.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;

/**
 * 网页：标题取 "title"，地址取 "url"；订单的查看物流传 "from"=true 和 "express_id"（订单号）
 */
public class H5ShowActivity extends BaseActivity implements OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		// The logistics case replaces both the title and the url, so any "title" or "url" extras
		// are ignored then.
		if (getIntent().getBooleanExtra("from", false)) {
			title = "查看物流";
			url = "https://api.store-service.example/rrzg/Index/wuliu?order_id=" + getIntent().getStringExtra("express_id");
		}
		mBackIcon = findViewById(R.id.iv_back_black);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mTitleText.setText(title);
		mWebView = (WebView) findViewById(R.id.wv_help);
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading each link in the same WebView and returning true keeps navigation inside
			// this screen instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			break;
		}
	}
}
