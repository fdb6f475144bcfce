/*
 * The filter core's names for the GL program base e: init/onInit/onDraw/processTexture/
 * setOutputSize/setCoordinates/destroy hand on to e's f/b/a(int,..)/a(int)/a(int,int)/
 * a(float[],float[])/c. The fields program, attribPosition, attribTextureCoordinate and
 * isInitialized mirror e's after init; rawInput and textureCoordBuffer, which subclasses set, are
 * handed to e's w and s. After each draw the listener, if any, gets the texture.
 */
package media.gpu.image.filter.core;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

import a.a.a.a.a.e;

public class ImageFilter extends e {
    public interface Listener {
        void publishFrame(int texture);
    }

    protected int program;
    protected int attribPosition;
    protected int attribTextureCoordinate;
    protected boolean isInitialized;
    protected boolean rawInput;
    protected FloatBuffer textureCoordBuffer;
    protected Listener listener;

    public ImageFilter() {
        super();
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public boolean init() {
        return f();
    }

    @Override
    public boolean f() {
        boolean ok = super.f();
        this.isInitialized = j();
        return ok;
    }

    @Override
    public final boolean b() {
        boolean ok = onInit();
        this.w = this.rawInput;
        this.s = this.textureCoordBuffer;
        return ok;
    }

    /** Builds the program; subclasses call it first and then set up their own uniforms. */
    public boolean onInit() {
        boolean ok = super.b();
        this.program = this.i;
        this.attribPosition = this.j;
        this.attribTextureCoordinate = this.l;
        return ok;
    }

    public void prepare() {
        GLES20.glUseProgram(this.program);
        i();
    }

    public void setOutputSize(int width, int height) {
        a(width, height);
    }

    public void setCoordinates(float[] vertices, float[] texCoords) {
        a(vertices, texCoords);
    }

    public int processTexture(int texture) {
        return a(texture);
    }

    @Override
    public final void a(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        onDraw(texture, vertices, texCoords);
    }

    public void onDraw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        super.a(texture, vertices, texCoords);
        if (this.listener != null) {
            this.listener.publishFrame(texture);
        }
    }

    @Override
    public final void c() {
        destroy();
    }

    public void destroy() {
        super.c();
        this.isInitialized = false;
        this.program = this.i;
    }

    public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("ImageFilter", op + ": glError " + error);
        }
    }
}
