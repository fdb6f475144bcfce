/* The overlay pass under the names the surface-texture renderer uses; hands on to OverlayFilter. */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;

public class WatermarkFilter extends OverlayFilter {
    public void setWatermark(Bitmap bitmap, float xFraction, float yFraction) {
        setOverlay(bitmap, xFraction, yFraction);
    }

    public void enableWatermark(boolean enabled) {
        setOverlayEnabled(enabled);
    }

    public void setDisplaySize(int width, int height) {
        setRenderSize(width, height);
    }
}
