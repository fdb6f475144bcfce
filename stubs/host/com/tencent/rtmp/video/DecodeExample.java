/*
 * Example run under Robolectric (its MediaCodec, SurfaceTexture and GLES20 shadows are the
 * device): decodes a few H.264 access units with HWVideoDecoder onto a SurfaceTexture, then
 * uploads I420, NV12, NV21 and RGBA frames to a YuvTextureFilter and draws each one.
 * Run: mvn -o -q test -Dtest=DecodeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.tencent.rtmp.video;

import android.app.Application;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecodeExample {
    // SPS, PPS and an IDR slice, then a non-IDR slice (Annex-B, start-code prefixed).
    static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x38,
            (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0};
    static final byte[] DELTA_FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9a, 2};

    @Test
    public void run() {
        int width = 320;
        int height = 240;

        HWVideoDecoder decoder = new HWVideoDecoder(null, width, height);
        SurfaceTexture output = new SurfaceTexture(video.gles.image.render.filter.TextureUtil.createTexture());
        decoder.configure(output);
        decoder.decode(DELTA_FRAME, 0);         // dropped: no SPS yet
        decoder.decode(KEY_FRAME, 33333);
        decoder.decode(DELTA_FRAME, 66666);
        decoder.reset();                        // fresh codec: waits for SPS again
        decoder.decode(DELTA_FRAME, 99999);     // dropped
        decoder.decode(KEY_FRAME, 133333);
        decoder.release();                      // runs what was posted, then ends the thread
        System.out.println("decoder: " + decoder.renderedFrames + " frames rendered to the SurfaceTexture, codec "
                + (decoder.decoder == null ? "released" : "still open"));

        YuvTextureFilter filter = new YuvTextureFilter();
        System.out.println("YuvTextureFilter init: " + filter.init());
        filter.setOutputSize(width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        String[] names = {"I420", "NV21", "NV12"};
        for (int type = 1; type <= 3; type++) {
            filter.uploadYuv(yuv, width, height, type);
            System.out.println(names[type - 1] + " frame drawn into texture " + filter.processTexture(-1));
        }
        filter.uploadRgba(new byte[width * height * 4], width, height);
        System.out.println("RGBA frame drawn into texture " + filter.processTexture(-1));
        filter.destroy();
    }
}
