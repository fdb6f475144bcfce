/*
 * Submits nicknames on the nickname screen against the stub server as logged-in user 1001, then
 * checks the toast, whether the screen closes, the nickname the server stored and the local
 * preference.
 */
package org.braviren.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.braviren.com.AppTestSupport;
import org.braviren.com.R;
import org.braviren.stub.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.yuwei.com.cn.utils.SharePreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class UpdateNickTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.login();
    }

    private UpdateNickActivity submit(String nick) {
        UpdateNickActivity screen = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.nick_layout_user_nick_et)).setText(nick);
        // Toasts are cleared before the tap, so the wait below ends on this submit's reply and not
        // on an earlier toast.
        ShadowToast.reset();
        screen.findViewById(R.id.nick_layout_submit_btn).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return screen;
    }

    @Test
    public void newNicknameIsSavedOnTheServerAndLocally() {
        UpdateNickActivity screen = submit("小明");
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The server keeps the new nickname for user 1001, and the local copy is stored under
        // userNickName.
        assertEquals("小明", StubServer.nickName(1001));
        assertEquals("小明", new SharePreferenceUtil(RuntimeEnvironment.getApplication()).getData("userNickName", ""));
    }

    @Test
    public void refusedNicknameKeepsTheScreenOpen() {
        // A nickname of only spaces is refused; the preference, read with an empty default, stays
        // unset.
        UpdateNickActivity screen = submit("  ");
        assertEquals("昵称修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", new SharePreferenceUtil(RuntimeEnvironment.getApplication()).getData("userNickName", ""));
    }
}
