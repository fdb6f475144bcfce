/*
 * Robolectric tests that drive a CameraPreview on a hand-made 720×1280 surface with a registered
 * front camera, and check what reaches TXRtmpApi's recorded events, frames and video size. Preview
 * work is asynchronous, so each step that queues GL or frame work is followed by onGlThread (GL
 * queue drained) or drained (frame tasks run), and frame checks poll against a deadline. setUp
 * clears TXRtmpApi and marks it publishing before each test; tearDown stops the preview and waits
 * for its GL thread.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import video.gles.image.render.filter.Rotation;
import video.gles.image.render.filter.geometry.GlGeometry;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SurfaceEncoderDevice.Codec.class, SurfaceEncoderDevice.Egl.class})
public class CameraPreviewTest {
    private CameraPreview preview;
    private TXCloudVideoView videoView;

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests recorded in TXRtmpApi.
        TXRtmpApi.reset();
        TXRtmpApi.setPublishing(true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is front-facing with sensor orientation 270.
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        preview = newPreview();
        videoView = new TXCloudVideoView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        preview.stopPreview();
        onGlThread(preview);
    }

    private static CameraPreview newPreview() throws InterruptedException {
        CameraPreview view = new CameraPreview(RuntimeEnvironment.getApplication(), null);
        // Gives the view the same 720×1280 size as the surface, which the tap test's focus-area
        // check also uses.
        view.layout(0, 0, 720, 1280);
        // The surface callbacks are called by hand; onGlThread then waits for the GL work they
        // queue.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 720, 1280);
        onGlThread(view);
        return view;
    }

    private void configure(CameraPreview view, Bitmap watermark) throws Exception {
        // Arguments are positional; 1280 and 720 are the frame size the tests later read back from
        // openConfig and getVideoPixel.
        view.configure(true, false, false, watermark, 1280, 720, videoView, 0, true, true, 0, 20, 800, 1);
        onGlThread(view);
    }

    /** Waits until what was queued to the GL thread so far has run. */
    private static void onGlThread(CameraPreview view) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The queue runs in order, so this latch only falls after everything queued before it has
        // run.
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the GL thread takes more than 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Waits until the tasks posted for the next drawn frame have run. */
    private void drained() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        preview.postTask(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if no frame runs the posted tasks within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void configureOpensCameraAndPushesEncodedFrames() throws Exception {
        configure(preview, null);
        assertTrue(preview.cameraRunning);
        assertTrue(TXRtmpApi.getEvents().contains(1003));
        assertTrue(TXRtmpApi.getVideoCaptureState());
        assertTrue(shadowOf(preview.camera).isPreviewing());
        assertEquals(1280, preview.openConfig.width);
        // The camera delivers a frame; the preview draws it into the encoder until frames are pushed.
        preview.frameListener.onFrameAvailable(preview.surfaceTexture);
        // Polls up to 5 s for three frames instead of a fixed sleep; if the deadline passes, the
        // frame lookups below fail.
        long end = SystemClock.uptimeMillis() + 5000;
        while (TXRtmpApi.getFrames().size() < 3 && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
        }
        TXRtmpApi.Frame key = TXRtmpApi.getFrames().get(0);
        // Frame types are checked in order: 0 for the first pushed frame and 1 for the next.
        assertEquals(0, key.frameType);
        assertEquals(0x67, key.data[4]);
        assertEquals(1, TXRtmpApi.getFrames().get(1).frameType);
        // The pushed size is the configured 1280×720, not the 720×1280 surface.
        assertArrayEquals(new int[] {1280, 720}, TXRtmpApi.getVideoPixel());
    }

    @Test
    public void zoomAndExposureFollowCameraLimits() throws Exception {
        configure(preview, null);
        Camera.Parameters params = preview.camera.getParameters();
        // Zoom and exposure limits are set as raw parameter keys and written back, so the
        // preview's queries read these values.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        params.set("min-exposure-compensation", "-3");
        params.set("max-exposure-compensation", "3");
        preview.camera.setParameters(params);
        assertTrue(preview.isZoomSupported());
        assertEquals(30, preview.getMaxZoom2());
        // 30 equals the max and is accepted; 31 is past it and rejected, leaving zoom at 30.
        assertTrue(preview.setZoom(30));
        assertFalse(preview.setZoom(31));
        assertEquals(30, preview.camera.getParameters().getZoom());
        // 5 is above the max of 3 and ends up as 3; it is applied through frame tasks, hence
        // drained before the check.
        preview.setExposure(5);
        drained();
        assertEquals(3, preview.camera.getParameters().getExposureCompensation());
    }

    @Test
    public void offsetsFrameSizeRotationAndMirrorApplyToRunningPreview() throws Exception {
        configure(preview, null);
        preview.setOffsetX(40);
        preview.setOffsetY(-20);
        preview.setMirror(true);
        preview.setRotation(90);
        // Applies the offsets, mirror and rotation set above; drained waits for the frame that
        // does it.
        preview.refreshDisplay();
        drained();
        assertEquals(40, preview.frameFilter.offsetX);
        assertEquals(-20, preview.frameFilter.offsetY);
        assertTrue(preview.openConfig.mirror);
        float[] coords = new float[8];
        // Reads the 8 texture coordinates, then rewinds the buffer so the preview's next read
        // starts at 0.
        preview.texCoordBuffer.get(coords).position(0);
        // focusMirror (configured true) inverts flipY (false).
        assertArrayEquals(GlGeometry.getTexCoords(Rotation.ROTATE_270, true, true), coords, 0f);

        // Changing the frame size must leave the camera running at the new 640×360 size.
        preview.setFrameSize(640, 360);
        drained();
        assertTrue(preview.cameraRunning);
        assertEquals(640, preview.openConfig.width);
        assertEquals(360, preview.openConfig.height);
        onGlThread(preview);
        // The pushed size changes later than openConfig, so this polls up to 3 s for a width of
        // 640.
        long end = SystemClock.uptimeMillis() + 3000;
        while (TXRtmpApi.getVideoPixel()[0] != 640 && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
        }
        assertArrayEquals(new int[] {640, 360}, TXRtmpApi.getVideoPixel());
    }

    @Test
    public void tapFocusesCameraAndShowsRectangle() throws Exception {
        configure(preview, null);
        // A tap at (100, 200) in view pixels.
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        drained();
        // Runs pending main-looper tasks before the rectangle on videoView is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(preview.camera).hasRequestedAutoFocus());
        // Side length from the preview's own area math for the full 720×1280 view at scale 1; the
        // expected rectangle is that square centred on the tap, e.g. a size of 100 gives (50, 150,
        // 150, 250).
        int size = preview.computeAreaRect(0, 0, 720, 1280, 1.0f).width();
        assertEquals(new Rect(100 - size / 2, 200 - size / 2, 100 - size / 2 + size, 200 - size / 2 + size), videoView.getFocusRect());
    }

    @Test
    public void publishFilterDrawsWatermarkAtOffset() throws Exception {
        Bitmap watermark = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        // Offsets are set before configure so the publish filter is built with them.
        preview.setOffsetX(128);
        preview.setOffsetY(72);
        configure(preview, watermark);
        OverlayFilter overlay = (OverlayFilter) preview.renderPipeline.filters.get(0);
        assertSame(watermark, overlay.overlay);
        assertTrue(overlay.overlayEnabled);
        // Watermark position as a fraction of the frame: 128 / 1280 = 0.1 across and 72 / 720 =
        // 0.1 down.
        assertEquals(0.1f, overlay.overlayX, 1e-6);
        assertEquals(0.1f, overlay.overlayY, 1e-6);
        // overlayTexture is checked only after a frame goes through, so one is fed and the test
        // waits up to 3 s for a pushed frame.
        preview.frameListener.onFrameAvailable(preview.surfaceTexture);
        long end = SystemClock.uptimeMillis() + 3000;
        while (TXRtmpApi.getFrames().isEmpty() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(overlay.overlayTexture);
    }

    @Test
    public void stopAndCloseReleaseCameraForAnotherPreview() throws Exception {
        configure(preview, null);
        Camera camera = preview.camera;
        // The camera is held: a second preview fails to open it.
        CameraPreview other = newPreview();
        configure(other, null);
        // The failed open leaves capture off and records event 1103.
        assertFalse(other.cameraRunning);
        assertTrue(TXRtmpApi.getEvents().contains(1103));

        // closeCamera returns true while there is a camera to release, and false on a later call.
        assertTrue(preview.closeCamera(true));
        assertTrue(shadowOf(camera).isReleased());
        preview.stopPreview();
        onGlThread(preview);
        assertFalse(preview.cameraRunning);
        assertFalse(TXRtmpApi.getVideoCaptureState());
        assertFalse(preview.closeCamera(true));

        // With the first preview's camera released, the second preview can open it.
        configure(other, null);
        assertTrue(other.cameraRunning);
        other.stopPreview();
        onGlThread(other);
    }
}
