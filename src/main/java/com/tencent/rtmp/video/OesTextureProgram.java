/*
 * Shader program that samples a texture bound as an external OES texture. The vertex shader passes
 * positions through and forwards xy texture coordinates, and the fragment shader reads the
 * external sampler. Its draw override binds to the external target in place of e's own draw step.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import a.a.a.a.a.e;
import a.a.a.a.a.r;
import a.a.a.a.a.a.a_2;

public final class OesTextureProgram extends e {
    public OesTextureProgram() {
        super("attribute vec4 position;\nattribute highp vec4 inputTextureCoordinate;\nvarying highp vec2 textureCoordinate;\nvoid main() {\n  gl_Position =  position;\n  textureCoordinate = inputTextureCoordinate.xy;\n}\n", "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\n\nvoid main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
        // Direct, native-order buffer holding a_2.a_4.length floats (the shift by 2 multiplies by
        // four bytes per float), filled from a_2.a(r.c, true, true) and rewound for reading.
        this.s = ByteBuffer.allocateDirect(a_2.a_4.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.s.put(a_2.a(r.c, true, true)).position(0);
        this.w = true;
    }

    @Override
    public final boolean b() {
        // Short-circuits, so glGetError is read only when super.b() succeeds; any pending GL error
        // makes the result false.
        return super.b() && GLES20.glGetError() == 0;
    }

    @Override
    public final void a(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        GLES20.glUseProgram(this.i);
        i();
        if (!j()) {
            return;
        }
        // The Buffer overload of glVertexAttribPointer reads from the buffer's current position,
        // hence the rewind; two floats per vertex, tightly packed.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.j, 2, 5126, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.j);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.l, 2, 5126, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.l);
        // A texture of -1 skips both the binding and the sampler setup.
        if (texture != -1) {
            // 36197 is GL_TEXTURE_EXTERNAL_OES
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(36197, texture);
            GLES20.glUniform1i(this.k_2, 0);
        }
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(this.j);
        GLES20.glDisableVertexAttribArray(this.l);
        // After the four-vertex draw, the attributes are disabled and the external target unbound.
        GLES20.glBindTexture(36197, 0);
    }
}
