/*
 * Sets the frame rate on the render thread, clamped to 1..30 (0 becomes 1, 60 becomes 30), which
 * keeps the divisor in renderFrame nonzero.
 */
package com.tencent.rtmp.video;

final class FrameRateTask implements Runnable {
    final int frameRate;
    final GLRenderThread thread;

    FrameRateTask(GLRenderThread thread, int frameRate) {
        this.thread = thread;
        this.frameRate = frameRate;
    }

    @Override
    public final void run() {
        this.thread.fps = this.frameRate;
        if (this.thread.fps <= 0) {
            this.thread.fps = 1;
        } else if (this.thread.fps > 30) {
            this.thread.fps = 30;
        }
        // Resetting both restarts pacing from the next drawn frame.
        this.thread.firstFrameTime = 0L;
        this.thread.frameCount = 0L;
    }
}
