/*
 * Runs one renderFrame() tick; requestRender() posts it once to start the loop, which then reposts
 * itself.
 */
package com.tencent.rtmp.video;

final class RenderFrameTask implements Runnable {
    final GLRenderThread thread;

    RenderFrameTask(GLRenderThread gLRenderThread) {
        this.thread = gLRenderThread;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.thread.renderFrame();
    }
}
