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

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.Rotation;
import media.gpu.image.filter.core.util.GlGeometry;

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
    protected int scaleMode = Rotation.ROTATION_90.degrees;
    private int fitMode = RenderMode.FIT;
    protected int renderMode = RenderMode.CROP;
    /**
     * Each buffer holds four bytes per float of its source array; direct allocation in native byte
     * order lets GL read it.
     */
    protected final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(GlGeometry.vertices.length << 2)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    protected final FloatBuffer texBuffer = ByteBuffer.allocateDirect(GlGeometry.textureCoordinates.length << 2)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    protected ImageFilter drawFilter;

    public PreviewRenderer(Context context, AttributeSet attr)
    {
        super(context, attr);
        // position(0) rewinds the buffer after put so that reads start at the first coordinate.
        this.vertexBuffer.put(GlGeometry.vertices).position(0);

        this.texBuffer.put(GlGeometry.textureCoordinates).position(0);
        setupEgl();
        setEGLConfigChooser(new BaseGLSurfaceView.EglConfigFactory(8));
        setRenderer(this);
        // A frame is drawn only when a render is requested.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        // Depth testing is turned off because the drawing is flat 2D.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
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
