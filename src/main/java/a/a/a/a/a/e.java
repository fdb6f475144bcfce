/*
 * GL program base of every filter pass: compiles and links a vertex and fragment shader (a
 * pass-through pair by default), looks up the position and texture-coordinate attributes and the
 * inputImageTexture sampler, and draws a quad either into its own framebuffer texture of the
 * output size (a(int)) or onto the current surface (b(int)). Fields: i program, j position
 * attribute, l texture-coordinate attribute, k_2 sampler uniform, s the pass's own texture
 * coordinates, used in place of the set ones when w is true.
 */
package a.a.a.a.a;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import a.a.a.a.a.a.a_2;

public class e {
    public static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying highp vec2 textureCoordinate;\nvoid main() {\n  gl_Position = position;\n  textureCoordinate = inputTextureCoordinate.xy;\n}\n";
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n";

    private final String vertexShader;
    private final String fragmentShader;
    protected int i = -1;
    protected int j = -1;
    protected int l = -1;
    protected int k_2 = -1;
    protected FloatBuffer s;
    protected boolean w = false;
    private boolean initialized = false;
    protected int outputWidth;
    protected int outputHeight;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    private int[] frameBuffer;
    private int[] frameTexture;

    public e() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public e(String vs, String fs) {
        this.vertexShader = vs;
        this.fragmentShader = fs;
        a(a_2.e, a_2.a(0, false, false));
    }

    /** Builds the program and runs the b() hook; true when both worked. */
    public boolean f() {
        this.initialized = b();
        return this.initialized;
    }

    /** Compiles, links and looks up attributes; subclasses extend it for their own uniforms. */
    public boolean b() {
        this.i = loadProgram(this.vertexShader, this.fragmentShader);
        if (this.i == 0) {
            return false;
        }
        this.j = GLES20.glGetAttribLocation(this.i, "position");
        this.l = GLES20.glGetAttribLocation(this.i, "inputTextureCoordinate");
        this.k_2 = GLES20.glGetUniformLocation(this.i, "inputImageTexture");
        return true;
    }

    /** Hook run with the program in use, before a draw sets its attributes. */
    protected void i() {
    }

    public boolean j() {
        return this.initialized;
    }

    /** Output size: the framebuffer texture is (re)allocated at this size. */
    public void a(int width, int height) {
        if (width == this.outputWidth && height == this.outputHeight && this.frameBuffer != null) {
            return;
        }
        this.outputWidth = width;
        this.outputHeight = height;
        deleteFrameBuffer();
        if (width <= 0 || height <= 0) {
            return;
        }
        this.frameBuffer = new int[1];
        this.frameTexture = new int[1];
        GLES20.glGenFramebuffers(1, this.frameBuffer, 0);
        GLES20.glGenTextures(1, this.frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.frameTexture[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Vertex and texture coordinates of the quad the draws use. */
    public void a(float[] vertices, float[] texCoords) {
        this.vertexBuffer = toBuffer(vertices);
        this.texCoordBuffer = toBuffer(texCoords);
    }

    /** Draws the texture into this pass's framebuffer and returns the framebuffer's texture. */
    public int a(int texture) {
        if (!this.initialized || this.frameBuffer == null) {
            return -1;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffer[0]);
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        a(texture, this.vertexBuffer, texCoords());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return this.frameTexture[0];
    }

    /** Draws the texture onto the current surface with the current viewport. */
    public void b(int texture) {
        if (!this.initialized) {
            return;
        }
        a(texture, this.vertexBuffer, texCoords());
    }

    /** Draws the quad sampling the texture; subclasses with other samplers override it. */
    public void a(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(this.i);
        i();
        if (!this.initialized) {
            return;
        }
        vertices.position(0);
        GLES20.glVertexAttribPointer(this.j, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(this.j);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(this.l, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.l);
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(this.k_2, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.j);
        GLES20.glDisableVertexAttribArray(this.l);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Frees the program and the framebuffer. */
    public void c() {
        this.initialized = false;
        if (this.i > 0) {
            GLES20.glDeleteProgram(this.i);
        }
        this.i = -1;
        deleteFrameBuffer();
        this.outputWidth = 0;
        this.outputHeight = 0;
    }

    private FloatBuffer texCoords() {
        return this.w && this.s != null ? this.s : this.texCoordBuffer;
    }

    private void deleteFrameBuffer() {
        if (this.frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, this.frameBuffer, 0);
            GLES20.glDeleteTextures(1, this.frameTexture, 0);
            this.frameBuffer = null;
            this.frameTexture = null;
        }
    }

    protected static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    static int loadProgram(String vs, String fs) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vs);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fs);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
