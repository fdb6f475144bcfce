/*
 * Turns frames arriving on two registered input surfaces, one 720x1280 and one 1280x720, into
 * frames sized for the encoder. initialize() creates two SurfaceTexture-backed Surfaces and
 * registers them with the shared EglSurfaceManager. It then appends five filters in a fixed order:
 * an OesTextureProgram pass for portrait and one for landscape, a WatermarkFilter pass for each,
 * and a final plain ImageFilter pass. drawFrame() reads the current rotation from EglSurfaceManager,
 * latches the matching surface, runs that orientation's OES and watermark passes, then draws
 * through the last filter at the encode size. initialize() calls release() on any failure.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.Rotation;
import media.gpu.image.filter.core.util.GlGeometry;
import video.gles.image.render.filter.TextureUtil;

public class SurfaceTextureRenderer extends BaseFilter {
    private static final String TAG = "an";
    private RenderConfig config;
    /**
     * True when the encode target is taller than it is wide; drawFrame() compares it with the
     * surface orientation to pick the final pass's coordinates.
     */
    private boolean rotated = false;
    /**
     * Texture names from TextureUtil.createTexture(), one per SurfaceTexture; index 0 is portrait
     * and index 1 landscape, as in surfaces and surfaceTextures.
     */
    private int[] textureIds = new int[2];
    private Surface[] surfaces = new Surface[2];
    private SurfaceTexture[] surfaceTextures = new SurfaceTexture[2];

    public static final class RenderConfig extends BaseFilter.BaseFilterInput {
        CameraOpener.EncodeSize encodeParams = null;
    }

    public static final class RenderInfo extends BaseFilter.BaseFilterState {
    }

    @Override
    @TargetApi(15)
    public final boolean initialize(BaseFilter.BaseFilterInput input) {
        // instanceof is already false for null, so null and any other input type are rejected
        // before any state is set.
        if (input == null || !(input instanceof RenderConfig)) {
            return false;
        }
        this.config = (RenderConfig) input;
        this.rotated = this.config.encodeParams.width < this.config.encodeParams.height;
        this.textureIds[0] = TextureUtil.createTexture();
        this.textureIds[1] = TextureUtil.createTexture();
        // One portrait and one landscape input surface
        this.surfaceTextures[0] = new SurfaceTexture(this.textureIds[0]);
        this.surfaceTextures[0].setDefaultBufferSize(720, 1280);
        this.surfaces[0] = new Surface(this.surfaceTextures[0]);
        if (!EglSurfaceManager.getInstance().registerSurface(this.surfaces[0], 720, 1280)) {
            release();
            return false;
        }
        this.surfaceTextures[1] = new SurfaceTexture(this.textureIds[1]);
        this.surfaceTextures[1].setDefaultBufferSize(1280, 720);
        this.surfaces[1] = new Surface(this.surfaceTextures[1]);
        if (!EglSurfaceManager.getInstance().registerSurface(this.surfaces[1], 1280, 720)) {
            release();
            return false;
        }
        // Arranges the encode size as portrait: 1280x720 leaves rotated false, giving outputWidth
        // 720 and outputHeight 1280; 720x1280 keeps 720 and 1280.
        int outputWidth = this.rotated ? this.config.encodeParams.width : this.config.encodeParams.height;
        int outputHeight = this.rotated ? this.config.encodeParams.height : this.config.encodeParams.width;
        OesTextureProgram portraitFilter = new OesTextureProgram();
        boolean portraitFilterReady = portraitFilter.init();
        portraitFilter.setOutputSize(outputWidth, outputHeight);
        // Each filter is added before its success check, so it is already in the list when
        // release() runs; drawFrame() depends on this order, indexes 0 to 4.
        addFilter(portraitFilter);
        if (!portraitFilterReady) {
            release();
            return false;
        }
        OesTextureProgram landscapeFilter = new OesTextureProgram();
        boolean landscapeFilterReady = landscapeFilter.init();
        // The landscape pass swaps the dimensions to match the 1280x720 surface.
        landscapeFilter.setOutputSize(outputHeight, outputWidth);
        addFilter(landscapeFilter);
        if (!landscapeFilterReady) {
            release();
            return false;
        }
        WatermarkFilter portraitWatermark = new WatermarkFilter();
        boolean portraitWatermarkReady = portraitWatermark.init();
        portraitWatermark.setInputSize(outputWidth, outputHeight);
        portraitWatermark.setOutputSize(outputWidth, outputHeight);
        if (this.config.encodeParams.watermark != null) {
            // Offsets become fractions of the output size; the cast keeps the division in floating
            // point, e.g. offsetX 72 on width 720 gives 0.1.
            float centerX = (float) this.config.encodeParams.offsetX / outputWidth;
            float centerY = (float) this.config.encodeParams.offsetY / outputHeight;
            portraitWatermark.setWatermark(this.config.encodeParams.watermark, centerX, centerY);
            portraitWatermark.enableWatermark(true);
        } else {
            portraitWatermark.enableWatermark(false);
        }
        portraitWatermark.setDisplaySize(outputWidth, outputHeight);
        addFilter(portraitWatermark);
        if (!portraitWatermarkReady) {
            release();
            return false;
        }
        WatermarkFilter landscapeWatermark = new WatermarkFilter();
        boolean landscapeWatermarkReady = landscapeWatermark.init();
        landscapeWatermark.setInputSize(outputHeight, outputWidth);
        landscapeWatermark.setOutputSize(outputHeight, outputWidth);
        if (this.config.encodeParams.watermark != null) {
            // The landscape frame is outputHeight wide, so the divisors are swapped here too.
            float landscapeCenterX = (float) this.config.encodeParams.offsetX / outputHeight;
            float landscapeCenterY = (float) this.config.encodeParams.offsetY / outputWidth;
            landscapeWatermark.setWatermark(this.config.encodeParams.watermark, landscapeCenterX, landscapeCenterY);
            landscapeWatermark.enableWatermark(true);
        } else {
            landscapeWatermark.enableWatermark(false);
        }
        landscapeWatermark.setDisplaySize(outputHeight, outputWidth);
        addFilter(landscapeWatermark);
        if (!landscapeWatermarkReady) {
            release();
            return false;
        }
        ImageFilter displayer = new ImageFilter();
        boolean displayerReady = displayer.init();
        addFilter(displayer);
        if (!displayerReady) {
            release();
            return false;
        }
        return true;
    }

    @Override
    public final void release() {
        super.release();
        EglSurfaceManager.getInstance().unregisterSurface(this.surfaces[0]);
        EglSurfaceManager.getInstance().unregisterSurface(this.surfaces[1]);
        // release() also runs after a half-finished initialize(), so each Surface and
        // SurfaceTexture is checked for null first.
        if (this.surfaces[0] != null) {
            this.surfaces[0].release();
        }
        if (this.surfaces[1] != null) {
            this.surfaces[1].release();
        }
        if (this.surfaceTextures[0] != null) {
            this.surfaceTextures[0].release();
        }
        if (this.surfaceTextures[1] != null) {
            this.surfaceTextures[1].release();
        }
        this.surfaceTextures[0] = null;
        this.surfaceTextures[1] = null;
        GLES20.glDeleteTextures(2, this.textureIds, 0);
    }

    @Override
    final boolean accepts(BaseFilter.BaseFilterState info) {
        return info instanceof RenderInfo;
    }

    @Override
    public final void setOutputSize(int width, int height) {
        // Repeating the current size does nothing; otherwise resize() runs before the stored size
        // changes.
        if (this.width == width && this.height == height) {
            return;
        }
        resize(width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public final int drawFrame(int inputTexId) {
        // With no filters the input texture is returned untouched; otherwise inputTexId is never
        // read and the frame comes from a SurfaceTexture.
        if (this.filters.isEmpty()) {
            return inputTexId;
        }
        int orientation = EglSurfaceManager.getInstance().getRotation();
        int outputWidth = this.rotated ? this.config.encodeParams.width : this.config.encodeParams.height;
        int outputHeight = this.rotated ? this.config.encodeParams.height : this.config.encodeParams.width;
        int filterIdx = 0;
        int inputTexture = 0;
        boolean hRotate = false;
        // 0/180 degrees read the portrait surface, 90/270 the landscape one
        if (orientation % 180 == 0) {
            inputTexture = this.textureIds[0];
            if (this.surfaceTextures[0] != null) {
                // updateTexImage latches the newest frame into the texture and needs the GL
                // context current on this thread.
                this.surfaceTextures[0].updateTexImage();
            }
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            hRotate = true;
        } else if (orientation % 180 != 0) {
            inputTexture = this.textureIds[1];
            if (this.surfaceTextures[1] != null) {
                this.surfaceTextures[1].updateTexImage();
            }
            GLES20.glViewport(0, 0, outputHeight, outputWidth);
            // filterIdx 1 selects the landscape OES pass at index 1 and, below, the landscape
            // watermark pass at index 3.
            filterIdx = 1;
        }
        int oesTexture = this.filters.get(filterIdx).processTexture(inputTexture);
        // Adding 2 pairs each OES pass with the watermark pass of the same orientation.
        int watermarkTexture = this.filters.get(filterIdx + 2).processTexture(oesTexture);
        ImageFilter displayer = this.filters.get(4);
        // A 90-degree turn is used when the surface orientation differs from the encode target's:
        // encode 1280x720 (rotated false) at rotation 0 sets hRotate true, so rotated == !hRotate holds.
        if (this.rotated == (!hRotate)) {
            displayer.setCoordinates(GlGeometry.vertices, GlGeometry.getTextureCoords(Rotation.ROTATION_90, false, true));
        } else {
            displayer.setCoordinates(GlGeometry.vertices, GlGeometry.getTextureCoords(Rotation.NORMAL, false, true));
        }
        // The final pass draws at the full encode size, but the watermark pass's texture is what
        // gets returned.
        GLES20.glViewport(0, 0, this.config.encodeParams.width, this.config.encodeParams.height);
        displayer.drawToSurface(watermarkTexture);
        return watermarkTexture;
    }
}
