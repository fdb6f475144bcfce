/*
 * GL-thread task for an open deferred until onSurfaceChanged; it opens only if its token is still
 * current and no preview is running, then posts showPreview.
 */
package com.tencent.rtmp.video;

final class OpenCameraDelayedTask implements Runnable {

    final CameraPreview owner;

    final int           token;

    OpenCameraDelayedTask( CameraPreview owner, int token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void run() {
        synchronized (this) {
            // A later configure, stop or surface change has made this request stale.
            if (this.token != owner.openToken) {
                return;
            }
        }

        if (owner.previewState == 0) {
            owner.applyRenderMode(owner.renderMode);
            CameraPreview.openCamera(owner);
            owner.showPreview();
        }
    }
}
