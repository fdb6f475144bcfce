/*
 * Shows the app version and turns two fixed stretches near the end of the agreement text into
 * blue, clickable links that open H5Activity on a web page. setRootView inflates the layout and
 * binds versionTv, then initData fills the version label and calls initText. initText finds the
 * link ranges by counting back from the end of the text. It does not search for the words, so the
 * layout text must keep those stretches in place.
 */
package org.braviren.com.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import org.braviren.com.R;
import org.braviren.com.utils.DeviceUtils;

public class AboutCompanyActivity extends TBaseActivity {

    /**
     * Assigned by ButterKnife.bind in setRootView and null before it; initData relies on that
     * order.
     */
    @Bind(R.id.act_about_company_version_tv)
    TextView versionTv;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_about_company);
        // Binding must come after setContentView, because the views it looks up only exist once
        // the layout is inflated.
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        versionTv.setText("青浦职训 v"+ DeviceUtils.getAppVersion(this));

        initText();
    }

    private void initText(){
        TextView tvAgreement = findViewById(R.id.agree_text);
        String stringAgreement = tvAgreement.getText().toString();
        // The builder copies the view's CharSequence so any existing styling is kept; the plain
        // String is used only for its length.
        SpannableStringBuilder spannableStringAgreement = new SpannableStringBuilder(tvAgreement.getText());

        int color_3F88E9_s = getResources().getColor(R.color.blue);
        ForegroundColorSpan colorSpan_3F88E9_s = new ForegroundColorSpan(color_3F88E9_s);
        // Each span's onClick puts its page address under the key "webUrl" and opens H5Activity
        // with it.
        SplashActivity.NoLineClickSpan urlSpan_s = new SplashActivity.NoLineClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i("SplashActivity", "点击了用户协议");

                Bundle bundle = new Bundle();
                bundle.putString("webUrl","http://agreements.example/agreement.html");
                startNextActivity(bundle, H5Activity.class);

            }
        };

        int color_3F88E9_p = getResources().getColor(R.color.blue);
        ForegroundColorSpan colorSpan_3F88E9_p = new ForegroundColorSpan(color_3F88E9_p);
        SplashActivity.NoLineClickSpan urlSpan_p = new SplashActivity.NoLineClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i("SplashActivity", "点击了隐私协议");

                Bundle bundle = new Bundle();
                bundle.putString("webUrl","http://agreements.example/private_policy.html");
                startNextActivity(bundle, H5Activity.class);


            }
        };
        // Ranges are counted from the end: with a 20-character text, the first is [6,12) and the
        // second is [13,19), six characters each, and the final character stays plain. The text
        // must hold at least 14 characters, or the negative start makes setSpan throw
        // IndexOutOfBoundsException.
        spannableStringAgreement.setSpan(colorSpan_3F88E9_s, stringAgreement.length() - 14, stringAgreement.length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringAgreement.setSpan(colorSpan_3F88E9_p, stringAgreement.length() - 7, stringAgreement.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The click spans cover exactly the same ranges as the colour spans, so the coloured text
        // is also the part that responds to taps.
        spannableStringAgreement.setSpan(urlSpan_s, stringAgreement.length() - 14, stringAgreement.length() - 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringAgreement.setSpan(urlSpan_p, stringAgreement.length() - 7, stringAgreement.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableStringAgreement);
        // Without LinkMovementMethod, the TextView does not route taps to ClickableSpan.onClick
        // and the links do nothing.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Paints link text in the paint's link colour with no underline; subclasses supply only
     * onClick.
     */
    private static abstract class NoLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public abstract void onClick(@NonNull View widget);
    }

}
