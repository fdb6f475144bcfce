/*
 * Tests SurfaceTextureRenderer together with the EglSurfaceManager singleton. Initializing with a
 * 1280x720 encode size registers one surface of 720x1280 and one of 1280x720. The rotation set on
 * the manager decides which texture drawFrame returns, and release removes both surfaces. GL draws
 * counted by RenderGlRecorder show how many passes each frame takes, with and without a watermark.
 * A renderer that failed to initialize returns its input texture unchanged.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RenderGlRecorder.class)
public class RenderSurfaceTest {
    /**
     * A singleton shared by every renderer and test, which is why setUp puts its rotation back to
     * 0.
     */
    private final EglSurfaceManager surfaces = EglSurfaceManager.getInstance();

    @Before
    public void setUp() {
        RenderGlRecorder.clear();
        surfaces.setRotation(0);
    }

    private static SurfaceTextureRenderer.RenderConfig config(Bitmap watermark) {
        SurfaceTextureRenderer.RenderConfig config = new SurfaceTextureRenderer.RenderConfig();
        config.encodeParams = new CameraOpener.EncodeSize();
        config.encodeParams.width = 1280;
        config.encodeParams.height = 720;
        config.encodeParams.offsetX = 72;
        config.encodeParams.offsetY = 128;
        config.encodeParams.watermark = watermark;
        // Every test uses a 1280x720 encode size with offsets 72 and 128. Only the watermark
        // bitmap varies.
        return config;
    }

    @Test
    public void bothInputSurfacesAreDrawnWithTheWatermark() {
        SurfaceTextureRenderer renderer = new SurfaceTextureRenderer();
        assertTrue(renderer.initialize(config(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))));
        assertNotNull(surfaces.getSurface(720, 1280));
        assertNotNull(surfaces.getSurface(1280, 720));

        int portrait = renderer.drawFrame(0);
        // OES pass, watermark pass (frame, then the watermark over it), final pass
        assertEquals(4, RenderGlRecorder.draws);
        // Rotation 90 must make drawFrame return a different texture from the one returned at 0.
        // Each frame again takes 4 draws, so the total reaches 8.
        surfaces.setRotation(90);
        int landscape = renderer.drawFrame(0);
        assertEquals(8, RenderGlRecorder.draws);
        assertNotEquals(-1, portrait);
        assertNotEquals(-1, landscape);
        assertNotEquals(portrait, landscape);

        renderer.release();
        // Release must remove both registered sizes from the manager.
        assertNull(surfaces.getSurface(720, 1280));
        assertNull(surfaces.getSurface(1280, 720));
    }

    @Test
    public void withoutWatermarkOnlyTheFrameIsDrawn() {
        SurfaceTextureRenderer renderer = new SurfaceTextureRenderer();
        assertTrue(renderer.initialize(config(null)));
        renderer.drawFrame(0);
        // Without a watermark the watermark pass draws only the frame, so the total is one less
        // than with a watermark: 3.
        assertEquals(3, RenderGlRecorder.draws);
        renderer.release();
    }

    @Test
    public void aSecondRendererCannotTakeTheRegisteredSizes() {
        SurfaceTextureRenderer first = new SurfaceTextureRenderer();
        SurfaceTextureRenderer second = new SurfaceTextureRenderer();
        // A null config fails. A renderer that is not initialized hands back the texture it was
        // given, 7.
        assertFalse(second.initialize(null));
        assertEquals(7, second.drawFrame(7));
        assertTrue(first.initialize(config(null)));
        // While the first renderer holds both sizes, a second one cannot initialize. Once the
        // first releases them, the second can.
        assertFalse(second.initialize(config(null)));
        assertEquals(7, second.drawFrame(7));
        assertNotNull(surfaces.getSurface(720, 1280));
        first.release();
        assertTrue(second.initialize(config(null)));
        second.release();
    }
}
