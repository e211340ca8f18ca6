/*
 * Base for pager screens where the user steps through pages with left and right arrow buttons,
 * opens a page via the background, and confirms. onCreateView creates the processing dialog,
 * restores a ShopFirstInfo from a serialized cache file and binds the views. onActivityCreated
 * then runs the subclass hooks initUI, initList and finally initConfirmSelected, and every page
 * selection is passed on to onViewPagerPageChanged. saveToLocal writes shopFirstInfo back to the
 * same file, so the next readLocalData picks up changes that subclasses made to it.
 */
package com.misavik.shopkeeper.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.DecorationActivity;
import com.misavik.shopkeeper.adapter.CoverAdapter;
import com.misavik.shopkeeper.utils.AlertDialogUtils;
import com.misavik.shopkeeper.vo.ShopFirstInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCoverFragment extends BaseNetFragment implements View.OnClickListener {

    protected View view;
    protected List<View> list = new ArrayList<View>();
    protected ViewPager viewPager;
    protected RelativeLayout iv_right, iv_left;
    protected ImageView iv_bg, cover_bg;
    protected TextView tv_confirm;
    protected AlertDialogUtils progressDialog;
    protected ShopFirstInfo shopFirstInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a DecorationActivity.
        progressDialog = new AlertDialogUtils((DecorationActivity) getActivity(), "处理中...");
        view = View.inflate(getActivity(), R.layout.fragment_cover, null);
        // This override replaces BaseNetFragment.onCreateView, so getFragmentView and initTitle
        // are not called here. readLocalData runs first, so shopFirstInfo is already restored, or
        // still null, before any subclass hook runs.
        readLocalData();
        initView();
        return view;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        iv_right = (RelativeLayout) view.findViewById(R.id.iv_right);
        iv_left = (RelativeLayout) view.findViewById(R.id.iv_left);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        cover_bg = (ImageView) view.findViewById(R.id.cover_bg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before super, and BaseNetFragment.onActivityCreated then calls
        // initNetAndData, so the pager is built before network setup starts.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    protected void initData() {
        initUI();
        initList();
        // The adapter receives this same list instance, so initList must fill it before this line.
        viewPager.setAdapter(new CoverAdapter(list));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Hide the left/right arrows at the first/last page
                if (position > 0 && iv_left.getVisibility() == View.INVISIBLE) {
                    iv_left.setVisibility(View.VISIBLE);
                }
                if (position == 0 && iv_left.getVisibility() == View.VISIBLE) {
                    iv_left.setVisibility(View.INVISIBLE);
                }
                // Example with three pages: selecting 0 hides left and shows right, 1 shows both,
                // and 2 shows left and hides right; with one page both arrows end up hidden. Each
                // check also tests the current visibility, so a view is changed only when its
                // state differs.
                if (position < list.size() - 1 && iv_right.getVisibility() == View.INVISIBLE) {
                    iv_right.setVisibility(View.VISIBLE);
                }
                if (position == list.size() - 1 && iv_right.getVisibility() == View.VISIBLE) {
                    iv_right.setVisibility(View.INVISIBLE);
                }

                onViewPagerPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        iv_right.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_bg.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        initConfirmSelected();

    }

    public abstract void initConfirmSelected();

    public abstract void initList();

    public abstract void confirm();

    public abstract void initUI();

    public abstract void jumpTo();

    public abstract void onViewPagerPageChanged(int index);

    @Override
    public String getFragmentName() {
        return "";
    }

    @Override
    public void onClick(View view) {
        int item = viewPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.iv_right:
                // ViewPager clamps the target to the valid range, so an arrow press on the first
                // or last page leaves the pager where it is.
                viewPager.setCurrentItem(item + 1, true);
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            case R.id.iv_left:
                viewPager.setCurrentItem(item - 1, true);
                break;
            case R.id.iv_bg:
                jumpTo();
                break;
        }
    }

    private void readLocalData() {
        ObjectInputStream ois;
        try {
            File file = new File(getActivity().getCacheDir().getPath() + "shop.txt");
            // An absent or empty file is skipped; any failure while opening, deserializing or
            // casting is caught and only logged, which leaves shopFirstInfo null.
            if (file.exists() && file.length() > 0) {
                ois = new ObjectInputStream(new FileInputStream(file));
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

    public void saveToLocal() {
        ObjectOutputStream oos;
        if (shopFirstInfo != null) {
            try {
                // Uses the same path string as readLocalData and replaces the file's contents;
                // when shopFirstInfo is null nothing is written and any earlier file stays.
                File file = new File(getActivity().getCacheDir().getPath() + "shop.txt");
                oos = new ObjectOutputStream(new FileOutputStream(file));
                oos.writeObject(shopFirstInfo);
                oos.flush();
                oos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
