/*
 * Accepts raw frames from the caller and routes them onto the GPU: each encode call copies the
 * bytes into an EncodeTask and posts it to the sink from setup, and the task, when run, uploads
 * them into the YuvTextureFilter and calls sink.startRendering. setup sets inited and builds the
 * filter chain, YuvTextureFilter then an OverlayFilter; before setup, and after release, every
 * encode call logs an error and drops the frame.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

public class EncoderRawBufInput extends BaseFilter {
    public static final String TAG = "am";
    private boolean inited = false;
    private EncoderInput inputConfig = null;
    private YuvTextureFilter yuvFilter;

    public static final class EncoderInput extends BaseFilter.BaseFilterInput {
        public CameraOpener.EncodeSize settings = null;
        public GLRenderThread sink = null;
    }

    @Override
    public final void release() {
        super.release();
        this.inited = false;
    }

    public final void encodeI420(byte[] data, int width, int height) {
        // Type 1 is the planar layout: full Y plane, then a quarter-size U plane and a
        // quarter-size V plane.
        queueYuv(data, width, height, 1);
    }

    public final void encodeNv21(byte[] data, int width, int height) {
        // NV21 interleaves V then U: type 2, whose odd bytes the shader reads as U.
        queueYuv(data, width, height, 2);
    }

    public final void encodeNv12(byte[] data, int width, int height) {
        // NV12 interleaves U then V: type 3, whose even bytes the shader reads as U.
        queueYuv(data, width, height, 3);
    }

    public final void encodeRgba(byte[] rgba, int width, int height) {
        if (!this.inited) {
            TXLog.e(TAG, "HWEncoderRawBuffInput not inited");
            return;
        }
        EncodeTask task = new EncodeTask();
        // The bytes are copied so the task holds its own data, independent of later changes to the
        // caller's array; a null rgba throws here, while queueYuv catches and logs exceptions.
        task.rgbaData = new byte[rgba.length];
        task.yuvData = null;
        task.width = width;
        task.height = height;
        System.arraycopy(rgba, 0, task.rgbaData, 0, rgba.length);
        // Without a sink the task is dropped silently.
        if (!(this.inputConfig == null || this.inputConfig.sink == null)) {
            this.inputConfig.sink.post(task);
        }
    }

    private void queueYuv(byte[] data, int width, int height, int yuvType) {
        try {
            if (!this.inited) {
                TXLog.e(TAG, "HWEncoderRawBuffInput not inited");
                return;
            }
            EncodeTask task = new EncodeTask();
            task.rgbaData = null;
            task.yuvData = new byte[data.length];
            task.width = width;
            task.height = height;
            task.yuvType = yuvType;
            System.arraycopy(data, 0, task.yuvData, 0, data.length);
            if (this.inputConfig != null && this.inputConfig.sink != null) {
                this.inputConfig.sink.post(task);
            }
        } catch (Exception e) {
            TXLog.e(TAG, "encodeYUV exception:" + e.toString());
        }
    }

    @Override
    public final boolean setup(BaseFilter.BaseFilterInput p) {
        if (p == null || !(p instanceof EncoderInput)) {
            return false;
        }
        this.inputConfig = (EncoderInput) p;
        this.yuvFilter = new YuvTextureFilter();
        this.yuvFilter.init();
        this.yuvFilter.setOutputSize(this.inputConfig.settings.width, this.inputConfig.settings.height);
        addFilter(this.yuvFilter);
        this.inited = true;
        // The overlay follows the YUV stage, with its position given as fractions of the frame as
        // in PublishRenderFilter.
        OverlayFilter filter = new OverlayFilter();
        filter.init();
        filter.setInputSize(this.inputConfig.settings.width, this.inputConfig.settings.height);
        filter.setOutputSize(this.inputConfig.settings.width, this.inputConfig.settings.height);
        if (this.inputConfig.settings.overlayImage != null) {
            filter.setOverlay(this.inputConfig.settings.overlayImage, ((float) this.inputConfig.settings.offsetX) / ((float) this.inputConfig.settings.width), ((float) this.inputConfig.settings.offsetY) / ((float) this.inputConfig.settings.height));
            filter.setOverlayEnabled(true);
        } else {
            filter.setOverlayEnabled(false);
        }
        filter.setRenderSize(this.inputConfig.settings.width, this.inputConfig.settings.height);
        addFilter(filter);
        return true;
    }

    private final class EncodeTask implements Runnable {
        byte[] rgbaData;
        byte[] yuvData;
        int yuvType;
        int width;
        int height;

        private EncodeTask() {
        }

        @Override
        public final void run() {
            // Nothing happens, not even startRendering, if the YUV filter was never built.
            if (EncoderRawBufInput.this.yuvFilter != null) {
                // Each task from this class sets only one of rgbaData and yuvData, so exactly one
                // upload runs per task.
                if (this.rgbaData != null) {
                    EncoderRawBufInput.this.yuvFilter.uploadRgba(this.rgbaData, this.width, this.height);
                }
                if (this.yuvData != null) {
                    EncoderRawBufInput.this.yuvFilter.uploadYuv(this.yuvData, this.width, this.height, this.yuvType);
                }
                if (EncoderRawBufInput.this.inputConfig.sink != null) {
                    EncoderRawBufInput.this.inputConfig.sink.startRendering();
                }
            }
        }
    }
}
