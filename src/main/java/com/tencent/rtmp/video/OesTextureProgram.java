/*
 * Shader program that samples a texture bound as an external OES texture. The vertex shader passes
 * positions through and forwards xy texture coordinates, and the fragment shader reads the
 * external sampler. Its draw override binds to the external target in place of ImageFilter's own draw step.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.Rotation;
import media.gpu.image.filter.core.util.GlGeometry;

public final class OesTextureProgram extends ImageFilter {
    public OesTextureProgram() {
        super("attribute vec4 position;\nattribute highp vec4 inputTextureCoordinate;\nvarying highp vec2 textureCoordinate;\nvoid main() {\n  gl_Position =  position;\n  textureCoordinate = inputTextureCoordinate.xy;\n}\n", "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\n\nvoid main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
        // Direct, native-order buffer holding GlGeometry.textureCoordinates.length floats (the shift
        // by 2 multiplies by four bytes per float), filled with the coordinates turned 180 degrees
        // and flipped both ways, and rewound for reading.
        this.textureCoordBuffer = ByteBuffer.allocateDirect(GlGeometry.textureCoordinates.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.textureCoordBuffer.put(GlGeometry.getTextureCoords(Rotation.ROTATION_180, true, true)).position(0);
        this.rawInput = true;
    }

    @Override
    public final boolean onInit() {
        // Short-circuits, so glGetError is read only when super.onInit() succeeds; any pending GL error
        // makes the result false.
        return super.onInit() && GLES20.glGetError() == 0;
    }

    @Override
    public final void onDraw(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        GLES20.glUseProgram(this.program);
        beforeDraw();
        if (!isInitialized()) {
            return;
        }
        // The Buffer overload of glVertexAttribPointer reads from the buffer's current position,
        // hence the rewind; two floats per vertex, tightly packed.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        // A texture of -1 skips both the binding and the sampler setup.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(this.uniformTexture, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        // After the four-vertex draw, the attributes are disabled and the external target unbound.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
