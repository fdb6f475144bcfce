/*
 * Turns frames arriving on two registered input surfaces, one 720x1280 and one 1280x720, into
 * frames sized for the encoder. initialize() creates two SurfaceTexture-backed Surfaces and
 * registers them with the shared EglSurfaceManager. It then appends five filters in a fixed order:
 * an OesTextureProgram pass for portrait and one for landscape, a WatermarkFilter pass for each,
 * and a final pass of type e. drawFrame() reads the current rotation from EglSurfaceManager,
 * latches the matching surface, runs that orientation's OES and watermark passes, then draws
 * through the last filter at the encode size. initialize() calls release() on any failure.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import a.a.a.a.a.e;
import a.a.a.a.a.q;
import a.a.a.a.a.r;
import a.a.a.a.a.a.a_2;

public class SurfaceTextureRenderer extends BaseFilter {
    private static final String TAG = "an";
    private RenderConfig config;
    /**
     * True when the encode target is taller than it is wide; drawFrame() compares it with the
     * surface orientation to pick the final pass's coordinates.
     */
    private boolean rotated = false;
    /**
     * Texture names from q.a(), one per SurfaceTexture; index 0 is portrait and index 1 landscape,
     * as in surfaces and surfaceTextures.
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
        this.textureIds[0] = q.a();
        this.textureIds[1] = q.a();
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
        OesTextureProgram filter = new OesTextureProgram();
        boolean success = filter.f();
        filter.a(outputWidth, outputHeight);
        // Each filter is added before its success check, so it is already in the list when
        // release() runs; drawFrame() depends on this order, indexes 0 to 4.
        addFilter(filter);
        if (!success) {
            release();
            return false;
        }
        OesTextureProgram filter2 = new OesTextureProgram();
        boolean success2 = filter2.f();
        // The landscape pass swaps the dimensions to match the 1280x720 surface.
        filter2.a(outputHeight, outputWidth);
        addFilter(filter2);
        if (!success2) {
            release();
            return false;
        }
        WatermarkFilter formatter = new WatermarkFilter();
        boolean success3 = formatter.f();
        formatter.setInputSize(outputWidth, outputHeight);
        formatter.a(outputWidth, outputHeight);
        if (this.config.encodeParams.watermark != null) {
            // Offsets become fractions of the output size; the cast keeps the division in floating
            // point, e.g. offsetX 72 on width 720 gives 0.1.
            float centerX = (float) this.config.encodeParams.offsetX / outputWidth;
            float centerY = (float) this.config.encodeParams.offsetY / outputHeight;
            formatter.setWatermark(this.config.encodeParams.watermark, centerX, centerY);
            formatter.enableWatermark(true);
        } else {
            formatter.enableWatermark(false);
        }
        formatter.setDisplaySize(outputWidth, outputHeight);
        addFilter(formatter);
        if (!success3) {
            release();
            return false;
        }
        WatermarkFilter formatter2 = new WatermarkFilter();
        boolean success4 = formatter2.f();
        formatter2.setInputSize(outputHeight, outputWidth);
        formatter2.a(outputHeight, outputWidth);
        if (this.config.encodeParams.watermark != null) {
            // The landscape frame is outputHeight wide, so the divisors are swapped here too.
            float centerX2 = (float) this.config.encodeParams.offsetX / outputHeight;
            float centerY2 = (float) this.config.encodeParams.offsetY / outputWidth;
            formatter2.setWatermark(this.config.encodeParams.watermark, centerX2, centerY2);
            formatter2.enableWatermark(true);
        } else {
            formatter2.enableWatermark(false);
        }
        formatter2.setDisplaySize(outputHeight, outputWidth);
        addFilter(formatter2);
        if (!success4) {
            release();
            return false;
        }
        e displayer = new e();
        boolean success5 = displayer.f();
        addFilter(displayer);
        if (!success5) {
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
        int tex = this.filters.get(filterIdx).a(inputTexture);
        // Adding 2 pairs each OES pass with the watermark pass of the same orientation.
        int tex2 = this.filters.get(filterIdx + 2).a(tex);
        e displayer = this.filters.get(4);
        // r.b is used when the surface orientation differs from the encode target's: encode
        // 1280x720 (rotated false) at rotation 0 sets hRotate true, so rotated == !hRotate holds.
        if (this.rotated == (!hRotate)) {
            displayer.a(a_2.e, a_2.a(r.b, false, true));
        } else {
            displayer.a(a_2.e, a_2.a(r.a, false, true));
        }
        // The final pass draws at the full encode size, but the watermark pass's texture is what
        // gets returned.
        GLES20.glViewport(0, 0, this.config.encodeParams.width, this.config.encodeParams.height);
        displayer.b(tex2);
        return tex2;
    }
}
