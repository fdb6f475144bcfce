/*
 * GLES20 shadow that records what the code sends to GL so tests can check it. Uniform names
 * receive locations in the order they are first asked for, and integer and two-float uniform
 * values are stored under those names. Texture uploads are stored as short strings, and draw and
 * clear calls are counted. All of this state is static and shared by every test using the shadow,
 * so tests call clear() before they check anything.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** GLES20 shadow that keeps what the code sends to GL: uniform values by name, uploads and draws. */
@Implements(GLES20.class)
public class RenderGlRecorder extends ShadowGLES20 {
    static final List<String> names = new ArrayList<>();
    static final Map<String, Object> uniforms = new HashMap<>();
    static final List<String> uploads = new ArrayList<>();
    static int draws;
    static int clears;

    static void clear() {
        names.clear();
        uniforms.clear();
        uploads.clear();
        draws = 0;
        clears = 0;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
        // The location is the name's position plus one, so the first name gets 1 and the shadow
        // never returns 0 or -1.
        return names.indexOf(name) + 1;
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        // A location of 0 or below is stored under "?".
        uniforms.put(location > 0 ? names.get(location - 1) : "?", x);
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
        uniforms.put(names.get(location - 1), v[offset] + "x" + v[offset + 1]);
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internal, int width, int height, int border,
            int format, int type, Buffer pixels) {
        // Stored as width x height, then " rgba " for GL_RGBA or " lum " for any other format,
        // then the bytes remaining in the buffer (0 when it is null). For example, a 4x2 luma
        // plane of 8 bytes gives "4x2 lum 8".
        uploads.add(width + "x" + height + (format == GLES20.GL_RGBA ? " rgba " : " lum ") + (pixels == null ? 0 : pixels.remaining()));
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws++;
    }

    @Implementation
    protected static void glClear(int mask) {
        clears++;
    }
}
