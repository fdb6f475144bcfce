/*
 * Covers the update flow the main screen starts: the stub server reports a version and a remark
 * set as system properties, the screen shows a prompt, and accepting downloads the served archive
 * and then starts either an install or the unknown sources setting. Properties a test sets are
 * cleared in tearDown so that later tests get the defaults. signedDownload must run before the
 * prompt is accepted, because it registers the package info for the download path; the foreign
 * archive test shows that without it nothing is started.
 */
package org.braviren.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.braviren.com.AppTestSupport;
import org.braviren.com.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The archive the stub server serves; each download is compared with it byte for byte.
     */
    private static final File SERVED = new File("target/resources.ap_");

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Version 1.1 makes the prompt appear; noNewerVersionShowsNothing sets 1.0 instead and
        // gets none.
        System.setProperty("stub.version", "1.1");
        System.setProperty("stub.remark", "修复了若干问题");
        // FileProvider keeps the first files folder it saw; each Robolectric test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.version");
        System.clearProperty("stub.forceUpdate");
        System.clearProperty("stub.apk");
    }

    private static MainActivity openWithPrompt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check finishes after setup, so the prompt is waited for rather than read at
        // once.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    /** The archive as the package manager parses it, with this app's signature (which Robolectric can't read from a file). */
    private static File signedDownload(Activity main) throws Exception {
        PackageManager pm = main.getPackageManager();
        ShadowPackageManager shadow = shadowOf(pm);
        // The same signature is set on the app's own package info and on the parsed archive, so
        // the two match.
        Signature[] own = {new Signature(new byte[] {1, 2, 3})};
        shadow.getInternalMutablePackageInfo(main.getPackageName()).signatures = own;
        PackageInfo archive = pm.getPackageArchiveInfo(SERVED.getAbsolutePath(), 0);
        archive.signatures = own;
        // Registered under the download path, so parsing the downloaded file returns this info.
        File apk = new File(main.getFilesDir(), "update/qingnengpuzhuo.apk");
        shadow.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return apk;
    }

    /** Accepts the prompt and waits until the downloaded file leads to an activity start. */
    private static Intent acceptAndWait(MainActivity main) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.yw_dialog_ok).performClick();
        // Accepting turns the dialog into a progress dialog while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.yw_dialog_progress).isShown());
        // peek waits without consuming the intent; the get below then pops it for the caller.
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void optionalPromptShowsTheRemarkAndCanBeDeclined() {
        openWithPrompt();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.yw_dialog_text)).getText().toString().contains("修复了若干问题"));
        TextView later = prompt.findViewById(R.id.yw_dialog_cancel);
        assertEquals("暂不升级", later.getText().toString());
        later.performClick();
        assertTrue(!prompt.isShowing());
    }

    @Test
    public void forcedPromptHasNoWayOut() {
        System.setProperty("stub.forceUpdate", "true");
        openWithPrompt();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.yw_dialog_cancel).getVisibility());
    }

    @Test
    public void downloadsAndInstallsWhenAllowed() throws Exception {
        // When installs from this app are allowed, an install intent with the archive MIME type
        // starts, and the saved file equals the served one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = openWithPrompt();
        File apk = signedDownload(main);
        Intent install = acceptAndWait(main);
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void unknownSourcesSettingsThenInstallOnReturn() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // When installs are not allowed, the unknown sources setting for this package opens first;
        // once allowed and given an OK result, the install starts.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        MainActivity main = openWithPrompt();
        signedDownload(main);
        Intent settings = acceptAndWait(main);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:org.braviren.com", settings.getDataString());

        shadowOf(pm).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("android.intent.action.INSTALL_PACKAGE", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void foreignArchiveIsNotInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = openWithPrompt();
        ShadowDialog.getLatestDialog().findViewById(R.id.yw_dialog_ok).performClick();
        File apk = new File(main.getFilesDir(), "update/qingnengpuzhuo.apk");
        // No signature was registered here, so the test waits until the whole file is written and
        // then checks that nothing was started.
        AppTestSupport.waitFor(() -> apk.length() == SERVED.length());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedDownloadClosesTheProgressDialog() {
        // The server is pointed at a file that does not exist, so the download fails and the
        // progress dialog must still close.
        System.setProperty("stub.apk", "target/no-such.apk");
        MainActivity main = openWithPrompt();
        ShadowDialog.getLatestDialog().findViewById(R.id.yw_dialog_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noNewerVersionShowsNothing() {
        System.setProperty("stub.version", "1.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no prompt to wait for, so pending work is simply run before checking that no
        // dialog or screen appeared.
        AppTestSupport.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
