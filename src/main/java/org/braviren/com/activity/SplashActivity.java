/*
 * Decides at startup whether the user must first accept the agreement panel. When the stored
 * consent flag is set it waits one second and moves on; otherwise it shows the panel and moves on
 * only after the agree button is pressed. The next screen depends on the first-launch value read
 * in initData, which is captured before any delayed jump runs. The agreement text is a formatted
 * string resource with two colored, clickable ranges that each open H5Activity with a page
 * address, while the disagree button calls AppManager.AppExit and finishes.
 */
package org.braviren.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.braviren.com.R;
import org.braviren.com.SghApplication;
import org.braviren.com.utils.AppManager;

/**
 * @ClassName: SplashActivity
 * @Desc: 欢迎页面
 */
public class SplashActivity extends TBaseActivity {

    /**
     * The activity is constructed on the main thread, so this Handler posts the delayed jump to
     * the main looper.
     */
    private Handler mHandler = new Handler();
    /**
     * First-launch marker copied from shared storage in initData. Only the exact string "1" leads
     * to MainActivity; any other value, including the empty default, leads to GuideActivity.
     */
    private String isFrist = "";

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initData() {
        super.initData();
        isFrist = mShareUtil.getisFirst();
        // With consent already stored the panel stays hidden, and initThirdParty is not called
        // from this branch.
        if (mShareUtil.getUserAgree()) {
            delayJumpNextPage();
        } else {
            initAgree();
        }
    }

    private void delayJumpNextPage() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Class<?> Jclass;
                // Putting the constant first means a null marker takes the GuideActivity path
                // instead of throwing.
                if ("1".equals(isFrist)) {
                    Jclass = MainActivity.class;
                } else {
                    Jclass = GuideActivity.class;
                }
                startNextActivity(Jclass);
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                SplashActivity.this.finish();
            }
        }, 1000);
    }

    private void initAgree() {

        RelativeLayout root = findViewById(R.id.agree_root);
        root.setVisibility(View.VISIBLE);
        TextView contentView = findViewById(R.id.agreement_content);
        String appName = getString(R.string.app_name);
        String user_agree_text_start = getString(R.string.user_agree_text_start);
        // The app name fills the format placeholder, so the final length, and with it the span
        // offsets below, depends on both the resource text and the name.
        user_agree_text_start = String.format(user_agree_text_start, appName);
        SpannableStringBuilder ssb = new SpannableStringBuilder(user_agree_text_start);
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        NoLineClickSpan agreementLinkSpan = new NoLineClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i("SplashActivity", "点击了用户协议");

                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "http://policy.example/agreement.html");
                startNextActivity(bundle, H5Activity.class);
            }
        };
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        NoLineClickSpan privacyLinkSpan = new NoLineClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.i("SplashActivity", "点击了隐私协议");
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "http://policy.example/private_policy.html");
                startNextActivity(bundle, H5Activity.class);

            }
        };
        // Spans are placed by distance from the end of the formatted text. For a length of 50, the
        // first range covers indices 34 to 39 and the second 41 to 46: six characters each, one
        // character between them and three after. Changing the tail of the string resource
        // requires changing these offsets.
        ssb.setSpan(agreementColorSpan, user_agree_text_start.length() - 16, user_agree_text_start.length() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyColorSpan, user_agree_text_start.length() - 9, user_agree_text_start.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each click span uses the same range as its color span, so the colored text is exactly
        // the tappable text.
        ssb.setSpan(agreementLinkSpan, user_agree_text_start.length() - 16, user_agree_text_start.length() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacyLinkSpan, user_agree_text_start.length() - 9, user_agree_text_start.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(ssb);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and
        // neither link would respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView disagreeView = findViewById(R.id.disagree);
        TextView agreeView = findViewById(R.id.agree);
        // Declining stores nothing, so the panel appears again on the next launch.
        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().AppExit(SplashActivity.this);
                SplashActivity.this.finish();
            }
        });
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SplashActivity", "点击了同意按钮");
                root.setVisibility(View.GONE);
                // Consent is saved before third-party setup and the jump, so later launches take
                // the direct path in initData.
                mShareUtil.saveUserAgree(true);
                ((SghApplication) SplashActivity.this.getApplication()).initThirdParty();
                // Reuses the same one-second delayed jump as the already-agreed path.
                delayJumpNextPage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A jump still pending when the splash goes away (back pressed) is dropped.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Base for the two agreement links. Subclasses supply only onClick, while the drawing keeps
     * the paint's link color and drops the underline.
     */
    abstract static class NoLineClickSpan extends ClickableSpan {
        public NoLineClickSpan() {
        }

        @Override
        public abstract void onClick(@NonNull View view);

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ds.linkColor);
            // ClickableSpan underlines by default; turning that off leaves the links marked only
            // by color.
            ds.setUnderlineText(false);
        }
    }

}
