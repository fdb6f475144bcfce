/*
 * GL-thread task that stops the preview: stops the camera's frames, frees the GL and encoder
 * resources and, with closeCamera, closes the camera and gives up the hold. A restart (configure
 * stopping before it opens again) keeps the capture state; a plain stop reports it off.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

final class StopCameraTask implements Runnable {
    final CameraPreview owner;
    final boolean closeCamera;
    final boolean restart;

    StopCameraTask(CameraPreview owner, boolean closeCamera, boolean restart) {
        this.owner = owner;
        this.closeCamera = closeCamera;
        this.restart = restart;
    }

    @Override
    public final void run() {
        if (owner.camera != null) {
            try {
                owner.camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        owner.releaseResources();
        owner.cameraRunning = false;
        owner.previewState = 0;
        if (this.closeCamera) {
            owner.cameraOpener.close(owner, true);
            owner.camera = null;
        }
        if (!this.restart) {
            TXRtmpApi.setVideoCaptureState(false);
        }
    }
}
