/*
 * Tests YuvTextureFilter's uploads and draw on a 4x2 output. Each pixel layout has its own uploads
 * and sets the isYUV and yuvType uniforms that RenderGlRecorder records. setUp initializes the
 * filter and then empties the upload list, so each test sees only its own uploads. assertDrawn
 * runs one draw and checks the uniforms it set.
 */
package com.tencent.rtmp.video;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RenderGlRecorder.class)
public class YuvRenderTest {
    private final YuvTextureFilter filter = new YuvTextureFilter();

    @Before
    public void setUp() {
        RenderGlRecorder.clear();
        assertTrue(filter.init());
        filter.setOutputSize(4, 2);
        RenderGlRecorder.uploads.clear();
    }

    private void assertDrawn(int isYuv, int yuvType) {
        // Passing -1 as the input texture must still return a texture other than -1.
        assertNotEquals(-1, filter.processTexture(-1));
        assertEquals(1, RenderGlRecorder.draws);
        assertEquals(isYuv, RenderGlRecorder.uniforms.get("isYUV"));
        assertEquals(yuvType, RenderGlRecorder.uniforms.get("yuvType"));
    }

    @Test
    public void i420UploadsThreePlanesAndDrawsAsPlanarYuv() {
        filter.uploadYuv(new byte[12], 4, 2, 1);
        // Type 1 is planar: for 4x2 that is an 8-byte Y plane plus 2x1 U and V planes of 2 bytes
        // each, 12 bytes in all.
        assertEquals(asList("4x2 lum 8", "2x1 lum 2", "2x1 lum 2"), RenderGlRecorder.uploads);
        assertDrawn(1, 1);
    }

    @Test
    public void nv12AndNv21UploadYAndInterleavedChroma() {
        filter.uploadYuv(new byte[12], 4, 2, 3);
        // Types 3 and 2 upload Y and then one interleaved chroma plane as a 4x1 luminance texture
        // of 4 bytes, and texture_size reports that plane as "4.0x1.0".
        assertEquals(asList("4x2 lum 8", "4x1 lum 4"), RenderGlRecorder.uploads);
        assertDrawn(1, 3);
        assertEquals("4.0x1.0", RenderGlRecorder.uniforms.get("texture_size"));
        RenderGlRecorder.draws = 0;
        filter.uploadYuv(new byte[12], 4, 2, 2);
        assertDrawn(1, 2);
    }

    @Test
    public void rgbaUploadSwitchesTheDrawToTheRgbaTexture() {
        filter.uploadYuv(new byte[12], 4, 2, 1);
        RenderGlRecorder.uploads.clear();
        // 4x2 pixels at 4 bytes each = 32. isYUV drops to 0, while yuvType keeps the 1 from the
        // earlier I420 upload.
        filter.uploadRgba(new byte[32], 4, 2);
        assertEquals(asList("4x2 rgba 32"), RenderGlRecorder.uploads);
        assertDrawn(0, 1);
    }

    @Test
    public void uploadsBeforeInitOrWithoutDataChangeNothing() {
        // A filter that was never initialized ignores uploads, and null data is ignored too. The
        // draw still happens, with both uniforms at 0.
        YuvTextureFilter fresh = new YuvTextureFilter();
        fresh.uploadYuv(new byte[12], 4, 2, 1);
        fresh.uploadRgba(new byte[32], 4, 2);
        filter.uploadYuv(null, 4, 2, 3);
        filter.uploadRgba(null, 4, 2);
        assertEquals(asList(), RenderGlRecorder.uploads);
        assertDrawn(0, 0);
    }
}
