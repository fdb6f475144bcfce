package org.braviren.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that starts with images off and network images blocked; its screen turns them on once the page is in. */
public class HWebView extends WebView {

    public HWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setLoadsImagesAutomatically(false);
        getSettings().setBlockNetworkImage(true);
    }
}
