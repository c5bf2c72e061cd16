/*
 * Opens an ad's landing page in a WebView with JavaScript and DOM storage turned on. It closes at
 * once when the ad, its ctabanner or both URLs are missing. Back first steps through the page
 * history and leaves only when there is none.
 */
package com.valtevex.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtevex.adsdk.R;
import com.valtevex.sdk.bean.AdResoucesBean;

/**
 * The web page of an ad (extra "data"): its install URL when that is a page, its tracking URL
 * when the install URL is an apk or missing.
 */
public class WebGameActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_game);
        findViewById(R.id.back).setOnClickListener(this);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        AdResoucesBean bean = (AdResoucesBean) getIntent().getSerializableExtra("data");
        if (bean == null || bean.getCtabanner() == null) {
            finish();
            return;
        }
        String url = bean.getCtabanner().getInstallURL();
        // An install URL containing ".apk" anywhere, such as a download link, is not loaded as a
        // page; the tracking URL is used instead, and if that is empty too, the activity closes.
        if (TextUtils.isEmpty(url) || url.contains(".apk")) {
            url = bean.getCtabanner().getTrackingURL();
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView together with the activity so it does not keep loading after the
        // screen is gone.
        webView.destroy();
        super.onDestroy();
    }
}
