/*
 * Hosts a WebView that loads the "url" extra and shows the "title" extra in the title bar.
 * initData sets the title and then calls applyTheme, which configures the WebView settings,
 * installs a client and starts the load. The client hides the progress bar when a page finishes
 * and hands non-http links to an ACTION_VIEW intent. It also refreshes the user once when a URL
 * containing the payment-success path is reached.
 */
package com.jalrodex.kdz.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.ui.custom.bar.AppTitleBar;

/**
 * 显示网页视图，用来显示隐私政策、使用条款等页面。
 * 标题和地址由 extras 中的 "title" 和 "url" 传入。
 */
public class ActWeb extends BaseActivity {

    @BindView(R.id.title_bar)
    AppTitleBar titleBar;
    @BindView(R.id.wv_content)
    WebView mWebView;
    @BindView(R.id.pb_wv)
    ProgressBar mProgressBar;

    /**
     * The settings enable JavaScript and DOM storage, turn off saved passwords, saved form data
     * and zoom, and set UTF-8 as the default encoding. They are applied before the client is
     * installed and the URL is loaded.
     */
    private void applyTheme() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
            // Starts at 0 and is set to 1 on the first payment-success match, so the user refresh
            // runs at most once for this client.
            int payHandled = 0;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The null check keeps a finished load from failing after the view fields were
                // cleared.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme that does not start with "http" is offered to other apps. A failure
                // to start one is ignored, and true is returned either way.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                // 支付成功后的返回页面
                if (url.contains(Api.baseUrl + "/pay/successPay") && view != null && payHandled == 0) {
                    // Later success-page URLs fail this check and go to the else branch, where
                    // they are loaded like any other link.
                    payHandled = 1;
                    AccountKit.refreshUser((Activity) ActWeb.this);
                } else {
                    view.loadUrl(url);
                }
                return false;
            }
        });
        // The extras are read again here, so "url" must be present in the same bundle that
        // supplied the title.
        mWebView.loadUrl(getExtras().getString("url"));
    }

    @Override
    protected void initData(Bundle saveInstance) {
        super.initData(saveInstance);
        Bundle extras = getExtras();
        String title = extras.getString("title");
        titleBar.setTitle(title);
        applyTheme();
    }

    @Override
    protected void initAndLoad(Bundle saveInstance) {
        super.initAndLoad(saveInstance);
        setColors(new int[]{getResources().getColor(R.color.app_major_color)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_web;
    }
}
