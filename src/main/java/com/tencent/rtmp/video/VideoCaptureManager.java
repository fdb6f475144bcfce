/*
 * Starts and stops a capture session made of a hardware H.264 encoder and a GL render thread that
 * draws into the encoder's input surface. Every public method holds lock, and start() blocks until
 * CaptureStartTask has set the render thread up.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

public class VideoCaptureManager {
    private static final String TAG = "ao";
    HwH264Encoder encoder = null;
    Object lock = new Object();
    GLRenderThread renderThread = null;

    public final void start(CameraOpener.EncodeSize params) {
        synchronized (this.lock) {
            releaseResources();
            this.encoder = new HwH264Encoder();
            this.encoder.startEncoder(params);
            TXRtmpApi.setVideoEncoderParam(params.width, params.height, 0);
            this.renderThread = new GLRenderThread();
            this.renderThread.requestRender();
            // The lock is held from here until wait() releases it, so the task's notify cannot
            // come before the wait.
            this.renderThread.post(new CaptureStartTask(this, params));
            try {
                // Released by CaptureStartTask once the render thread is set up
                this.lock.wait();
            } catch (InterruptedException e) {
                // On interrupt, start() returns with the encoder and render thread still in place
                // and the thread's interrupt status set again for its caller.
                e.printStackTrace();
                TXLog.e(TAG, "start failed !!! " + e.toString());
                Thread.currentThread().interrupt();
            }
        }
    }

    public final void stop() {
        synchronized (this.lock) {
            releaseResources();
        }
    }

    private void releaseResources() {
        if (this.renderThread != null) {
            // When called off the render thread, quit() blocks until the window surface on the
            // encoder's input surface is released, so nothing draws into it after the encoder
            // stops.
            this.renderThread.quit();
        }
        this.renderThread = null;
        if (this.encoder != null) {
            this.encoder.stopEncoding();
        }
        this.encoder = null;
    }

    public final BaseFilter getRenderer() {
        synchronized (this.lock) {
            if (this.renderThread == null) {
                return null;
            }
            return this.renderThread.getRenderer();
        }
    }

    public final void setSize(int width, int height) {
        synchronized (this.lock) {
            if (this.encoder == null) {
                return;
            }
            // Only the target size is filled in; every other field keeps its EncodeSize default.
            CameraOpener.EncodeSize size = new CameraOpener.EncodeSize();
            size.targetWidth = width;
            size.targetHeight = height;
            this.encoder.updateSize(size);
        }
    }

    public final void setEncoderOption(int bitrate) {
        synchronized (this.lock) {
            if (this.encoder == null) {
                return;
            }
            this.encoder.setBitrate(bitrate);
        }
    }
}
