/*
 * Tests HWVideoDecoder's life cycle: init, decode, configure, reset and release. The decoder does
 * its work on its handler, so each check first waits for that handler with sync. renderedFrames
 * counts the frames that were output, which shows which units the codec accepted.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecoderTest {
    /**
     * Three units, each behind a 4-byte start code: SPS (0x67, type 7), PPS (0x68, type 8) and IDR
     * (0x65, type 5). DELTA is a single non-IDR slice (0x41, type 1).
     */
    static final byte[] KEY = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80,
            0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0};
    static final byte[] DELTA = {0, 0, 0, 1, 0x41, (byte) 0x9a, 2};

    /**
     * Posts a latch to d.handler. Tasks run in order, so once the latch fires, any decode work
     * posted earlier on the same handler has run.
     */
    static void sync(HWVideoDecoder d) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        d.handler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void initRendersFramesOnlyFromTheFirstSps() throws Exception {
        HWVideoDecoder d = new HWVideoDecoder(new Surface(new SurfaceTexture(1)), 320, 240);
        d.init();
        // A delta sent before any SPS creates the codec but renders nothing.
        d.decode(DELTA, 0);
        sync(d);
        assertNotNull(d.decoder);
        assertEquals(0, d.renderedFrames);
        d.init();
        d.decode(KEY, 33000);
        d.decode(DELTA, 66000);
        sync(d);
        // After init, KEY brings in the SPS, so both KEY and the following DELTA count.
        assertEquals(2, d.renderedFrames);
        d.release();
        assertNull(d.decoder);
    }

    @Test
    public void configureMovesOutputToTheTextureWithAFreshCodec() throws Exception {
        // With no output surface, init creates no codec, and configure(null) changes nothing.
        HWVideoDecoder d = new HWVideoDecoder(null, 320, 240);
        d.init();
        sync(d);
        assertNull(d.decoder);
        d.configure(null);
        d.init();
        sync(d);
        assertNull(d.surface);
        assertNull(d.decoder);
        d.configure(new SurfaceTexture(2));
        d.decode(KEY, 0);
        sync(d);
        MediaCodec first = d.decoder;
        assertNotNull(d.surface);
        assertEquals(1, d.renderedFrames);
        // Configuring a new texture must replace the codec. The DELTA that follows is not
        // rendered, because the new codec waits for an SPS again, so the count stays at 1.
        d.configure(new SurfaceTexture(3));
        d.decode(DELTA, 33000);
        sync(d);
        assertNotSame(first, d.decoder);
        assertEquals(1, d.renderedFrames);
        d.release();
    }

    @Test
    public void resetReplacesTheCodecAndWaitsForSps() throws Exception {
        HWVideoDecoder d = new HWVideoDecoder(new Surface(new SurfaceTexture(1)), 320, 240);
        d.init();
        d.decode(KEY, 0);
        sync(d);
        MediaCodec first = d.decoder;
        d.reset();
        sync(d);
        assertFalse(d.initialized);
        assertNotSame(first, d.decoder);
        // After reset the DELTA is dropped and the KEY counts, so 1 frame before reset plus 1
        // after gives 2.
        d.decode(DELTA, 33000);
        d.decode(KEY, 66000);
        d.release();
        assertEquals(2, d.renderedFrames);
        assertNull(d.decoder);
    }
}
