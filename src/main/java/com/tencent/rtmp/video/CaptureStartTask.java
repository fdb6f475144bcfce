/*
 * Runs on the render thread to finish VideoCaptureManager.start(). It points EGL at the encoder's
 * input surface, creates and attaches the renderer, sets size and frame rate, then wakes start().
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

final class CaptureStartTask implements Runnable {
    final VideoCaptureManager manager;
    final CameraOpener.EncodeSize params;

    CaptureStartTask(VideoCaptureManager manager, CameraOpener.EncodeSize params) {
        this.manager = manager;
        this.params = params;
    }

    @Override
    public final void run() {
        // setSurface makes the new context current on the calling thread, so this has to run on
        // the render thread where later GL calls happen.
        this.manager.renderThread.setSurface(this.manager.encoder.getInputSurface());
        EncoderRawBufInput.EncoderInput encoderInput = new EncoderRawBufInput.EncoderInput();
        encoderInput.settings = this.params;
        encoderInput.sink = this.manager.renderThread;
        this.manager.renderThread.attachRenderer(null, MessageFactory.getInstance().create(2, encoderInput));
        this.manager.renderThread.onSizeChanged(this.params.width, this.params.height);
        this.manager.renderThread.setFrameRate(this.params.fps);
        TXRtmpApi.setVideoCaptureState(true);
        // Notifies only after all setup, so start() returns with the render thread ready.
        synchronized (this.manager.lock) {
            this.manager.lock.notify();
        }
    }
}
