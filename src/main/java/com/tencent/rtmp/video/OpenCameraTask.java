/*
 * GL-thread task for a configure request: it opens the camera and shows the preview only if its
 * token is still current and no preview has started.
 */
package com.tencent.rtmp.video;

final class OpenCameraTask implements Runnable {
    final CameraPreview owner;
    final int           token;
    OpenCameraTask( CameraPreview owner, int token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void run() {
        synchronized (this) {
            // A changed token means a later configure or stop came in.
            if (this.token != owner.openToken) {
                return;
            }
        }

        if (owner.previewState == 0) {
            owner.applyRenderMode(owner.renderMode);
            CameraPreview.openCamera(owner);
            owner.showPreview(); // 设置可见
        }
    }
}
