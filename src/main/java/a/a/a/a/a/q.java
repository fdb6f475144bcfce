/* Texture helper under the name the decode side uses; hands on to TextureUtil. */
package a.a.a.a.a;

import video.gles.image.render.filter.TextureUtil;

public final class q {
    private q() {
    }

    /** A new external OES texture, to back a SurfaceTexture. */
    public static int a() {
        return TextureUtil.createTexture();
    }
}
