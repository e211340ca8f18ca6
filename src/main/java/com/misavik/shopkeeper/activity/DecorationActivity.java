/*
 * Shows the shop decoration screen, a two-tab pager with a cover fragment followed by a shop-sign
 * fragment. onCreate reads store_id and user_id from preferences and restores a cached
 * ShopFirstInfo. It then reads an optional imageId extra, builds the fragment arguments from
 * these, and lastly sets up the title and the pager. The preview button opens the store page for
 * store_id in H5ShowActivity. saveToLocal writes the cached object to the same file path that
 * readLocalData reads.
 */
package com.misavik.shopkeeper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.adapter.DecorationViewPagerAdapter;
import com.misavik.shopkeeper.fragment.BaseFragment;
import com.misavik.shopkeeper.fragment.CoverFragment;
import com.misavik.shopkeeper.fragment.ShopFindFragment;
import com.misavik.shopkeeper.utils.MyConstant;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.vo.ShopFirstInfo;
import com.misavik.shopkeeper.widget.CustomeViewPager;
import com.misavik.shopkeeper.widget.PagerSlidingTabStrip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DecorationActivity extends BaseActivity implements View.OnClickListener {
    private CustomeViewPager viewPager;
    /**
     * Tab order follows insertion order in initData: the cover fragment first, the shop-sign
     * fragment second.
     */
    private List<BaseFragment> list = new ArrayList<>();
    private CoverFragment coverFragment;
    private ShopFindFragment shopSigns;
    private String user_id;
    private String store_id;
    /**
     * Image id passed in the launching intent. When present it takes priority over the cached
     * background logo.
     */
    private String url;
    private String bg_logoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration);
        store_id = SPUtils.getString(mContext, "store_id", "");
        user_id = SPUtils.getString(mContext, "user_id", "");

        // Must run before initData, which reads shopFirstInfo to get the logo and background URLs.
        readLocalData();
        url = getIntent().getStringExtra("imageId");
        initData();
        initTitle();
        initView();
    }

    /**
     * Builds both fragments and their arguments. Any cached object is assumed to have non-null
     * data and store, since getData().getStore() is chained without checks.
     */
    private void initData() {
        String logoUrl = null;
        if(shopFirstInfo!=null){
            logoUrl = shopFirstInfo.getData().getStore().getLogo();
        }

        if(shopFirstInfo!=null) {
            bg_logoUrl = shopFirstInfo.getData().getStore().getBg_logo();
        }
        coverFragment = new CoverFragment();
        // Cover image priority: an intent imageId marked fromSelect true, else the cached bg_logo
        // marked fromSelect false. With neither, the fragment gets no arguments.
        if (url != null) {
            Bundle argu = new Bundle();
            argu.putString("imageId", url);
            argu.putBoolean("fromSelect", true);
            coverFragment.setArguments(argu);
        } else if (bg_logoUrl != null) {
            Bundle argu = new Bundle();
            argu.putString("imageId", bg_logoUrl);
            argu.putBoolean("fromSelect", false);
            coverFragment.setArguments(argu);
        }
        shopSigns = new ShopFindFragment();

        if (logoUrl != null) {
            Bundle argu = new Bundle();
            argu.putString("logoUrl", logoUrl);
            shopSigns.setArguments(argu);

        }

        // Cleared first so that a repeated call does not append a second pair of fragments.
        list.clear();
        list.add(coverFragment);
        list.add(shopSigns);

    }

    private void initView() {
        viewPager = (CustomeViewPager) findViewById(R.id.viewpager);
        PagerSlidingTabStrip tabIndicator = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        tabIndicator.setTextColor(Color.parseColor("#ff666666"));
        // The 14 is passed through MyConstant.dip2px before setTextSize, and setTextSize receives
        // that result.
        tabIndicator.setTextSize(MyConstant.dip2px(this, 14f));
        viewPager.setAdapter(new DecorationViewPagerAdapter(getSupportFragmentManager(), this, list));
        tabIndicator.setViewPager(viewPager);
    }

    private void initTitle() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.img_product_details_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        tvTitle.setText("店铺装修");
        TextView tvpreLook = (TextView) findViewById(R.id.tv_prelook);
        tvpreLook.setVisibility(View.VISIBLE);
        tvpreLook.setTextColor(getResources().getColor(R.color.white));
        tvpreLook.setOnClickListener(this);

        findViewById(R.id.rl_title_root).setBackgroundColor(Color.BLACK);
        findViewById(R.id.line).setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_prelook:
                Intent intent = new Intent(DecorationActivity.this, H5ShowActivity.class);
                intent.putExtra("fromShop", true);
                // The preview URL carries the store_id read from preferences in onCreate. If no
                // store_id was saved, it ends with an empty value.
                intent.putExtra("url", "https://api.shop.example/Index/indexForApp?store_id=" + store_id);
                intent.putExtra("title", "店铺预览");
                startActivity(intent);
                break;
        }
    }

    /**
     * Cached shop data. It stays null when there is no cache file or the file cannot be read, and
     * initData then falls back to the intent image or to no arguments.
     */
    private ShopFirstInfo shopFirstInfo;

    private void readLocalData() {
        File file;
        try {
            file = new File(getCacheDir().getPath() + "shop.txt");
            // A missing or empty file is skipped without opening a stream. Any failure while
            // reading, such as a corrupt stream or a failed cast, is caught below and leaves
            // shopFirstInfo null.
            if (file.exists() && file.length() > 0) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                try {
                    shopFirstInfo = (ShopFirstInfo) ois.readObject();
                } finally {
                    ois.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when shop data is loaded, overwriting the cache file that readLocalData restores
     * on the next onCreate.
     */
    public void saveToLocal() {
        if (shopFirstInfo != null) {
            try {
                File file = new File(getCacheDir().getPath() + "shop.txt");
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
                oos.writeObject(shopFirstInfo);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
}
