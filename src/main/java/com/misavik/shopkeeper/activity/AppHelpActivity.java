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
 * 帮助：网页，与关于里的各页同一式样
 */
public class AppHelpActivity extends BaseActivity implements OnClickListener {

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
		mWebView.loadUrl("http://api.store-service.example/rrzg/Index/gongneng");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void initTitleBar() {
		mBackIcon = findViewById(R.id.iv_back_black);
		mTitleText = (TextView) findViewById(R.id.title_tv);
		mBackIcon.setVisibility(View.VISIBLE);
		mBackIcon.setOnClickListener(this);
		mTitleText.setText("帮助");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back_black) {
			finish();
		}
	}
}
