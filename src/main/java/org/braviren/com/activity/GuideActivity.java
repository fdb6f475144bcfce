package org.braviren.com.activity;

import android.view.View;

import org.braviren.com.R;

/** The first-run page: its button marks the guide as seen and goes on to MainActivity. */
public class GuideActivity extends TBaseActivity {

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_guide);
        findViewById(R.id.activity_guide_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareUtil.saveIsFirst("1");
                startNextActivity(MainActivity.class);
                finish();
            }
        });
    }
}
