/*
 * Shows the service terms page by filling the intent's "title" and "url" before H5ShowActivity's
 * onCreate reads them.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;

/**
 * 人人掌柜服务条款：网页，即标题和地址固定的 H5ShowActivity
 */
public class ClauseActivity extends H5ShowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "服务条款").putExtra("url", "https://api.store-service.example/rrzg/Index/tiaokuan");
		super.onCreate(savedInstanceState);
	}
}
