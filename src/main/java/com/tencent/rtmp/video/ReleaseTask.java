/*
 * Tears down render-thread state on that thread: clears the pending task, then releases the
 * renderer, the window surface and the EGL core.
 */
package com.tencent.rtmp.video;

final class ReleaseTask implements Runnable {
    final GLRenderThread thread;

    ReleaseTask(GLRenderThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        this.thread.pendingTask = null;
        if (this.thread.renderer != null) {
            // Renderer release makes GL calls such as glDeleteTextures, so it runs before the EGL
            // core is released.
            this.thread.renderer.release();
            this.thread.renderer = null;
        }
        if (this.thread.windowSurface != null) {
            this.thread.windowSurface.releaseWindow();
            this.thread.windowSurface = null;
        }
        if (this.thread.eglCore != null) {
            this.thread.eglCore.release();
            this.thread.eglCore = null;
        }
    }
}
