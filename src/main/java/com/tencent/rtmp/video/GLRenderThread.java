/*
 * Owns a dedicated handler thread holding an EGL context and window surface, and runs a
 * self-reposting render loop on it. requestRender() posts the first tick, and each renderFrame()
 * reposts itself 1 ms later until exiting is set. A tick draws only while rendering is true and
 * the frame-rate schedule allows it. setSurface() builds EGL state on the thread that calls it,
 * which is why CaptureStartTask runs it there. quit() releases renderer, surface and EGL core on
 * this thread through ReleaseTask and stops the looper.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

public class GLRenderThread {
    private static final String TAG = "ar";
    EglCore eglCore;
    Handler handler;
    WindowSurface windowSurface;
    /**
     * Guarded by synchronized(this), since startRendering() and quitLooper() set it from other
     * threads.
     */
    boolean rendering = false;
    /**
     * renderFrame() checks this to stop reposting; the constructor clears it once the handler
     * exists.
     */
    boolean exiting = true;
    private boolean paused = true;
    Object exitLock = new Object();
    int textureId = -1;
    BaseFilter renderer = null;
    /**
     * frameCount and firstFrameTime pace drawing, and FrameRateTask resets both.
     */
    long frameCount = 0;
    long firstFrameTime = 0;
    /**
     * When set, renderFrame() runs this in place of drawing on each due tick.
     */
    Runnable pendingTask = null;
    /**
     * Frames per second; FrameRateTask keeps it between 1 and 30.
     */
    int fps = 25;
    private StatusCallback statusCallback = null;

    public interface StatusCallback {
        void onStatusChanged(int status);
    }

    public final void post(Runnable task) {
        Handler handler = this.handler;
        // After quit the handler is null, so later posts are dropped.
        if (handler != null) {
            handler.post(task);
        }
    }

    public final void requestRender() {
        // Must be called before quit(), since handler is null afterwards.
        this.handler.post(new RenderFrameTask(this));
    }

    public final BaseFilter getRenderer() {
        return this.renderer;
    }

    public final void startRendering() {
        synchronized (this) {
            this.rendering = true;
        }
    }

    public GLRenderThread() {
        HandlerThread thread = new HandlerThread("TXGLRender");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.exiting = false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean quitLooper() throws InterruptedException {
        this.exiting = true;
        synchronized (this) {
            this.rendering = false;
        }
        this.statusCallback = null;
        Runnable task = new ReleaseTask(this);
        if (Looper.myLooper() == this.handler.getLooper()) {
            // Waiting on the render thread itself would never be woken, so the release runs
            // inline.
            task.run();
            this.handler.getLooper().quitSafely();
        } else {
            synchronized (this.exitLock) {
                // exitLock is held across the post, so SyncRunTask cannot notify before wait()
                // releases it; quitSafely still runs messages already due, including this one.
                this.handler.post(new SyncRunTask(this, task));
                this.handler.getLooper().quitSafely();
                this.exitLock.wait();
            }
        }
        this.handler = null;
        return true;
    }

    final boolean quit() {
        boolean success = false;
        try {
            success = quitLooper();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return success;
    }

    final boolean attachRenderer(StatusCallback callback, BaseFilter newRenderer) {
        if (newRenderer == null) {
            // instanceof doubles as the null check for the callback, which gets -1 when no
            // renderer is given and 0 otherwise.
            if (callback instanceof StatusCallback) {
                callback.onStatusChanged(-1);
            }
            return false;
        } else if (this.renderer != null) {
            // The previous renderer is released before the new one replaces it.
            this.renderer.release();
            this.renderer = null;
            this.renderer = newRenderer;
            if (!(callback instanceof StatusCallback)) {
                return true;
            }
            callback.onStatusChanged(0);
            return true;
        } else {
            this.renderer = newRenderer;
            if (!(callback instanceof StatusCallback)) {
                return true;
            }
            callback.onStatusChanged(0);
            return true;
        }
    }

    public final void onSizeChanged(int width, int height) {
        // A GL call, so this must run on the render thread with the context current.
        GLES20.glViewport(0, 0, width, height);
        if (this.renderer != null) {
            this.renderer.setOutputSize(width, height);
        }
    }

    public final void setFrameRate(int fps) {
        Handler handler = this.handler;
        if (handler != null) {
            // Applied later on the render thread, so the pacing fields change only there.
            handler.post(new FrameRateTask(this, fps));
        }
    }

    final boolean setSurface(Surface surface) {
        if (surface == null) {
            return false;
        }
        this.statusCallback = null;
        // The old window surface is released before the EGL core it was made from.
        if (this.windowSurface != null) {
            this.windowSurface.releaseWindow();
            this.windowSurface = null;
        }
        if (this.eglCore != null) {
            this.eglCore.release();
            this.eglCore = null;
        }
        this.eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        this.windowSurface = new WindowSurface(this.eglCore, surface);
        this.windowSurface.makeCurrent();
        return true;
    }

    final void renderFrame() {
        if (this.exiting) {
            return;
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Reposting before the rendering check keeps the loop alive while rendering is false.
            handler.postDelayed(new DelayedRenderTask(this), 1L);
        }
        synchronized (this) {
            if (!this.rendering) {
                return;
            }
        }
        long timestamp = System.nanoTime();
        // Only draw once the time for the next frame at the current rate has come
        if (timestamp - this.firstFrameTime >= (this.frameCount * 1000 * 1000 * 1000) / this.fps) {
            if (this.firstFrameTime == 0) {
                // Since firstFrameTime is 0 here, this stores timestamp, so the schedule starts at
                // the first drawn frame.
                this.firstFrameTime = timestamp - this.firstFrameTime;
            }
            this.frameCount++;
            if (this.pendingTask != null) {
                this.pendingTask.run();
                // A pending task counts as a frame, but nothing is drawn or swapped.
                return;
            }
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            int texId = this.textureId;
            if (this.renderer != null) {
                this.renderer.drawFrame(texId);
            }
            // Stamps the frame with the current nanoTime before swapping it to the window surface.
            this.windowSurface.setPresentationTime(System.nanoTime());
            this.windowSurface.swapBuffers();
        }
    }

    public class EglSurfaceBase {
        protected EglCore eglCore;
        private EGLSurface eglSurface;
        protected int surfaceHeight;
        protected int surfaceWidth;

        protected EglSurfaceBase(EglCore eglCore) {
            this.eglSurface = EGL14.EGL_NO_SURFACE;
            this.surfaceWidth = -1;
            this.surfaceHeight = -1;
            this.eglCore = eglCore;
        }

        public final void createSurface(Object surface) {
            // One EGL surface per object: a second createSurface() throws unless destroy() ran in
            // between.
            if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
                throw new IllegalStateException("surface already created");
            }
            this.eglSurface = this.eglCore.createWindowSurface(surface);
        }

        public final void destroy() {
            this.eglCore.releaseSurface(this.eglSurface);
            this.eglSurface = EGL14.EGL_NO_SURFACE;
            this.surfaceHeight = -1;
            this.surfaceWidth = -1;
        }

        public final void makeCurrent() {
            this.eglCore.makeCurrent(this.eglSurface);
        }

        public final boolean swapBuffers() {
            boolean result = this.eglCore.swapBuffers(this.eglSurface);
            // A failed swap is only logged, and the result is returned to the caller.
            if (!result) {
                Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
            }
            return result;
        }

        public final void setPresentationTime(long nsecs) {
            this.eglCore.setPresentationTime(this.eglSurface, nsecs);
        }
    }

    public final class WindowSurface extends EglSurfaceBase {
        private boolean ownsSurface;
        private Surface surface;

        public WindowSurface(EglCore eglCore, Surface surface) {
            super(eglCore);
            createSurface(surface);
            this.surface = surface;
            // ownsSurface is set true here, so releaseWindow() also releases the Surface passed
            // in, such as the encoder's input surface.
            this.ownsSurface = true;
        }

        public final void releaseWindow() {
            // The EGL surface is destroyed before the Surface it wraps is released.
            destroy();
            if (this.surface != null) {
                if (this.ownsSurface) {
                    this.surface.release();
                }
                this.surface = null;
            }
        }
    }
}
