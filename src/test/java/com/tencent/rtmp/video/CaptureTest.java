/*
 * Drives the capture path from raw frames to pushed H.264 frames and checks what reaches
 * TXRtmpApi. The class runs with shadowed codec, EGL and GLES20 classes, so encoding and drawing
 * run without a device and their results can be read back as recorded frames and uniforms.
 * VideoCaptureManager is started with a size, its renderer is cast to EncoderRawBufInput and fed
 * buffers, and frames are counted on TXRtmpApi after real time has passed. Other tests feed bytes
 * straight into HwH264Encoder's MediaCodec to check how output units become frames, and check
 * GLRenderThread's frame-rate limits.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.view.Surface;

import com.tencent.rtmp.TXRtmpApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {SurfaceEncoderDevice.Codec.class, SurfaceEncoderDevice.Egl.class, RenderGlRecorder.class})
public class CaptureTest {
    @Before
    public void setUp() {
        // TXRtmpApi and RenderGlRecorder keep static state, so both are reset before every test to
        // stop frames or uniforms from one test leaking into the next.
        TXRtmpApi.reset();
        TXRtmpApi.setPublishing(true);
        RenderGlRecorder.clear();
    }

    // Only width and height vary between callers; fps 20, bitrate 600 and gop 1 are fixed for
    // every test.
    private static CameraOpener.EncodeSize size(int width, int height) {
        CameraOpener.EncodeSize params = new CameraOpener.EncodeSize();
        params.width = width;
        params.height = height;
        params.fps = 20;
        params.bitrate = 600;
        params.gop = 1;
        return params;
    }

    /** Real time for the worker threads, Robolectric's clock for the render loop's delayed ticks. */
    private static void pass(long millis) throws InterruptedException {
        // Moves both clocks forward together in 5 ms steps, so 200 ms gives 40 steps; a length
        // that is not a multiple of 5 rounds up, so 7 gives two steps (n = 0 and 5).
        for (long n = 0; n < millis; n += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    // Returns how many frames were added during the call plus a 200 ms wait, so a positive result
    // shows at least one frame reached TXRtmpApi.
    private static int framesAfter(Runnable encode) throws InterruptedException {
        int before = TXRtmpApi.getFrames().size();
        encode.run();
        pass(200);
        return TXRtmpApi.getFrames().size() - before;
    }

    @Test
    public void rawBuffersOfEachLayoutAreEncodedAndPushed() throws Exception {
        VideoCaptureManager manager = new VideoCaptureManager();
        manager.start(size(64, 48));
        assertTrue(TXRtmpApi.getVideoCaptureState());
        // The test expects the encoder parameters reported on start to be width 64, height 48 and
        // a third value of 0.
        assertArrayEquals(new int[] {64, 48, 0}, TXRtmpApi.getVideoEncoderParam());
        final EncoderRawBufInput input = (EncoderRawBufInput) manager.getRenderer();
        // 64 * 48 * 3 / 2 = 4608 bytes: 3072 luma bytes plus 1536 chroma bytes. All three 12-bit
        // layouts have this size, so one buffer serves I420, NV21 and NV12.
        final byte[] yuv = new byte[64 * 48 * 3 / 2];
        assertTrue(framesAfter(new Runnable() {
            public void run() {
                input.encodeI420(yuv, 64, 48);
            }
        }) > 0);
        // The first pushed frame must have type 0, the value the encoder test below expects for a
        // frame that starts with an IDR slice.
        assertEquals(0, TXRtmpApi.getFrames().get(0).frameType);
        assertTrue(framesAfter(new Runnable() {
            public void run() {
                input.encodeNv21(yuv, 64, 48);
            }
        }) > 0);
        // The shader reads chroma as V then U under type 2 and U then V under type 3.
        assertEquals(2, RenderGlRecorder.uniforms.get("yuvType"));
        assertTrue(framesAfter(new Runnable() {
            public void run() {
                input.encodeNv12(yuv, 64, 48);
            }
        }) > 0);
        assertEquals(3, RenderGlRecorder.uniforms.get("yuvType"));
        assertTrue(framesAfter(new Runnable() {
            public void run() {
                // RGBA takes 4 bytes per pixel, so 64 * 48 * 4 = 12288.
                input.encodeRgba(new byte[64 * 48 * 4], 64, 48);
            }
        }) > 0);

        // After setSize(48, 64) the test expects the encoder's target to read 64 wide and 48 high,
        // with the two values swapped. The new bitrate of 1200 must also reach the config.
        manager.setSize(48, 64);
        manager.setEncoderOption(1200);
        // The encoder reference is taken here so its config can still be read after the wait
        // below.
        HwH264Encoder encoder = manager.encoder;
        pass(200);
        assertEquals(64, encoder.config.targetWidth);
        assertEquals(48, encoder.config.targetHeight);
        assertEquals(1200, encoder.config.bitrate);
        manager.stop();
        // Frames already inside the codec may still come out; after that nothing more is sent.
        pass(100);
        // The count is taken only after the first wait, so frames still inside the codec are
        // already included before the two counts are compared.
        int sent = TXRtmpApi.getFrames().size();
        pass(200);
        assertEquals(sent, TXRtmpApi.getFrames().size());
    }

    // Writes one unit into a free input buffer of the encoder's codec with the given flags. The
    // test relies on the codec shadow to return queued units as encoder output. A timeout of 0
    // means the call does not wait for a buffer.
    private static void queue(MediaCodec codec, byte[] unit, int flags) {
        int index = codec.dequeueInputBuffer(0);
        codec.getInputBuffer(index).put(unit);
        codec.queueInputBuffer(index, 0, unit.length, 0, flags);
    }

    // Six units go in and five frames must come out, because the config unit is merged into the
    // next key frame. The key test uses the low five bits of the byte after the start code: 0x65
    // gives 5 (IDR) and becomes type 0; 0x75 gives 21 and becomes type 1, even though it differs
    // from 0x65 by one bit; 0x41 gives 1.
    @Test
    public void encoderCachesSpsAndTellsKeyFramesByFiveBitNalType() throws Exception {
        HwH264Encoder encoder = new HwH264Encoder();
        encoder.startEncoder(size(64, 48));
        MediaCodec codec = encoder.encoder;
        byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, (byte) 0xce};
        byte[] idr = {0, 0, 0, 1, 0x65, 1, 2};
        byte[] sliceType21 = {0, 0, 0, 1, 0x75, 3, 4};
        byte[] seiThenIdr = {0, 0, 0, 1, 0x06, 5, 0, 0, 0, 1, 0x65, 6};
        byte[] seiAlone = {0, 0, 0, 1, 0x06, 7, 8, 9};
        byte[] padded = {0, 0, 0, 0, 0, 0, 0, 1, 0x41, 10};
        queue(codec, sps, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        queue(codec, idr, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        queue(codec, sliceType21, 0);
        queue(codec, seiThenIdr, 0);
        queue(codec, seiAlone, 0);
        queue(codec, padded, 0);
        // Polls every 10 ms until five frames are present or 3000 ms of SystemClock uptime have
        // passed.
        long end = SystemClock.uptimeMillis() + 3000;
        while (TXRtmpApi.getFrames().size() < 5 && SystemClock.uptimeMillis() < end) {
            Thread.sleep(10);
        }
        encoder.stopEncoding();
        List<TXRtmpApi.Frame> frames = TXRtmpApi.getFrames();
        assertEquals(5, frames.size());
        // The SPS/PPS is not sent alone but put before each key frame.
        byte[] key = new byte[sps.length + idr.length];
        System.arraycopy(sps, 0, key, 0, sps.length);
        System.arraycopy(idr, 0, key, sps.length, idr.length);
        assertArrayEquals(key, frames.get(0).data);
        assertEquals(0, frames.get(0).frameType);
        assertEquals(1, frames.get(1).frameType);
        assertEquals(1, frames.get(1).frameIndex);
        assertEquals(0, frames.get(2).frameType);
        // The unit whose SEI comes first is still seen as a key frame, because its second unit is
        // 0x65. It opens GOP number 2 and resets frameIndex to 0, while the delta before it had
        // frameIndex 1.
        assertEquals(2, frames.get(2).gopIndex);
        assertEquals(0, frames.get(2).frameIndex);
        assertEquals(1, frames.get(3).frameType);
        // Zero padding before the start code is stripped.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x41, 10}, frames.get(4).data);
    }

    @Test
    public void startingAgainOrWithoutSettingsReturnsAtOnce() throws Exception {
        final HwH264Encoder encoder = new HwH264Encoder();
        Surface surface = encoder.startEncoder(size(64, 48));
        final Surface[] again = new Surface[2];
        // Both calls run on a separate daemon thread that is joined for at most 3000 ms. If a call
        // hangs, isAlive fails the test instead of blocking the run, and the daemon flag keeps the
        // thread from holding the JVM open.
        Thread caller = new Thread(() -> {
            again[0] = encoder.startEncoder(size(64, 48));
            again[1] = new HwH264Encoder().startEncoder(null);
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(3000);
        assertFalse(caller.isAlive());
        assertNotNull(surface);
        // Starting an encoder that is already running must return the same Surface, and starting a
        // fresh encoder without settings must return null.
        assertSame(surface, again[0]);
        assertNull(again[1]);
        encoder.stopEncoding();
    }

    @Test
    public void frameRateIsClampedToOneToThirty() throws Exception {
        GLRenderThread thread = new GLRenderThread();
        // 0 rises to 1, 60 drops to 30, and 20 is kept.
        int[] asked = {0, 60, 20};
        int[] expected = {1, 30, 20};
        for (int n = 0; n < asked.length; n++) {
            thread.setFrameRate(asked[n]);
            // fps is read only after a task posted to the thread has run, so the test expects the
            // new rate to be applied by then.
            final CountDownLatch done = new CountDownLatch(1);
            thread.post(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            assertTrue(done.await(2, TimeUnit.SECONDS));
            assertEquals(expected[n], thread.fps);
        }
        // Stops the thread so it does not outlive the test.
        thread.quit();
    }
}
