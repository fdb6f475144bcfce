/*
 * EGL14 display and context, optionally sharing another context; flag 1 asks for a config that
 * can feed a video encoder's input surface (EGL_RECORDABLE_ANDROID). Makes window surfaces over a
 * Surface, makes them current, swaps them with a presentation time, and releases it all.
 */
package com.tencent.rtmp.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * The constructor throws a RuntimeException on any EGL failure, so a built instance always holds
 * an initialized display and an ES2 context. makeCurrent binds that context to the calling thread.
 */
public final class EglCore {
    public static final int FLAG_RECORDABLE = 1;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        // Null means no context is shared.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        this.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (this.display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(this.display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // Two trailing slots hold a placeholder pair before the final EGL_NONE. Without the flag,
        // the EGL_NONE at length-3 ends the list early, so the 0 is ignored.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE, 0, EGL14.EGL_NONE};
        if ((flags & FLAG_RECORDABLE) != 0) {
            // With 13 entries, indices 10 and 11 become the recordable attribute and EGL_TRUE, and
            // index 12 still ends the list.
            attribs[attribs.length - 3] = EGL_RECORDABLE_ANDROID;
            attribs[attribs.length - 2] = EGL14.EGL_TRUE;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(this.display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("unable to find an RGBA8888 ES2 EGL config");
        }
        this.config = configs[0];
        // Client version 2 matches the ES2 renderable bit asked for in the config.
        this.context = EGL14.eglCreateContext(this.display, this.config, sharedContext,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (this.context == null || this.context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public EGLSurface createWindowSurface(Object surface) {
        // The attribute list is empty; a null result means failure and throws with the EGL error
        // code.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(this.display, this.config, surface, new int[] {EGL14.EGL_NONE}, 0);
        if (eglSurface == null) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface surface) {
        if (!EGL14.eglMakeCurrent(this.display, surface, surface, this.context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public boolean swapBuffers(EGLSurface surface) {
        // Returns false on failure instead of throwing, so callers must check it.
        return EGL14.eglSwapBuffers(this.display, surface);
    }

    /** Presentation time of the next frame swapped to the surface, in nanoseconds. */
    public void setPresentationTime(EGLSurface surface, long nsecs) {
        // Takes effect on the next swapBuffers of that surface, so it is called before swapping;
        // the result is not checked.
        EGLExt.eglPresentationTimeANDROID(this.display, surface, nsecs);
    }

    public void destroySurface(EGLSurface surface) {
        // Null and EGL_NO_SURFACE are ignored.
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(this.display, surface);
        }
    }

    public void releaseSurface(EGLSurface surface) {
        destroySurface(surface);
    }

    public void release() {
        if (this.display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the calling thread before destroying the context, then releases that
            // thread's EGL state.
            EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(this.display, this.context);
            EGL14.eglReleaseThread();
        }
        // Handles are reset even when the display was already gone, so a second release skips the
        // EGL calls.
        this.display = EGL14.EGL_NO_DISPLAY;
        this.context = EGL14.EGL_NO_CONTEXT;
        this.config = null;
    }
}
