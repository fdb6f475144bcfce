/*
 * Runs a GLSurfaceView renderer for the preview: it fills vertex and texture-coordinate buffers,
 * picks an EGL config and renders only on request. onSurfaceChanged records the surface size, and
 * each onDrawFrame only clears the surface to transparent black.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreviewRenderer extends BaseGLSurfaceView
        implements GLSurfaceView.Renderer
{
    /**
     * Full-screen quad corners as x,y pairs in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    static final float[] QUAD_VERTICES = { -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F };

    public static final class RenderMode
    {
        public static final int FIT = 1;
        public static final int FILL = 2;
        public static final int CROP = 3;
        private static final int[] VALUES = { FIT, FILL, CROP };

        protected RenderMode() {}
    }

    protected int textureId = -1;
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    protected int scaleMode = a.a.a.a.a.r.b;
    private int fitMode = a.a.a.a.a.a_2.a_3.b;
    protected int renderMode = RenderMode.CROP;
    /**
     * Each buffer holds four bytes per float of its source array; direct allocation in native byte
     * order lets GL read it.
     */
    protected final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(a.a.a.a.a.a.a_2.e.length << 2)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    protected final FloatBuffer texBuffer = ByteBuffer.allocateDirect(a.a.a.a.a.a.a_2.a_4.length << 2)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    protected a.a.a.a.a.e drawFilter;

    public PreviewRenderer(Context context, AttributeSet attr)
    {
        super(context, attr);
        // position(0) rewinds the buffer after put so that reads start at the first coordinate.
        this.vertexBuffer.put(a.a.a.a.a.a.a_2.e).position(0);

        this.texBuffer.put(a.a.a.a.a.a.a_2.a_4).position(0);
        setupEgl();
        setEGLConfigChooser(new BaseGLSurfaceView.EglConfigFactory(8));
        setRenderer(this);
        // 0 is RENDERMODE_WHEN_DIRTY, so a frame is drawn only when a render is requested.
        setRenderMode(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        // Depth testing is turned off because the drawing is flat 2D.
        GLES20.glDisable(2929); // GL_DEPTH_TEST
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
}
