/*
 * Runs renderFrame(), which posts a new one 1 ms later, keeping the loop going until exiting is
 * set.
 */
package com.tencent.rtmp.video;

final class DelayedRenderTask implements Runnable {
    final GLRenderThread thread;

    DelayedRenderTask(GLRenderThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        this.thread.renderFrame();
    }
}
