/*
 * The camera preview's GL view: a BaseGLSurfaceView that is its own renderer, with the surface and
 * video sizes and the screen draw filter the preview fills in. startEncoder and restartPreview
 * bring the view's own window surface back as the current one after drawing went into an encoder
 * surface (or after that encoder EGL context was released); restartPreview also asks for a frame
 * when the view draws only on request.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

import video.gles.image.render.filter.ImageFilter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderView extends BaseGLSurfaceView implements GLSurfaceView.Renderer {
    int surfaceWidth;
    int surfaceHeight;
    int videoWidth;
    int videoHeight;
    ImageFilter drawFilter;
    /** True once the view's surface has been created, so there is a preview surface to return to. */
    boolean previewEnabled;
    /** True in continuous mode, where the next frame comes by itself once the surface is current. */
    boolean restartWithEncoder = true;

    public GLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEgl();
        setEGLConfigChooser(new EglConfigFactory(8));
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /** The view can show a preview once it is visible. */
    boolean isViewReady() {
        return getVisibility() == View.VISIBLE;
    }

    /** 0 draws on request, 1 continuously. */
    void applyRenderMode(int mode) {
        this.restartWithEncoder = mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        setRenderMode(mode);
    }

    /** Asks for the next frame to be drawn. */
    void startPreview() {
        requestRender();
    }

    /** Makes the view's window surface current again (GL thread). */
    void startEncoder() {
        makeViewCurrent();
    }

    void restartPreview() {
        makeViewCurrent();
        requestRender();
    }

    /** The EGL error state of the calling thread. */
    int queryEglStatus() {
        return EGL14.eglGetError();
    }

    protected int getEglStatus() {
        return queryEglStatus();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.previewEnabled = true;
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
