/*
 * Sets up and runs a GPU chain that sends an input texture through an overlay stage and, unless
 * settings.skipEncoder is set, on through a preview ImageFilter into an EncoderFilter. setup
 * stores the FilterInput, builds the filters in order and calls release on any failure.
 * processFrame hands back the texture id it was given, so output reaches the encoder as a side
 * effect. handleState and uploadVertices share params, re-reading its mirror flags whenever state
 * 0 arrives.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.Rotation;
import media.gpu.image.filter.core.util.GlGeometry;

import com.tencent.rtmp.TXRtmpApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class PublishRenderFilter extends BaseFilter implements ImageFilter.Listener {
    EncoderFilter publishFilter;
    ImageFilter previewFilter;
    private OverlayFilter overlayFilter;
    private FilterInput params = null;
    protected int[] textureIds = null;

    public static final class FilterInput extends BaseFilter.BaseFilterInput {
        CameraOpener.EncodeSize settings = null;
        ImageFilter.Listener filter = null;
        ByteBuffer buffer = null;
    }

    public static final class FilterStatus extends BaseFilter.BaseFilterState {
        /**
         * Defaults to -1; handleState acts only on 0, so a status left at its default does
         * nothing.
         */
        int state = -1;
    }

    @Override
    public final boolean setup(BaseFilter.BaseFilterInput p) {
        if (!(p instanceof FilterInput)) {
            return false;
        }
        // Stored before the filters are built because uploadVertices, called below, reads
        // params.settings.
        this.params = (FilterInput) p;
        this.overlayFilter = new OverlayFilter();
        if (this.overlayFilter.init()) {
            this.overlayFilter.setInputSize(this.params.settings.width, this.params.settings.height);
            this.overlayFilter.setOutputSize(this.params.settings.width, this.params.settings.height);
            if (this.params.settings.overlayImage != null) {
                // The overlay position is passed as fractions of the frame: with offsetX 72 and
                // width 720, overlayX is 0.1; offsetY is scaled by height the same way.
                float overlayX = ((float) this.params.settings.offsetX) / ((float) this.params.settings.width);
                this.overlayFilter.setOverlay(this.params.settings.overlayImage, overlayX, ((float) this.params.settings.offsetY) / ((float) this.params.settings.height));
                this.overlayFilter.setOverlayEnabled(true);
            } else {
                this.overlayFilter.setOverlayEnabled(false);
            }
            this.overlayFilter.setOutputSize(this.params.settings.width, this.params.settings.height);
            uploadVertices();
            addFilter(this.overlayFilter);
            boolean ok = true;
            // When skipEncoder is set, ok stays true and only the overlay stage is built, so
            // processFrame takes its drawTexture path.
            if (!this.params.settings.skipEncoder) {
                this.previewFilter = new ImageFilter();
                ok = this.previewFilter.init();
                this.previewFilter.prepare();
                this.previewFilter.setOutputSize(this.params.settings.width, this.params.settings.height);
                this.previewFilter.setCoordinates(GlGeometry.vertices, GlGeometry.getTextureCoords(Rotation.NORMAL, false, false));
                addFilter(this.previewFilter);
                // An encoder left from an earlier setup is kept without a new init; a fresh one is
                // initialised and sized, and its init runs only if the preview init succeeded.
                if (this.publishFilter == null) {
                    this.publishFilter = new EncoderFilter();
                    if (ok && this.publishFilter.init()) {
                        this.publishFilter.setOutputSize(this.params.settings.width, this.params.settings.height);
                    } else {
                        ok = false;
                    }
                }
            }
            if (ok) {
                // Allocates one empty RGBA texture of the output size with linear filtering and
                // edge clamping; a GL error reported right after turns ok false.
                this.textureIds = new int[1];
                GLES20.glGenTextures(1, this.textureIds, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.params.settings.width, this.params.settings.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                if (GLES20.glGetError() == GLES20.GL_NO_ERROR) {
                    ok = true;
                } else {
                    ok = false;
                }
            }
            // Any failure calls release, which shuts down the encoder and deletes the texture,
            // before setup reports false.
            if (!ok || GLES20.glGetError() != GLES20.GL_NO_ERROR) {
                release();
                return false;
            }
            return true;
        }
        release();
        return false;
    }

    @Override
    final boolean handleState(BaseFilter.BaseFilterState baseState) {
        // The cast throws ClassCastException for any state that is not a FilterStatus; otherwise
        // the result is true.
        if (((FilterStatus) baseState).state == 0) {
            uploadVertices();
        }
        return true;
    }

    @Override
    public final int processFrame(int textureId) {
        if (this.filters.isEmpty()) {
            return textureId;
        }
        if (this.previewFilter != null) {
            // The overlay renders into its own texture, the preview filter renders that, and the
            // encoder consumes the preview output; the input id is still what is returned.
            int overlayTexture = this.overlayFilter.processTexture(textureId);
            this.publishFilter.processTexture(this.previewFilter.processTexture(overlayTexture));
            return textureId;
        }
        this.overlayFilter.drawTexture(textureId);
        return textureId;
    }

    @Override
    public final void publishFrame(int textureId) {
        // Frames reach the encoder only while TXRtmpApi reports publishing; other frames are
        // dropped here.
        if (TXRtmpApi.isPublishing()) {
            this.publishFilter.processTexture(textureId);
        }
    }

    @Override
    public final void release() {
        super.release();
        if (this.publishFilter != null) {
            this.publishFilter.shutdown();
            this.publishFilter = null;
        }
        if (this.textureIds != null) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds = null;
        }
    }

    private boolean uploadVertices() {
        if (this.overlayFilter == null) {
            return false;
        }
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(GlGeometry.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(GlGeometry.vertices)).position(0);
        FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(GlGeometry.textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Works as mirror XOR focusMirror: mirror false with focusMirror true gives flip true,
        // and both true gives false.
        boolean flip = this.params.settings.focusConfig.focusMirror ? !this.params.settings.mirror : this.params.settings.mirror;
        ((Buffer) texCoordBuffer.put(GlGeometry.getTextureCoords(Rotation.NORMAL, flip, true))).position(0);
        this.overlayFilter.setCoordinateBuffers(vertexBuffer, texCoordBuffer);
        return true;
    }
}
