/*
 * A SurfaceView that runs a GLSurfaceView.Renderer on its own GL thread with an EGL14 context:
 * the thread makes the view's window surface current, calls onSurfaceCreated/onSurfaceChanged as
 * the surface comes and changes, and draws and swaps either on request (render mode 0) or
 * continuously (1). queueEvent runs work on that thread. The GL10/EGLConfig arguments of the
 * renderer callbacks are null: the renderer is written against GLES20.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Order matters: surface callbacks reach the GL thread only after setRenderer has started it,
 * because queueEvent drops work while there is no handler. A surface created before setRenderer
 * never gets an EGL window surface.
 */
public class BaseGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "BaseGLSurfaceView";

    /** Picks an RGBA config with the given bits per channel that can render OpenGL ES 2. */
    public static class EglConfigFactory {
        final int bits;

        public EglConfigFactory(int bits) {
            this.bits = bits;
        }

        EGLConfig chooseConfig(EGLDisplay display, int clientVersion) {
            // With bits 8 and version 2, the request asks for 8-bit red, green, blue and alpha
            // plus the ES2 renderable bit; version 1 uses the ES1 bit instead.
            int renderable = clientVersion >= 2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT;
            int[] attribs = {EGL14.EGL_RED_SIZE, bits, EGL14.EGL_GREEN_SIZE, bits, EGL14.EGL_BLUE_SIZE, bits,
                    EGL14.EGL_ALPHA_SIZE, bits, EGL14.EGL_RENDERABLE_TYPE, renderable, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // At most one config is requested. A failed call or zero matches returns null, which
            // createContext passes on to eglCreateContext.
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return null;
            }
            return configs[0];
        }
    }

    /**
     * createContext reads this on the GL thread, so setupEgl must run before setRenderer for the
     * config and context to be version 2.
     */
    private int clientVersion = 1;
    private EglConfigFactory configFactory = new EglConfigFactory(8);
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    /**
     * Null before setRenderer and after detach; queueEvent and requestRender do nothing while it
     * is null.
     */
    private Handler glHandler;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;
    private EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
    /** Set while a frame is queued, so requests do not pile up. */
    private boolean drawQueued;

    public BaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** The GL thread makes an OpenGL ES 2 context. */
    public void setupEgl() {
        this.clientVersion = 2;
    }

    public void setEGLConfigChooser(EglConfigFactory factory) {
        this.configFactory = factory;
    }

    /** Starts the GL thread; it builds the EGL context before anything queued after it runs. */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        // A second call throws, so each view has at most one GL thread and one renderer.
        if (this.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        HandlerThread thread = new HandlerThread("GLThread");
        thread.start();
        this.glHandler = new Handler(thread.getLooper());
        // This is posted first, so the looper runs it before any surface callback or draw queued
        // later.
        this.glHandler.post(new Runnable() {
            @Override
            public void run() {
                createContext();
            }
        });
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
        // Switching to continuous starts the draw chain, and drawFrame keeps it going by
        // re-requesting after each swap. Switching to 0 only stops that re-request.
        if (mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    public void queueEvent(Runnable event) {
        // The field is read once into a local because onDetachedFromWindow can null it between the
        // check and the post.
        Handler handler = this.glHandler;
        if (handler != null) {
            handler.post(event);
        }
    }

    public void requestRender() {
        synchronized (this) {
            // Requests coalesce: three calls made before the GL thread reaches the first one queue
            // a single drawFrame, because the flag stays set until drawFrame clears it.
            if (this.drawQueued || this.glHandler == null) {
                return;
            }
            this.drawQueued = true;
        }
        this.glHandler.post(new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        });
    }

    /** Makes the view's own window surface current again on the GL thread. */
    protected boolean makeViewCurrent() {
        // False when there is no window surface yet or when eglMakeCurrent fails; callers then
        // skip drawing.
        return this.windowSurface != EGL14.EGL_NO_SURFACE
                && EGL14.eglMakeCurrent(this.display, this.windowSurface, this.windowSurface, this.context);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (BaseGLSurfaceView.this.context == EGL14.EGL_NO_CONTEXT) {
                    return;
                }
                // Prefers the holder's Surface and falls back to the holder itself; EGL14 accepts
                // either as a native window.
                Object target = holder.getSurface() != null ? holder.getSurface() : holder;
                BaseGLSurfaceView.this.windowSurface = EGL14.eglCreateWindowSurface(BaseGLSurfaceView.this.display,
                        BaseGLSurfaceView.this.config, target, new int[] {EGL14.EGL_NONE}, 0);
                // A null result is stored as EGL_NO_SURFACE, so makeViewCurrent reports false and
                // drawing is skipped.
                if (BaseGLSurfaceView.this.windowSurface == null) {
                    BaseGLSurfaceView.this.windowSurface = EGL14.EGL_NO_SURFACE;
                    Log.e(TAG, "eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
                    return;
                }
                // The surface is made current before the callback so the renderer's GL setup lands
                // in this context.
                makeViewCurrent();
                BaseGLSurfaceView.this.renderer.onSurfaceCreated(null, null);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (makeViewCurrent()) {
                    BaseGLSurfaceView.this.renderer.onSurfaceChanged(null, width, height);
                }
            }
        });
        // This is posted after the size change, so the looper draws the next frame at the new
        // size.
        requestRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                destroyWindowSurface();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final Handler handler = this.glHandler;
        if (handler == null) {
            return;
        }
        // The field is cleared before posting so later queueEvent and requestRender calls are
        // dropped. The teardown runs on the captured handler after work already queued.
        this.glHandler = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                destroyWindowSurface();
                if (BaseGLSurfaceView.this.context != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(BaseGLSurfaceView.this.display, BaseGLSurfaceView.this.context);
                    BaseGLSurfaceView.this.context = EGL14.EGL_NO_CONTEXT;
                }
                // Ends the GL thread once messages already due have run. The view cannot draw
                // again, because setRenderer throws on a second call.
                handler.getLooper().quitSafely();
            }
        });
    }

    private void createContext() {
        this.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the EGL major version at index 0 and the minor at index 1. On failure
        // the context stays EGL_NO_CONTEXT and surfaceCreated does nothing.
        if (!EGL14.eglInitialize(this.display, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize failed");
            return;
        }
        this.config = this.configFactory.chooseConfig(this.display, this.clientVersion);
        this.context = EGL14.eglCreateContext(this.display, this.config, EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, this.clientVersion, EGL14.EGL_NONE}, 0);
        // A null context is stored as EGL_NO_CONTEXT, the value that surfaceCreated and
        // onDetachedFromWindow check.
        if (this.context == null) {
            this.context = EGL14.EGL_NO_CONTEXT;
            Log.e(TAG, "eglCreateContext failed");
        }
    }

    private void destroyWindowSurface() {
        if (this.windowSurface != EGL14.EGL_NO_SURFACE) {
            // Unbinds first so the surface is no longer current on this thread when it is
            // destroyed.
            EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(this.display, this.windowSurface);
            this.windowSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    /** Draws one frame into the view's surface and shows it; continuous mode queues the next. */
    void drawFrame() {
        synchronized (this) {
            // Cleared before drawing so a requestRender made during this frame queues the next one
            // instead of being dropped.
            this.drawQueued = false;
        }
        // With no current window surface the frame is skipped and continuous mode stops
        // re-requesting. The requestRender from surfaceChanged or setRenderMode starts it again.
        if (!makeViewCurrent()) {
            return;
        }
        this.renderer.onDrawFrame(null);
        // The renderer may have made another surface current; swap the view's own.
        makeViewCurrent();
        EGL14.eglSwapBuffers(this.display, this.windowSurface);
        // Continuous mode queues the next frame here; if a request made during the frame already
        // queued one, this call adds none.
        if (this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }
}
