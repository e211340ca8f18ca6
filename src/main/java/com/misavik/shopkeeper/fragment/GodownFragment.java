/*
 * Shows a tab strip over a ViewPager, titled "货仓", whose tabs come from a category list fetched by
 * a POST request. onViewCreated sets up the title bar and looks up the tab strip and pager.
 * onActivityCreated then sends the request, so the views are in place before the response callback
 * fills them. On status 1, two entries are put in front of the returned categories and the list
 * backs a PageAdapter: position 0 shows an action fragment, and every later position shows a goods
 * fragment given that tab's category id.
 */
package com.misavik.shopkeeper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.SearchActivity;
import com.misavik.shopkeeper.utils.Dip2PxUtils;
import com.misavik.shopkeeper.utils.Json_U;
import com.misavik.shopkeeper.utils.SPUtils;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.vo.CateBean;
import com.misavik.shopkeeper.vo.RequestStore;
import com.misavik.shopkeeper.widget.PagerSlidingTabStrip;
import com.misavik.shopkeeper.widget.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GodownFragment extends BaseFragment {
    private ViewPager mPages;
    private PagerSlidingTabStrip mSlindingTab;
    private ProgressDialog progressDialog;
    public static final String TAG = "GodownFragment";
    /**
     * Page selected once the adapter is attached; nothing shown here changes it from 0, so the
     * first tab opens.
     */
    private int mCurrentPage = 0;
    /**
     * Captured in onAttach and used as the Context for preferences, toasts and the search intent.
     */
    private Activity mActivity;

    /**
     * Implemented by the goods fragment, which receives its tab's category id through onclick.
     */
    public interface OnTabClickListener {
        void onclick(String cate_id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_godown, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitlebar(view);
        initViews(view);
    }

    private void initTitlebar(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        //标题显示
        tv_title.setText("货仓");
        View ll_back = view.findViewById(R.id.ll_back);
        // The back control is hidden, and the share slot is reused as a search button that opens
        // SearchActivity.
        ll_back.setVisibility(View.INVISIBLE);
        ImageView iv_share = (ImageView) view.findViewById(R.id.iv_title_share);
        iv_share.setImageResource(R.drawable.img_title_search);
        View ll_share = view.findViewById(R.id.ll_share);

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(mActivity, SearchActivity.class);
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mPages and mSlindingTab are already set when the callback
        // uses them.
        initDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        mSlindingTab = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tab);
        mPages = (ViewPager) view.findViewById(R.id.vp_pages);

        // Converts 15 sp to pixels for this device's density.
        mSlindingTab.setTextSize(Dip2PxUtils.sp2px(mActivity, 15));
        mSlindingTab.setTextColor(getResources().getColor(R.color.mine_text_color));
    }

    private void initDisplay() {

        getCateListData();
    }

    private void getCateListData() {

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        //Header

        params.addHeader("Content-Type", "application/json");
        /**
         * body设置参数 最终服务器收到的值是一个json
         * */
        RequestStore store = new RequestStore();
        // Both ids are read from shared preferences, defaulting to an empty string, and serialized
        // into the JSON request body.
        store.setUser_id(SPUtils.getString(mActivity, "user_id", ""));
        store.setStore_id(SPUtils.getString(mActivity, "store_id", ""));
        String jsonStr = Json_U.toJson(store);
        StringEntity entity = null;
        try {
            // Encodes the JSON as UTF-8 to match the Content-Type header set above.
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(entity);

        http.send(HttpRequest.HttpMethod.POST,
                "https://api.store.example/FInterface/Index/shopList1", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result.toString();
                        Log.e(TAG, jsonStr);
                        // Defaults for a response that cannot be parsed: if parsing throws before
                        // status is read, status stays -1 and the error branch toasts msg, which
                        // may be empty.
                        int status = -1;
                        String msg = "";
                        try {
                            JSONObject object = new JSONObject(jsonStr);
                            status = object.getInt("status");//返回状态
                            msg = object.getString("msg");//返回信息
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                        if (status != 1) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        } else {

                            // Parses the same response text a second time, now into CateBean; its
                            // data list is then changed in place.
                            CateBean storeIndexBean = Json_U.fromJson(jsonStr, CateBean.class);
                            List<CateBean.Catogory> listtemp = storeIndexBean.data;

                            CateBean cateBeanTemp1 = new CateBean();
                            // Catogory is an inner class, so creating one needs an enclosing
                            // CateBean instance, even a throwaway one.
                            CateBean.Catogory catogory1 = cateBeanTemp1.new Catogory();
                            catogory1.cate_name="活动";
                            catogory1.cate_id = "0";

                            CateBean cateBeanTemp2 = new CateBean();
                            CateBean.Catogory catogory2 = cateBeanTemp2.new Catogory();
                            catogory2.cate_name="全部";
                            catogory2.cate_id = "0";
                            // For a server list [A, B], the list becomes [活动, 全部, A, B], giving
                            // four tabs; both added entries carry cate_id "0".
                            listtemp.add(0, catogory1);
                            listtemp.add(1, catogory2);
                            mPages.setAdapter(new PageAdapter(getFragmentManager(), listtemp));

                            // ViewPager raises any limit below 1 to 1, so neighbouring pages are
                            // still created.
                            mPages.setOffscreenPageLimit(0);
                            // Binds the strip after the adapter is set, so it can read tab titles
                            // from getPageTitle.
                            mSlindingTab.setViewPager(mPages);
                            mPages.setCurrentItem(mCurrentPage);

                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Shows a network error message whenever the request fails.
                        ToastUtils.showToast("网络错误,请检查您的网络");
                    }
                });


    }

    /**
     * Maps each pager position to a fragment and uses each category name as the tab title.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        GoDownActionFragment goDownActionFragment;
        GoDownGoodsFragment goDownGoodsFragment;
        List<CateBean.Catogory> listtemp;

        public PageAdapter(FragmentManager fm, List<CateBean.Catogory> listtemp) {
            super(fm);
            this.listtemp = listtemp;
        }

        @Override
        public int getCount() {
            return listtemp.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return listtemp.get(position).cate_name;
        }

        @Override
        public Fragment getItem(int i) {
            BaseFragment fragment = null;
            // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
            // that position yet.
            switch (i) {
                case 0:  //活动
                    // Position 0 reuses the cached action fragment if one was made earlier.
                    if (goDownActionFragment != null) {
                        fragment = goDownActionFragment;
                        break;
                    }
                    goDownActionFragment = new GoDownActionFragment();
                    fragment = goDownActionFragment;
                    break;
                default:
                    // Every other position gets a new goods fragment, overwriting this field. The
                    // category id is handed over right after construction, before the fragment is
                    // attached; for example, position 1 ("全部") passes "0".
                    goDownGoodsFragment = new GoDownGoodsFragment();
                    OnTabClickListener onTabClickListener = goDownGoodsFragment;
                    onTabClickListener.onclick(listtemp.get(i).cate_id);
                    fragment = goDownGoodsFragment;
                    break;
            }
            return fragment;
        }
    }

    @Override
    public String getFragmentName() {
        // Returns TAG as this fragment's name.
        return TAG;
    }
}
