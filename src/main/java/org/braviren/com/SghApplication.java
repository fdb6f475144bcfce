package org.braviren.com;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.braviren.com.utils.AppManager;
import org.braviren.com.utils.ShareUtil;
import org.yuwei.com.cn.utils.SharePreferenceUtil;

/**
 * The app's Application: keeps AppManager's list of open activities and sets up the third-party
 * libraries (the image loader) once the user has agreed to the terms.
 */
public class SghApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getAppManager().removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        if (new ShareUtil(new SharePreferenceUtil(this)).getUserAgree()) {
            initThirdParty();
        }
    }

    /** Sets up the image loader; called on the agree click and at start once consent is stored. */
    public void initThirdParty() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }
}
