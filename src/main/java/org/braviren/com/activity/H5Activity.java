/*
 * Sets the layout in setRootView, then in initData finds its WebView and loads the extra's
 * address; initData needs that layout already set.
 */
package org.braviren.com.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.braviren.com.R;

/** Shows the web page named by the "webUrl" extra. */
public class H5Activity extends TBaseActivity {

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_h5);
    }

    @Override
    public void initData() {
        super.initData();
        WebView webView = findViewById(R.id.activity_h5_webview);
        // A plain WebViewClient keeps link taps inside this WebView rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
