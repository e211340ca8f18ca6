package com.misavik.shopkeeper.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;

/**
 * 人人掌柜服务条款
 */
public class ClauseActivity extends BaseActivity implements
		OnClickListener {

	private View mBackIcon;
	private TextView mTitleText;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);
		initTitleBar();
		mWebView = (WebView) findViewById(R.id.wv_help);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl("http://api.store-service.example/rrzg/Index/tiaokuan");

		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 加载标题
	 */
	private void initTitleBar() {
		mBackIcon = findViewById(R.id.iv_back_black);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText.setText("服务条款");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_black:
			finish();
			return;
		}
	}
}
