/*
 * Shows the server's feature-introduction page in a WebView under a title bar with a black back
 * arrow. onCreate inflates the shared clause layout, sets up the title and then points the WebView
 * at the page. Tapping the back arrow finishes the activity.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;

public class ClauseGongnengActivity extends BaseActivity implements
		OnClickListener {

	private View mTitleBar;
	private View mBackIcon;
	private TextView mTitleText;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);
		initTitleBar();
		mWebView = (WebView) findViewById(R.id.wv_help);
		// A cached copy is served even when it is stale, and the network is used only when nothing
		// is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl("https://api.store-service.example/rrzg/Index/gongneng");
		
		// Loading the link in the same view and returning true keeps followed links inside this
		// WebView instead of passing them to another app.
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
		// Each id lookup depends on activity_clause having been set just before in onCreate.
		mTitleBar = findViewById(R.id.title_bar);
		mBackIcon = findViewById(R.id.iv_back_black);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText.setText("功能介绍");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_message_white:
			Intent it = new Intent(this, MessageActivity.class);
			startActivity(it);
			return;
		case R.id.iv_back_black:
			finish();
			return;
		}
	}
}
