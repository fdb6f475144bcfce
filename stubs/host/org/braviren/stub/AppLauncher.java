/*
 * Starts the app under Robolectric (the host that stands in for a device) against the stand-in
 * server, and prints what the screen shows. Not a test: run it with
 *   mvn -o -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch=Screen] [-Dextra.KEY=VALUE] [-Dclick=TEXT]
 * -Dlaunch names an activity of org.braviren.com.activity (default SplashActivity, the launcher);
 * -Dextra.KEY=VALUE puts an extra (a whole number as an int, else a String); -Dclick taps the
 * view that shows TEXT. Any screen but the start one is opened after agreeing on the start screen.
 */
package org.braviren.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.braviren.com.R;
import org.braviren.com.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("server: " + StubServer.start());
        Class<?> screen = Class.forName("org.braviren.com.activity." + System.getProperty("launch", "SplashActivity"));
        if (screen != SplashActivity.class) {
            // Every other screen lies behind the start screen's consent: give it as a user would.
            Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.agree).performClick();
            settle();
            ShadowDialog.reset();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = e.getKey().toString();
            if (key.startsWith("extra.")) {
                String value = e.getValue().toString();
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(key.substring(6), Integer.parseInt(value));
                } else {
                    intent.putExtra(key.substring(6), value);
                }
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        settle();
        String click = System.getProperty("click");
        if (click != null) {
            View target = find(topWindow(activity), click);
            System.out.println(target == null ? "nothing shows \"" + click + "\"" : "click: " + click);
            if (target != null) {
                target.performClick();
                settle();
            }
        }
        System.out.println("screen: " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction())
                    + (next.getExtras() != null ? " " + next.getExtras() : ""));
        }
    }

    /** Lets replies come in and delayed jumps run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    private static View topWindow(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
