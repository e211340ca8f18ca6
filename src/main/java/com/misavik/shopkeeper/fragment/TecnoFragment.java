/*
 * Shows skill content in a WebView with a horizontal progress bar, and lets the hosting
 * CollegeActivity's back handling return to the start page. initData loads the start URL with
 * caching turned off, keeps link clicks inside the WebView and installs a chrome client that
 * drives the progress bar. Following any link records the start URL in preUrl; onBackPressed then
 * reloads the start page and reports that it consumed the back press, clearing preUrl so the next
 * press is left to the activity.
 */
package com.misavik.shopkeeper.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.activity.CollegeActivity;

public class TecnoFragment extends Fragment implements CollegeActivity.OnBackPressedListener {

    private WebView wv_skill;
    private ProgressBar progressbar_hori_webview;
    private static final int FROM_JS = 1;
    /**
     * null until a link is followed, then equal to url_load until a back press resets it.
     */
    private String preUrl;
    private String url_load = "https://api.shop.example/rrzg/portalapi/rrzg/portal/college/skill/"+
                            "/findskilltitle";

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {
        View v = pInflater.inflate(R.layout.fragment_tecno, pContainer, false);
        wv_skill = (WebView) v.findViewById(R.id.wv_skill);
        progressbar_hori_webview = (ProgressBar) v.findViewById(R.id.progressbar_hori_webview);
        progressbar_hori_webview.setProgress(0);
        initData();
        return v;
    }

    private void initData() {
        wv_skill.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_skill.loadUrl(url_load);

        wv_skill.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // The start URL is recorded whatever page the link was on, so a single back press
                // returns to the start page from any depth.
                preUrl = url_load;
                return true;
            }
        });
        //设置webview的WebChromeClient加载进度
        wv_skill.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    public boolean onBackPressed() {
        // equals is called on url_load, so a null preUrl just yields false and the activity
        // handles back itself.
        if(url_load.equals(preUrl)){
            wv_skill.loadUrl(url_load);
            preUrl = null;
            return true;
        }
        return false;
    }

    private class MyWebChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 hides the bar; any lower value shows it again if hidden and sets its progress,
            // so each new page load brings the bar back.
            if(newProgress==100){
                progressbar_hori_webview.setVisibility(View.GONE);
            }else{
                if (progressbar_hori_webview.getVisibility()==View.GONE){
                    progressbar_hori_webview.setVisibility(View.VISIBLE);
                }
                //设置加载进度
                progressbar_hori_webview.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
