/*
 * Puts a PreviewRenderer inside a FrameLayout in a real activity and calls its surface callbacks
 * by hand through Robolectric's fake holder. The surface size the view records is checked, and GL
 * clears counted by RenderGlRecorder show how many times it drew.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RenderGlRecorder.class)
public class RenderPreviewTest {
    @Test
    public void previewInALayoutClearsItsSurfaceOnRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        PreviewRenderer view = new PreviewRenderer(activity, Robolectric.buildAttributeSet().build());
        layout.addView(view);
        activity.setContentView(layout);
        // Cleared after the activity is set up, so only clears caused by the surface events below
        // are counted.
        RenderGlRecorder.clear();

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The test calls surfaceCreated on each registered callback itself before it sends the
        // size change.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 320, 240);
        sync(view);
        assertEquals(320, view.surfaceWidth);
        assertEquals(240, view.surfaceHeight);
        // One clear after the size change, and a second after requestRender, so each draw is seen
        // as one clear.
        assertEquals(1, RenderGlRecorder.clears);
        view.requestRender();
        sync(view);
        assertEquals(2, RenderGlRecorder.clears);
    }

    /**
     * Queues a latch on the view's event queue and waits up to 5 s. The checks rely on earlier
     * queued work having run by the time the latch fires.
     */
    private static void sync(PreviewRenderer view) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
