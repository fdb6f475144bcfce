/*
 * Inflates the title bar layout into this view and makes the back view finish the hosting
 * Activity. Callers set the text through setTitleTv and reach the right-hand ImageView through
 * getRightImg to set its picture or click handler.
 */
package org.braviren.com.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.braviren.com.R;

/** The screens' title bar: a back button that closes the screen, the title, and an optional right icon. */
public class TitleView extends RelativeLayout {
    private final TextView titleTv;
    private final ImageView rightImg;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        titleTv = findViewById(R.id.title_view_title_tv);
        rightImg = findViewById(R.id.title_view_right_img);
        findViewById(R.id.title_view_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the view's context is an Activity; with any other context the
                // back click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    public ImageView getRightImg() {
        return rightImg;
    }
}
