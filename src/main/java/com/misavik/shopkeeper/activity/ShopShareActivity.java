/*
 * Builds a screen from the activity_shop_share layout whose title bar shows a back arrow and a
 * message icon, with the search icon hidden, and sends their clicks to one handler that either
 * closes the screen or opens MessageActivity.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;

public class ShopShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private ImageView ivBack, ivMessage, ivSearch;

    /**
     * Must run after setContentView, since findViewById searches the inflated layout and would
     * otherwise return null.
     */
    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        // ivMessage holds the iv_message view; clicking it opens MessageActivity.
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        ivSearch.setVisibility(View.GONE);
        titleTv.setText("店铺分享");
        ivBack.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_share);
        assignViews();
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent();
        // Views are matched by reference, so clicks from any view other than these two do nothing.
        if (v == ivBack) {
            finish();
        } else if (v == ivMessage) {
            mIntent.setClass(this, MessageActivity.class);
            startActivity(mIntent);
        }
    }
}
