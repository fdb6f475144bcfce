/*
 * Stand-in for the device's Surface-fed hardware H.264 encoder, which Robolectric lacks: its
 * MediaCodec shadow returns null from createInputSurface and nothing joins an EGL window surface
 * to a codec. Run with @Config(shadows = {SurfaceEncoderDevice.Codec.class,
 * SurfaceEncoderDevice.Egl.class}): createInputSurface then returns a real Surface, and every
 * eglSwapBuffers on an EGL surface made over it queues one encoded access unit into that codec
 * (Robolectric's codec passes input through to output): first SPS+PPS, then an IDR slice every
 * i-frame-interval x frame-rate frames and P slices in between, each with a start code.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

public final class SurfaceEncoderDevice {
    private static final Map<Surface, MediaCodec> inputSurfaces = new IdentityHashMap<>();
    private static final Map<EGLSurface, Feed> feeds = new IdentityHashMap<>();

    private SurfaceEncoderDevice() {
    }

    /** Frames swapped into one codec's input surface. */
    private static final class Feed {
        final MediaCodec codec;
        int count;

        Feed(MediaCodec codec) {
            this.codec = codec;
        }

        void queueFrame() {
            int gopFrames = 1;
            try {
                MediaFormat format = this.codec.getInputFormat();
                gopFrames = Math.max(1, format.getInteger("i-frame-interval") * format.getInteger("frame-rate"));
            } catch (RuntimeException ignored) {
                // no format keys: every frame is a key frame
            }
            byte[] unit;
            int flags;
            if (this.count == 0) {
                unit = new byte[] {0, 0, 0, 1, 0x67, 0x42, (byte) 0x80, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x06, (byte) 0xe2};
                flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            } else if ((this.count - 1) % gopFrames == 0) {
                unit = new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, (byte) this.count};
                flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            } else {
                unit = new byte[] {0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02, (byte) this.count};
                flags = 0;
            }
            try {
                int index = this.codec.dequeueInputBuffer(0);
                if (index < 0) {
                    return;
                }
                ByteBuffer buffer = this.codec.getInputBuffer(index);
                buffer.put(unit);
                this.codec.queueInputBuffer(index, 0, unit.length, System.nanoTime() / 1000, flags);
                this.count++;
            } catch (IllegalStateException e) {
                // codec stopped or released meanwhile: the frame is dropped, as on a device
            }
        }
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            synchronized (SurfaceEncoderDevice.class) {
                inputSurfaces.put(surface, this.codec);
            }
            return surface;
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attribs, offset);
            synchronized (SurfaceEncoderDevice.class) {
                MediaCodec codec = inputSurfaces.get(window);
                if (codec != null) {
                    feeds.put(surface, new Feed(codec));
                }
            }
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            Feed feed;
            synchronized (SurfaceEncoderDevice.class) {
                feed = feeds.get(surface);
            }
            if (feed != null) {
                feed.queueFrame();
            }
            return true;
        }
    }
}
