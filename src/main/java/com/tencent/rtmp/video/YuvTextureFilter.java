/*
 * Turns raw CPU frames into an RGB image on the GPU: uploadYuv and uploadRgba copy bytes into four
 * GL textures and record which layout arrived, and onDraw runs a shader that either samples the
 * RGBA texture directly or rebuilds RGB from Y and chroma textures. Uploads and draws do nothing
 * until the inherited isInitialized flag is true, and they rely on the textures and uniform
 * locations onInit sets up. Uploads and onDraw share isYuvFrame, yuvType, frameWidth and
 * frameHeight, so the latest upload decides how the next draw samples.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import media.gpu.image.filter.core.ImageFilter;
import media.gpu.image.filter.core.Rotation;
import media.gpu.image.filter.core.util.GlGeometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class YuvTextureFilter extends ImageFilter {
    private int locIsYuv = 0;
    private int locTexture = 0;
    private int locTextureSize = 0;
    private int locTextureU = 0;
    private int locTextureV = 0;
    private int locTextureY = 0;
    private int locYuvType = 0;
    /**
     * Holds one chroma plane at a time and is reallocated only when the needed size changes, so
     * same-sized frames reuse it.
     */
    private byte[] scratchBuffer = null;
    /**
     * Index 0 is Y, 1 is U or interleaved chroma, 2 is V and 3 is RGBA; onDraw binds them to units
     * 3 through 6 in that order.
     */
    private int[] textureIds = null;
    private boolean isYuvFrame = false;
    private int yuvType = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    
    public YuvTextureFilter() {
        // In the fragment shader, type 1 reads Y, U and V from three textures at the same
        // coordinate; types 2 and 3 read chroma from the interleaved texture bound as
        // s_texture_2D_U, rounding x*texture_size.x to a column, taking the even column at or
        // below it and the odd one after, each shifted 0.2 texel right. For example 101.4 rounds
        // to 101, giving columns 100 and 101. Type 3 treats the even byte as U and type 2 as V.
        // yuv2rgb subtracts 0.0625 from Y and 0.5 from each chroma value before the dot products.
        super("attribute vec4 position;\nattribute highp vec4 inputTextureCoordinate;\nuniform highp mat4 u_st_matrix;\nvarying highp vec2 v_texCoord;\nvoid main() {\n  gl_Position = position;\n  v_texCoord = inputTextureCoordinate.xy;\n}\n",
               "\nprecision mediump float;\nvarying highp vec2 v_texCoord;\nuniform mediump vec2 texture_size;\nuniform sampler2D s_texture_2D;\nuniform sampler2D s_texture_2D_Y;\nuniform sampler2D s_texture_2D_U;\nuniform sampler2D s_texture_2D_V;\nuniform bool isYUV;\nuniform int yuvType;\nmediump vec3 yuv2rgb(in mediump vec3 yuv)\n{\n  // YUV offset\n  const mediump vec3 offset = vec3(-0.0625, -0.5, -0.5);\n  // RGB coefficients\n  const mediump vec3 Rcoeff = vec3( 1.164, 0.000,  1.596);\n  const mediump vec3 Gcoeff = vec3( 1.164, -0.391, -0.813);\n  const mediump vec3 Bcoeff = vec3( 1.164, 2.018,  0.000);\n\n  mediump vec3 rgb;\n\n\n  yuv += offset;\n\n  rgb.r = dot(yuv, Rcoeff);\n  rgb.g = dot(yuv, Gcoeff);\n  rgb.b = dot(yuv, Bcoeff);\n  return rgb;\n}\n\nmediump vec3 get_nv12_21_yuv()\n{\n    mediump vec3 yuv;\n\n    yuv.x = texture2D(s_texture_2D_Y, v_texCoord).x;\n\n    if(yuvType == 1)\n    {\n        yuv.y  = texture2D(s_texture_2D_U, v_texCoord).x;\n        yuv.z  = texture2D(s_texture_2D_V, v_texCoord).x;\n\n        return yuv;\n    }\n\n    // nv21 ro nv12\n\n    mediump vec2 tex_cord_U, tex_cord_V;\n\n    tex_cord_U.y = tex_cord_V.y = v_texCoord.y;\n\n    mediump vec2 XY_even_odd = v_texCoord * texture_size;\n\n    int XY_even_odd_x_rounded = int(XY_even_odd.x+0.5);\n\n\n    // Get the U and V values\n    int real_U_x = (int(XY_even_odd_x_rounded / 2)) * 2;\n    int real_V_x = real_U_x + 1;\n\n    tex_cord_U.x = float(real_U_x) / texture_size.x;\n    tex_cord_V.x = float(real_V_x) / texture_size.x;\n\n    tex_cord_U.x += 0.2 / texture_size.x;\n    tex_cord_V.x += 0.2 / texture_size.x;\n\n    highp float U = texture2D(s_texture_2D_U, tex_cord_U).x;\n    highp float V = texture2D(s_texture_2D_U, tex_cord_V).x;\n\n    if(yuvType == 3)\n    {\n        yuv.y = U;\n        yuv.z = V;\n    }else if(yuvType == 2)\n    {\n        yuv.y = V;\n        yuv.z = U;\n    }\n\n    return yuv;\n}\n\nvoid main() {\n    if(isYUV) {\n      mediump vec3 yuv;\n      if((yuvType == 1) || (yuvType == 2) || (yuvType == 3))\n      {\n        yuv = get_nv12_21_yuv();\n      }\n      gl_FragColor =  vec4(yuv2rgb(yuv), 1.0);\n    }\n    else {\n      gl_FragColor = texture2D(s_texture_2D, v_texCoord);\n    }\n}\n");
       
       this.rawInput = true;
    }
    
    // encType 1 is planar (separate U and V planes); 2 and 3 carry one interleaved chroma plane.
    public final void uploadYuv(byte[] data, int width, int height, int encType) {
        // Data arriving before initialisation is dropped; a null array also changes nothing, not
        // even yuvType.
        if (!this.isInitialized) {
            return;
        }
        
        if (data != null) {
            if (encType == 1) {
                this.isYuvFrame = true;
    
                // Planar layout: Y fills width*height bytes, then a quarter-size U plane, then a
                // quarter-size V plane. For 640x480 that is Y at 0 to 307200, U up to 384000 and V
                // up to 460800, each chroma plane uploaded as 320x240.
                int y_Size = width * height;
                ByteBuffer yBuff = ByteBuffer.wrap(data, 0, y_Size);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuff);
    
                int uv_Size = width * height / 4;
                if ((this.scratchBuffer == null) || (this.scratchBuffer.length != uv_Size)) {
                    this.scratchBuffer = new byte[uv_Size];
                }
    
                ((Buffer) yBuff).position(y_Size);
                // get reads exactly scratchBuffer.length bytes, the U plane; if data holds fewer
                // it throws BufferUnderflowException.
                int uEnd = y_Size * 5 / 4;
                ((Buffer) yBuff).limit(uEnd);
                yBuff.get(this.scratchBuffer);
                ByteBuffer uBuff = ByteBuffer.wrap(this.scratchBuffer);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uBuff);
                // This texture is shared with the interleaved path, which sets nearest filtering,
                // so linear filtering is restored for planar frames.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    
                ((Buffer) yBuff).position(uEnd);
                ((Buffer) yBuff).limit(y_Size * 3 / 2);
                // Reusing scratchBuffer for V works because glTexImage2D has already copied the U
                // bytes into the texture.
                yBuff.get(this.scratchBuffer);
                ByteBuffer vBuff = ByteBuffer.wrap(this.scratchBuffer);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[2]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, vBuff);
            } else if ((encType == 2) || (encType == 3)) {
                this.isYuvFrame = true;
    
                int y_Size = width * height;
                ByteBuffer yBuff = ByteBuffer.wrap(data, 0, y_Size);
    
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuff);
    
                // Semi-planar layout: after Y comes one plane of interleaved chroma, half the size
                // of Y; for 640x480 that is 153600 bytes uploaded as a 640x240 single-channel
                // texture, one byte per texel.
                int uv_Size = width * height / 2;
                if ((this.scratchBuffer == null) || (this.scratchBuffer.length != uv_Size)) {
                    this.scratchBuffer = new byte[uv_Size];
                }
                ((Buffer) yBuff).position(y_Size);
                ((Buffer) yBuff).limit(y_Size * 3 / 2);
                yBuff.get(this.scratchBuffer);
                ByteBuffer uvBuff = ByteBuffer.wrap(this.scratchBuffer);
               
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uvBuff);
                // Nearest filtering keeps each sample on one byte, since the shader samples 0.2
                // texel right of a column's left edge and linear filtering there would blend in
                // the neighbouring byte of the other chroma component.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                
                // The shader reads texture_size only for types 2 and 3, so only this branch sets
                // it, to the chroma texture's size in texels.
                this.frameWidth = width;
                this.frameHeight = height / 2;
            }
            
            // Recorded for any non-null data, including values neither branch handles; isYuvFrame
            // is left as it was in that case.
            this.yuvType = encType;
        }
    }
    
    public final void uploadRgba(byte[] data, int width, int height) {
        if (!this.isInitialized) {
            return;
        }
        
        if (data != null) {
            // Switches the next draw to the shader's plain RGBA sampling; the YUV textures keep
            // their old contents.
            this.isYuvFrame = false;
    
            ByteBuffer rgbaBuff = ByteBuffer.wrap(data);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[3]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaBuff);
        }
    }
    
    @Override
    public final boolean onInit() {
        boolean ok = super.onInit();
        if (ok) {
            this.textureIds = new int[4];
            GLES20.glGenTextures(4, this.textureIds, 0);
            checkGlError("Init textures for RawBuffFilter glGenTextures");
        
            int i = 0;
            while (i < 4) {
                int textureId = this.textureIds[i];
                if (textureId == 0) {
                    break;
                }
                i++;
            }
            // Texture parameters are only set when all four textures were generated.
            if (i >= 4) {
                // Every texture starts with linear filtering and edge clamping; uploadYuv later
                // switches texture 1 between nearest and linear.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
                
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
                
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[2]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
                
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[3]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
            }
            
            this.textureCoordBuffer = ByteBuffer.allocateDirect(GlGeometry.textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) this.textureCoordBuffer.put(GlGeometry.getTextureCoords(Rotation.NORMAL, false, false))).position(0);
            
            this.locIsYuv = GLES20.glGetUniformLocation(this.program, "isYUV");
            this.locYuvType = GLES20.glGetUniformLocation(this.program, "yuvType");
            this.locTexture = GLES20.glGetUniformLocation(this.program, "s_texture_2D");
            this.locTextureY = GLES20.glGetUniformLocation(this.program, "s_texture_2D_Y");
            this.locTextureU = GLES20.glGetUniformLocation(this.program, "s_texture_2D_U");
            this.locTextureV = GLES20.glGetUniformLocation(this.program, "s_texture_2D_V");
            this.locTextureSize = GLES20.glGetUniformLocation(this.program, "texture_size");
            // The program must be current before glUniform1i, which writes to the current program;
            // the defaults select the RGBA path with yuvType 1.
            GLES20.glUseProgram(this.program);
            GLES20.glUniform1i(this.locIsYuv, 0);
            GLES20.glUniform1i(this.locYuvType, 1);
        }
        // Any pending GL error, from here or earlier, also fails initialisation.
        if ((!ok) || (GLES20.glGetError() != GLES20.GL_NO_ERROR)) {
            ok = false;
        }
        return ok;
    }
    
    @Override
    public final void destroy() {
        super.destroy();
        // The null check means a second destroy skips the deletion.
        if (this.textureIds != null) {
            GLES20.glDeleteTextures(4, this.textureIds, 0);
            this.textureIds = null;
        }
    }
    
    @Override
    public final void onDraw(int texture, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(this.program);
        if (!this.isInitialized) {
            return;
        }
    
        ((Buffer) vertices).position(0);
        // Each position and texture coordinate is two tightly packed floats; the buffer positions
        // are reset to 0 so GL reads from the start.
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        
        ((Buffer) texCoords).position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        
        GLES20.glUniform1i(this.locIsYuv, this.isYuvFrame ? 1 : 0);
        GLES20.glUniform1i(this.locYuvType, this.yuvType);
        GLES20.glUniform2fv(this.locTextureSize, 1, new float[] {this.frameWidth, this.frameHeight}, 0);
        
        // All four textures are bound on every draw, to units 3 to 6 matching the sampler values,
        // so whichever path the shader takes finds its inputs.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
        GLES20.glUniform1i(this.locTextureY, 3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);
        GLES20.glUniform1i(this.locTextureU, 4);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[2]);
        GLES20.glUniform1i(this.locTextureV, 5);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[3]);
        GLES20.glUniform1i(this.locTexture, 6);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // instanceof is false for a null listener, so publishFrame runs only when a listener is
        // set; PublishRenderFilter, for example, forwards the id to its encoder while publishing.
        if ((this.listener instanceof ImageFilter.Listener)) {
            this.listener.publishFrame(texture);
        }
    }
}
