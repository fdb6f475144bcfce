/*
 * Example run of the capture side under Robolectric (its Camera, GLES20, EGL14, SurfaceTexture and
 * MediaCodec shadows are the device; SurfaceEncoderDevice joins the encoder's input surface to the
 * codec). It does the caller's part: a CameraPreview configured with a TXCloudVideoView, then
 * raw I420 frames through VideoCaptureManager.start -> EncoderRawBufInput.encodeI420 ->
 * HwH264Encoder -> TXRtmpApi, and prints what the TXRtmpApi stand-in received.
 * Run: mvn -o -q test -Dtest=CaptureExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.tencent.rtmp.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;

import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {SurfaceEncoderDevice.Codec.class, SurfaceEncoderDevice.Egl.class})
public class CaptureExample {

    @Test
    public void run() throws Exception {
        TXRtmpApi.reset();
        TXRtmpApi.setPublishing(true);
        Context context = RuntimeEnvironment.getApplication();

        // 1. Camera preview: a back camera, the view's surface comes, configure opens the camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        CameraPreview preview = new CameraPreview(context, null);
        TXCloudVideoView videoView = new TXCloudVideoView(context);
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 720, 1280);
        preview.configure(true, false, false, null, 1280, 720, videoView, 0, false, true, 0, 15, 800, 1);
        for (int n = 0; n < 100 && !preview.cameraRunning; n++) {
            Thread.sleep(20);
        }
        System.out.println("preview: camera running " + preview.cameraRunning + ", encode size "
                + preview.openConfig.width + "x" + preview.openConfig.height);
        preview.stopPreview();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // 2. Raw I420 frames through the capture manager into the encoder and on to the push stand-in.
        CameraOpener.EncodeSize params = new CameraOpener.EncodeSize();
        params.width = 640;
        params.height = 360;
        params.fps = 15;
        params.bitrate = 600;
        params.gop = 1;
        VideoCaptureManager manager = new VideoCaptureManager();
        manager.start(params);
        EncoderRawBufInput input = (EncoderRawBufInput) manager.getRenderer();
        byte[] frame = new byte[640 * 360 * 3 / 2];
        for (int n = 0; n < 20; n++) {
            frame[0] = (byte) n;
            input.encodeI420(frame, 640, 360);
            pass(70);
        }
        pass(300);
        manager.stop();

        System.out.println("TXRtmpApi received: capture state " + TXRtmpApi.getVideoCaptureState()
                + ", pixel " + TXRtmpApi.getVideoPixel()[0] + "x" + TXRtmpApi.getVideoPixel()[1]
                + ", events " + TXRtmpApi.getEvents() + ", " + TXRtmpApi.getFrames().size() + " frames");
        for (TXRtmpApi.Frame f : TXRtmpApi.getFrames()) {
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < Math.min(8, f.data.length); i++) {
                hex.append(String.format("%02x ", f.data[i]));
            }
            System.out.println("  " + (f.frameType == 0 ? "key  " : "other") + " gop " + f.gopIndex + " #" + f.frameIndex
                    + " " + f.data.length + " bytes: " + hex + "...");
        }
    }

    /** Lets time pass: real time for the worker threads, Robolectric's clock for delayed messages. */
    static void pass(long millis) throws InterruptedException {
        for (long n = 0; n < millis; n += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }
}
