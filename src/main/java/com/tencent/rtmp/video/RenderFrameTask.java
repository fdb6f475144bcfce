/*
 * Runs one renderFrame() tick; requestRender() posts it once to start the loop, which then reposts
 * itself.
 */
package com.tencent.rtmp.video;

final class RenderFrameTask implements Runnable {
    final GLRenderThread thread;

    RenderFrameTask(GLRenderThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        this.thread.renderFrame();
    }
}
