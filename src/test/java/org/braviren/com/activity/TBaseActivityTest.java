/*
 * Exercises the base screen class through a Probe subclass that logs each hook it receives. A
 * local HttpServer on a free port echoes the method and body of each request and answers 500 for
 * the /fail path, so replies can be checked as exact strings. Each test gets a fresh Probe built
 * after the server starts, and tearDown stops the server. Requests, replies and the progress
 * dialog are checked together, while the dialog, login and permission helpers are called directly
 * on the Probe.
 */
package org.braviren.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.braviren.com.AppTestSupport;
import org.braviren.com.request.BaseRequest;
import org.braviren.com.response.BaseResponse;
import org.braviren.com.utils.permission.PermissionCode;
import org.braviren.com.utils.permission.PermissionUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.yuwei.com.cn.R;

/** The base screen's jobs, run from a TBaseActivity subclass: requests, notice dialog, login gate, permissions. */
@RunWith(RobolectricTestRunner.class)
public class TBaseActivityTest {
    /** A screen that records what the base hands it. */
    public static class Probe extends TBaseActivity {
        /**
         * Hook log in call order; each entry records which base fields were already set, e.g.
         * "root truetruetrue".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void setRootView() {
            // The super call comes first, so the fields checked next have been set by the base.
            super.setRootView();
            calls.add("root " + (aty == this) + (shareUtil != null) + (mShareUtil != null));
        }

        @Override
        public void initData() {
            // Logs whether the request parameters, connection and ui helper exist when initData
            // runs after setRootView.
            calls.add("data " + (httpParams != null) + (webHttpconnection != null) + (uihelp != null));
        }

        @Override
        public void initWidget() {
            calls.add("widget");
        }

        @Override
        public void requestJsonOnSucceed(String json, int reqCode) {
            // Super runs first so the base can close the progress dialog before the reply is
            // logged as the code, a space and the body.
            super.requestJsonOnSucceed(json, reqCode);
            calls.add(reqCode + " " + json);
        }

        @Override
        public void requestJsonOnError(int reqCode) {
            super.requestJsonOnError(reqCode);
            calls.add(reqCode + " error");
        }

        /**
         * Posts the current httpParams to the url; the reply or the error comes back through the
         * two hooks above with the same reqCode.
         */
        void post(String url, int reqCode) {
            webHttpconnection.jsonPostValueRemoveCache(url, httpParams, reqCode);
        }

        /**
         * Logs the code, the permissions and the grant results instead of acting on them.
         */
        @Override
        protected void doRequesrPermission(int requestCode, String[] permissions, int[] grantResults) {
            calls.add(requestCode + " " + Arrays.toString(permissions) + Arrays.toString(grantResults));
        }
    }

    private HttpServer server;
    private Probe probe;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back; backlog 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Every path replies with the method and the body; only /fail gets status 500, e.g. a
            // POST of {"userId":5} to /ok returns "POST {"userId":5}".
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            byte[] reply = (exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8);
            // The content length is set to the exact reply size before the body is written.
            exchange.sendResponseHeaders(fail ? 500 : 200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        probe = Robolectric.buildActivity(Probe.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postRepliesComeBackOnTheMainThreadWithTheirCodeAndCloseTheProgress() throws Exception {
        // Setup calls the three hooks in this order, and every field checked was already set by
        // then.
        assertEquals(Arrays.asList("root truetruetrue", "data truetruetrue", "widget"), probe.calls);
        probe.calls.clear();
        BaseRequest request = new BaseRequest();
        request.setUserId(5);
        // The request is sent as JSON; only userId is set, so the body is {"userId":5}.
        probe.setHttpParams(request);
        probe.showProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        probe.post(url("/ok"), 7);
        // The reply comes in on another thread; the wait lets it reach the hooks on the main
        // thread before the log is read.
        AppTestSupport.waitFor(() -> !probe.calls.isEmpty());
        assertEquals("7 POST {\"userId\":5}", probe.calls.get(0));
        assertFalse(progress.isShowing());

        probe.showProgressDialog(R.string.yw_loading);
        // A 500 reply and a refused connection must both reach the error hook; the port comes from
        // a socket that was opened and closed, so nothing listens there.
        probe.post(url("/fail"), 8);
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        probe.post("http://127.0.0.1:" + closed.getLocalPort(), 9);
        // Both errors are logged after the first reply in the order 8 then 9, and the progress
        // dialog shown for them is closed again.
        AppTestSupport.waitFor(() -> probe.calls.size() == 3);
        assertEquals(Arrays.asList("8 error", "9 error"), probe.calls.subList(1, 3));
        assertFalse(progress.isShowing());
    }

    @Test
    public void beanParsingAndNextScreenExtras() {
        // Unparseable text gives null rather than an exception, while valid JSON fills the
        // matching field.
        assertNull(probe.getTByJsonString("not json {", BaseResponse.class));
        assertEquals("a", probe.getTByJsonString("{\"message\":\"a\"}", BaseResponse.class).getMessage());
        Bundle extras = new Bundle();
        extras.putString("webUrl", "page");
        // The bundle travels as the intent's extras, so webUrl arrives together with the target
        // class.
        probe.startNextActivity(extras, H5Activity.class);
        Intent next = shadowOf(probe).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("page", next.getStringExtra("webUrl"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
     */
    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void noticeDialogOkRunsTheEventAndCancelOnlyCloses() {
        final int[] okClicks = {0};
        // The arguments are message, title, whether cancel shows, cancel text, ok event and two
        // colours, the first of which colours the ok button; with the flag false, cancel is
        // hidden.
        probe.showNoticeDialog("message", "title", false, "no", () -> okClicks[0]++, 0xff00ff00, 0xffff0000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("message", text(dialog, R.id.yw_dialog_text));
        assertEquals("title", text(dialog, R.id.yw_dialog_title));
        assertFalse(shown(dialog, R.id.yw_dialog_cancel));
        assertEquals(0xff00ff00, ((TextView) dialog.findViewById(R.id.yw_dialog_ok)).getCurrentTextColor());
        // Back does not dismiss this dialog, so only its buttons close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Ok runs the event once and closes the dialog.
        dialog.findViewById(R.id.yw_dialog_ok).performClick();
        assertEquals(1, okClicks[0]);
        assertFalse(dialog.isShowing());

        // In this shorter form the single colour goes to the cancel button, an empty title hides
        // the title view and the progress bar stays hidden.
        probe.showNoticeDialog("again", "", "later", () -> okClicks[0]++, 0xffff0000);
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(shown(dialog, R.id.yw_dialog_title));
        assertFalse(shown(dialog, R.id.yw_dialog_progress));
        assertEquals("later", text(dialog, R.id.yw_dialog_cancel));
        assertEquals(0xffff0000, ((TextView) dialog.findViewById(R.id.yw_dialog_cancel)).getCurrentTextColor());
        // Cancel closes the dialog without running the event, so the count stays at 1.
        dialog.findViewById(R.id.yw_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, okClicks[0]);

        // With a null title and a null event, ok must still close the dialog.
        probe.showNoticeDialog("no event", null, true, "x", null, 0);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(shown(dialog, R.id.yw_dialog_cancel));
        dialog.findViewById(R.id.yw_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginGateSendsToLoginUntilLoggedIn() {
        // When not logged in, the check returns false and starts the login screen, while the
        // current screen stays open.
        assertFalse(probe.checkIsLogin());
        Intent next = shadowOf(probe).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(probe.isFinishing());

        // After a saved login the check passes and starts nothing.
        probe.mShareUtil.saveLogin(1001, "code");
        assertTrue(probe.checkIsLogin());
        assertNull(shadowOf(probe).getNextStartedActivity());
    }

    @Test
    public void permissionsAreCheckedRequestedAndTheResultHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants are set on the application shadow; a check of several names is true only when
        // every one is granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(probe.checkPermission(Manifest.permission.CAMERA));
        assertFalse(probe.checkPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION));

        // The code and the names are handed to the system request unchanged.
        probe.requestPermission(PermissionCode.CODE_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(probe).getLastRequestedPermission();
        assertEquals(PermissionCode.CODE_LOCATION_PERMISSION, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        probe.calls.clear();
        // The result reaches doRequesrPermission unchanged: 20005 is the logged request code and
        // -1 is PERMISSION_DENIED.
        probe.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("20005 [android.permission.ACCESS_FINE_LOCATION][-1]"), probe.calls);

        // With everything granted the utility returns true; otherwise it returns false and
        // requests only the missing names, so of camera, fine location and SMS only the last two
        // are asked for.
        assertTrue(PermissionUtil.checkPermission(probe, Arrays.asList(Manifest.permission.CAMERA), 1));
        assertFalse(PermissionUtil.checkPermission(probe, Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_SMS), PermissionCode.CODE_FOR_SMS_PERMISSION));
        request = shadowOf(probe).getLastRequestedPermission();
        assertEquals(PermissionCode.CODE_FOR_SMS_PERMISSION, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_SMS},
                request.requestedPermissions);
    }
}
