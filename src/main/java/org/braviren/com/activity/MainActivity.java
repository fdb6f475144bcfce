/*
 * Wires four buttons to their screens, with the nickname and address screens behind the login
 * check. In initData it posts an empty JSON body to the version check with request code 1. The
 * reply is parsed into VersionResponse, and if its first listed version is newer than this build's
 * versionName, an UpdateManager takes over. That manager is kept in a field so onActivityResult
 * can hand it the return from the unknown-sources settings screen.
 */
package org.braviren.com.activity;

import android.content.Intent;
import android.view.View;

import org.braviren.com.HttpUrlConstant;
import org.braviren.com.R;
import org.braviren.com.response.VersionResponse;
import org.braviren.com.utils.DeviceUtils;
import org.braviren.com.utils.UpdateManager;

/** The home screen: an entry for each screen, and the version check when it opens. */
public class MainActivity extends TBaseActivity implements View.OnClickListener {
    private UpdateManager updateManager;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_main);
        findViewById(R.id.activity_main_about_btn).setOnClickListener(this);
        findViewById(R.id.activity_main_announcement_btn).setOnClickListener(this);
        findViewById(R.id.activity_main_nick_btn).setOnClickListener(this);
        findViewById(R.id.activity_main_address_btn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        httpParams.putJsonParams("{}");
        webHttpconnection.jsonPostValueRemoveCache(HttpUrlConstant.VERSION_CHECK, httpParams, 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_main_about_btn) {
            startNextActivity(AboutCompanyActivity.class);
        } else if (id == R.id.activity_main_announcement_btn) {
            startNextActivity(AnnouncementActivity.class);
        } else if (checkIsLogin()) {
            // Any id that reaches here other than the nickname button opens EditAddressActivity.
            startNextActivity(id == R.id.activity_main_nick_btn ? UpdateNickActivity.class : EditAddressActivity.class);
        }
    }

    @Override
    public void requestJsonOnSucceed(String json, int reqCode) {
        super.requestJsonOnSucceed(json, reqCode);
        VersionResponse response = getTByJsonString(json, VersionResponse.class);
        // A missing level of the nested reply, or an empty list, ends quietly with no update
        // prompt.
        if (response == null || response.getInfo() == null || response.getInfo().getInfo() == null
                || response.getInfo().getInfo().isEmpty()) {
            return;
        }
        VersionResponse.Version version = response.getInfo().getInfo().get(0);
        // For example, a remote "1.2" against a local "1.1" creates the manager, while an equal or
        // older remote does nothing.
        if (isNewer(version.getVersion(), DeviceUtils.getAppVersion(this))) {
            updateManager = new UpdateManager(this, version.getApkUrl(), this);
            updateManager.checkUpdateInfo(response);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // updateManager is still null when no newer version was found, so the settings result is
        // ignored.
        if (requestCode == UpdateManager.GET_UNKNOWN_APP_SOURCES && updateManager != null) {
            updateManager.checkIsAndroidO();
        }
    }

    /** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
    private static boolean isNewer(String remote, String local) {
        if (remote == null) {
            return false;
        }
        // The dot is escaped because split takes a regular expression.
        String[] r = remote.split("\\.");
        String[] l = local.split("\\.");
        // A missing part counts as 0, so "2.0" against "2" is equal and returns false. A local ""
        // from DeviceUtils parses to 0, so a remote "1.0" counts as newer.
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? parse(r[i]) : 0;
            int b = i < l.length ? parse(l[i]) : 0;
            // The first differing part decides: for "1.10" against "1.9", part 0 gives 1 = 1 and
            // part 1 gives 10 > 9, so the result is true.
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            // A part that isn't a plain integer, such as "3-beta", counts as 0.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
