/*
 * Checks the app's entry screens and navigation: the splash consent panel and its policy links,
 * the guide, the about page, the main menu's login gate and the login form's checks. Screens are
 * built directly with Robolectric, and the next screen is read from the started intent, so no
 * target screen actually runs. Consent and first-start state go through a ShareUtil over the app's
 * preferences, which tests either read after a tap or preset before building the splash screen.
 */
package org.braviren.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import org.braviren.com.AppTestSupport;
import org.braviren.com.R;
import org.braviren.com.utils.ShareUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.yuwei.com.cn.utils.SharePreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Reads and writes the same stored flags the screens use: consent, first start, login and user
     * id.
     */
    private ShareUtil prefs;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        prefs = new ShareUtil(new SharePreferenceUtil(RuntimeEnvironment.getApplication()));
    }

    /**
     * Pops the next started intent and returns its target class, or null when nothing was started;
     * because it pops, each call sees the following start.
     */
    private static Class<?> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    /** Taps the link spans of a text in order and returns the pages they open. */
    private static String[] links(Activity screen, int textId) {
        // The cast to Spanned is needed to reach the ClickableSpan links inside the text.
        Spanned text = (Spanned) ((TextView) screen.findViewById(textId)).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] urls = new String[spans.length];
        for (int i = 0; i < spans.length; i++) {
            // Each click must start one screen; its intent is popped at once so that the next
            // span's start is the one read next.
            spans[i].onClick(null);
            // Each entry is the link's visible text, a space, then the webUrl extra of the screen
            // it started.
            urls[i] = text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i]))
                    + " " + shadowOf(screen).getNextStartedActivity().getStringExtra("webUrl");
        }
        return urls;
    }

    @Test
    public void firstStartAsksForConsentThenShowsTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored consent, the agreement panel is visible on the first run.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.agree_root).getVisibility());
        String[] urls = links(splash, R.id.agreement_content);
        assertEquals("用户服务协议 http://policy.example/agreement.html", urls[0]);
        assertEquals("隐私保护政策 http://policy.example/private_policy.html", urls[1]);

        // Agreeing stores consent and initialises the image loader; the next screen starts after a
        // delay, so the looper is advanced by one second before reading it.
        splash.findViewById(R.id.agree).performClick();
        assertTrue(prefs.getUserAgree());
        assertTrue(ImageLoader.getInstance().isInited());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GuideActivity.class, next(splash));
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.activity_guide_start_btn).performClick();
        // The guide stores first start as "1" and then hands on to the main screen.
        assertEquals("1", prefs.getisFirst());
        assertEquals(MainActivity.class, next(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartsGoStraightOn() {
        // With consent and first start both stored, the panel stays hidden and the delayed start
        // goes straight to the main screen.
        prefs.saveUserAgree(true);
        prefs.saveIsFirst("1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.agree_root).getVisibility());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class, next(splash));
    }

    @Test
    public void disagreeClosesEveryScreenAndStoresNothing() {
        // A second screen is opened below the splash to show that disagreeing finishes other open
        // screens too.
        Activity below = Robolectric.buildActivity(AboutCompanyActivity.class).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.disagree).performClick();
        assertTrue(below.isFinishing());
        assertTrue(splash.isFinishing());
        assertFalse(prefs.getUserAgree());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicies() {
        AboutCompanyActivity about = Robolectric.buildActivity(AboutCompanyActivity.class).setup().get();
        // The about page's policy links point at a different host from the splash screen's links.
        assertEquals("青浦职训 v1.0", ((TextView) about.findViewById(R.id.act_about_company_version_tv)).getText().toString());
        String[] urls = links(about, R.id.agree_text);
        assertEquals("用户服务协议 http://agreements.example/agreement.html", urls[0]);
        assertEquals("隐私保护政策 http://agreements.example/private_policy.html", urls[1]);

        // The page screen is built with the same webUrl extra a link sends, and its web view must
        // load exactly that address.
        Intent page = new Intent(about, H5Activity.class).putExtra("webUrl", "http://agreements.example/agreement.html");
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        assertEquals("http://agreements.example/agreement.html",
                shadowOf((WebView) h5.findViewById(R.id.activity_h5_webview)).getLastLoadedUrl());
    }

    @Test
    public void mainOpensEachScreenAndAsksForLoginFirst() {
        // Before login, the nickname button leads to the login screen, while about and
        // announcements open without one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_about_btn).performClick();
        assertEquals(AboutCompanyActivity.class, next(main));
        main.findViewById(R.id.activity_main_announcement_btn).performClick();
        assertEquals(AnnouncementActivity.class, next(main));
        main.findViewById(R.id.activity_main_nick_btn).performClick();
        assertEquals(LoginActivity.class, next(main));

        // After AppTestSupport.login the stored user id is 1001, and the same buttons now open the
        // nickname and address screens.
        AppTestSupport.login();
        assertEquals(1001, prefs.getUserId());
        assertTrue(prefs.getIsLogin());
        main.findViewById(R.id.activity_main_nick_btn).performClick();
        assertEquals(UpdateNickActivity.class, next(main));
        main.findViewById(R.id.activity_main_address_btn).performClick();
        assertEquals(EditAddressActivity.class, next(main));
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersRefusal() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View submit = login.findViewById(R.id.activity_login_submit_btn);
        // Empty fields are refused on the device in order, username first and then password, each
        // with its own toast.
        submit.performClick();
        AppTestSupport.waitFor(() -> true);
        assertEquals(login.getString(R.string.must_login_username), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.activity_login_username_et)).setText("test");
        submit.performClick();
        AppTestSupport.waitFor(() -> true);
        assertEquals(login.getString(R.string.must_login_password), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText("wrong");
        submit.performClick();
        // A wrong password reaches the server; the test waits for the refusal toast, and the
        // screen stays open with no login stored.
        AppTestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(prefs.getIsLogin());
    }
}
