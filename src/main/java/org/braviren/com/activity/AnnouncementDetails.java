/*
 * Shows one announcement passed in the intent: title, publish time and HTML body in an HWebView.
 * It can optionally offer a share button. setRootView reads the extras, fills the views and starts
 * loading the body; without an announcement it finishes. initData sets up the share button from
 * the "source" extra, sets the title, and installs the WebView clients. The page client shows a
 * progress dialog while a page loads and turns image loading back on when it ends. The chrome
 * client unblocks network images once progress hits 100.
 */
package org.braviren.com.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import org.braviren.com.HttpUrlConstant;
import org.braviren.com.R;
import org.braviren.com.model.AnnounAndRecruit;
import org.braviren.com.share.ShareActivity;
import org.braviren.com.utils.StringUtils;
import org.braviren.com.view.HWebView;
import org.braviren.com.view.TitleView;
import org.yuwei.com.cn.UiHelp;

public class AnnouncementDetails extends TBaseActivity {
    @Bind(R.id.tv_announcement_title)
    TextView tvAnnouncementTitle;
    @Bind(R.id.title_view)
    TitleView titleView;
    @Bind(R.id.tv_announcement_source)
    TextView tvAnnouncementSource;
    @Bind(R.id.tv_announcement_content)
    HWebView mWebView;
    /**
     * Set true in initWebView and cleared by onProgressChanged the first time progress reaches
     * 100, so network images are unblocked only once.
     */
    private boolean blockLoadingNetworkImage = false;
    private  AnnounAndRecruit announAndRecruit = null;
    /**
     * 0 hides the share icon; any other value shows it and enables sharing.
     */
    private int source = 0;
    private String  title = "";

    @Override
    public void setRootView() {

        super.setRootView();
        setContentView(R.layout.activity_announcement_details);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            announAndRecruit = (AnnounAndRecruit) bundle.getSerializable("announAndRecruit");
            // Defaults to 0 when the extra is absent, as when opened from AnnouncementActivity.
            source  = bundle.getInt("source",0);
            title =  bundle.getString("title");
            if (announAndRecruit != null) {
                tvAnnouncementTitle.setText(announAndRecruit.getTitle());
                tvAnnouncementSource.setText(announAndRecruit.getPublishTime());
                // The body is passed through StringUtils.getNewContent and loaded as HTML with no
                // base URL, so relative links have no origin to resolve against.
                mWebView.loadDataWithBaseURL(null, StringUtils.getNewContent(announAndRecruit.getContent()), "text/html", "utf-8", null);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        if (source == 0){
            titleView.getRightImg().setVisibility(View.GONE);
        }else {
            titleView.getRightImg().setVisibility(View.VISIBLE);
            titleView.getRightImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The share link is RECTUIT_SHARE with the announcement id appended, and the
                    // same string is sent as both link and content, with type 1.
                    String content = HttpUrlConstant.RECTUIT_SHARE+announAndRecruit.getId();
                    bundle.putString("link",content);
                    bundle.putString("title",announAndRecruit.getTitle());
                    bundle.putString("content",content);
                    bundle.putString("id",String.valueOf(announAndRecruit.getId()));
                    bundle.putInt("type",1);
                    startNextActivity(bundle, ShareActivity.class);
                }
            });
        }
        titleView.setTitleTv(title);
        initWebView();
    }


    private void initWebView() {
        /*设置成竖屏*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // LAYER_TYPE_NONE means the WebView uses no offscreen layer for drawing.
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        blockLoadingNetworkImage = true;
        mWebView.setWebViewClient(new HWebViewClient());
        mWebView.setWebChromeClient(new HWebViewChromeClient());
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    class HWebViewClient extends WebViewClient {
        long millis;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Every navigation is loaded in this same WebView, and returning true tells the WebView
         * the URL has been handled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            millis = System.currentTimeMillis();
            mWebView.setVisibility(View.VISIBLE);
            // Created on demand, because the dialog helper may not have been set up when the first
            // page starts.
            if (uihelp == null){
                uihelp = new UiHelp(AnnouncementDetails.this);
            }
            uihelp.buildProgressDialog("加载中");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            long currentTime = System.currentTimeMillis();
            long spaceTime = currentTime - millis;

            uihelp.cancleProgressDialog();
            // Turns automatic image loading back on after each finished page, if it had been
            // turned off.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Refuse pages whose certificate cannot be verified
            handler.cancel();
        }
    }

    class HWebViewChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Uses >= 100 and the flag together, so the block on network images is lifted only
            // once, on the first completed load.
            if (newProgress >= 100 && AnnouncementDetails.this.blockLoadingNetworkImage) {
                mWebView.getSettings().setBlockNetworkImage(false);//设置为打开，不要默认进主面时就加载
                AnnouncementDetails.this.blockLoadingNetworkImage = false;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also clears the disk cache. The dialog is dismissed so it is not left open
        // when the activity goes away.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearView();
        mWebView.destroy();
        uihelp.cancleProgressDialog();
    }
}
