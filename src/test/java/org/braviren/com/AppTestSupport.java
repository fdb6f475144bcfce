package org.braviren.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.braviren.com.activity.LoginActivity;
import org.braviren.stub.StubServer;
import org.robolectric.Robolectric;

/** Starts the stand-in server, runs the main looper while replies come in, and logs in through LoginActivity. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The server with its data file's state; call before anything reads HttpUrlConstant. */
    public static void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper (and its clock) until done holds; fails after 5 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Logs the data file's user in as a user would. */
    public static void login() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_username_et)).setText("test");
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText("123456");
        login.findViewById(R.id.activity_login_submit_btn).performClick();
        waitFor(login::isFinishing);
    }
}
