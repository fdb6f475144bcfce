/* Tells the preview a camera frame has landed in its texture; on-demand mode also asks for a draw. */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;

final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final CameraPreview owner;

    FrameAvailableListener(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        owner.textureReady = true;
        if (owner.renderMode == 0) {
            owner.requestRender();
        }
    }
}
