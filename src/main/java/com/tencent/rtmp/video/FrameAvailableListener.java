/* Tells the preview a camera frame has landed in its texture; on-demand mode also asks for a draw. */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final CameraPreview owner;

    FrameAvailableListener(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        owner.textureReady = true;
        if (owner.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            owner.requestRender();
        }
    }
}
