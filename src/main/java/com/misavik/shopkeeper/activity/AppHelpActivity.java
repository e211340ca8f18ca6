/*
 * Shows the help page by writing a fixed title and url into the intent before H5ShowActivity's
 * onCreate reads them.
 */
package com.misavik.shopkeeper.activity;

import android.os.Bundle;

/**
 * 帮助：网页，即标题和地址固定的 H5ShowActivity
 */
public class AppHelpActivity extends H5ShowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "帮助").putExtra("url", "https://api.store-service.example/rrzg/Index/gongneng");
		super.onCreate(savedInstanceState);
	}
}
