/*
 * GL program base of every filter pass: compiles and links a vertex and fragment shader (a
 * pass-through pair by default), looks up the position and texture-coordinate attributes and the
 * inputImageTexture sampler, and draws a quad either into its own framebuffer texture of the
 * output size (processTexture) or onto the current surface (drawToSurface). A pass with rawInput
 * set draws with its own textureCoordBuffer in place of the set coordinates. After each draw the
 * listener, if any, gets the texture.
 */
package media.gpu.image.filter.core;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import media.gpu.image.filter.core.util.GlGeometry;

public class ImageFilter {
    public interface Listener {
        void publishFrame(int texture);
    }

    public static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying highp vec2 textureCoordinate;\nvoid main() {\n  gl_Position = position;\n  textureCoordinate = inputTextureCoordinate.xy;\n}\n";
    public static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nvoid main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n";

    private final String vertexShader;
    private final String fragmentShader;
    protected int program = -1;
    protected int attribPosition = -1;
    protected int attribTextureCoordinate = -1;
    protected int uniformTexture = -1;
    protected FloatBuffer textureCoordBuffer;
    protected boolean rawInput = false;
    protected boolean isInitialized = false;
    protected Listener listener;
    protected int outputWidth;
    protected int outputHeight;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    private int[] frameBuffer;
    private int[] frameTexture;

    public ImageFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        setCoordinates(GlGeometry.vertices, GlGeometry.getTextureCoords(Rotation.NORMAL, false, false));
    }

    /** Builds the program and runs the onInit() hook; true when both worked. */
    public boolean init() {
        this.isInitialized = onInit();
        return this.isInitialized;
    }

    /** Compiles, links and looks up attributes; subclasses call it first and then set up their own uniforms. */
    public boolean onInit() {
        this.program = loadProgram(this.vertexShader, this.fragmentShader);
        if (this.program == 0) {
            return false;
        }
        this.attribPosition = GLES20.glGetAttribLocation(this.program, "position");
        this.attribTextureCoordinate = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.uniformTexture = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        return true;
    }

    /** Hook run with the program in use, before a draw sets its attributes. */
    protected void beforeDraw() {
    }

    public boolean isInitialized() {
        return this.isInitialized;
    }

    public void prepare() {
        GLES20.glUseProgram(this.program);
        beforeDraw();
    }

    /** Output size: the framebuffer texture is (re)allocated at this size. */
    public void setOutputSize(int width, int height) {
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
    public void setCoordinates(float[] vertices, float[] texCoords) {
        this.vertexBuffer = toBuffer(vertices);
        this.texCoordBuffer = toBuffer(texCoords);
    }

    /** Draws the texture into this pass's framebuffer and returns the framebuffer's texture. */
    public int processTexture(int texture) {
        if (!this.isInitialized || this.frameBuffer == null) {
            return -1;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffer[0]);
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        onDraw(texture, this.vertexBuffer, texCoords());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return this.frameTexture[0];
    }

    /** Draws the texture onto the current surface with the current viewport. */
    public void drawToSurface(int texture) {
        if (!this.isInitialized) {
            return;
        }
        onDraw(texture, this.vertexBuffer, texCoords());
    }

    /**
     * Draws the quad sampling the texture, then hands the texture to the listener, if any;
     * subclasses with other samplers override it.
     */
    public void onDraw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(this.program);
        beforeDraw();
        if (!this.isInitialized) {
            return;
        }
        vertices.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(this.uniformTexture, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (this.listener != null) {
            this.listener.publishFrame(texture);
        }
    }

    /** Frees the program and the framebuffer. */
    public void destroy() {
        this.isInitialized = false;
        if (this.program > 0) {
            GLES20.glDeleteProgram(this.program);
        }
        this.program = -1;
        deleteFrameBuffer();
        this.outputWidth = 0;
        this.outputHeight = 0;
    }

    private FloatBuffer texCoords() {
        return this.rawInput && this.textureCoordBuffer != null ? this.textureCoordBuffer : this.texCoordBuffer;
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

    public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("ImageFilter", op + ": glError " + error);
        }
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
