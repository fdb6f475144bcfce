/*
 * GL-thread task that changes the encode size: it stores the new size and stops and reopens the
 * running capture with the camera kept open, so filters and encoder are rebuilt at that size.
 */
package com.tencent.rtmp.video;

final class SetFrameSizeTask implements Runnable {
    final CameraPreview owner;
    final int height;
    final int width;

    SetFrameSizeTask(CameraPreview owner, int height, int width) {
        this.owner = owner;
        this.height = height;
        this.width = width;
    }

    @Override
    public final void run() {
        if (owner.openConfig.width == this.width && owner.openConfig.height == this.height) {
            return;
        }
        owner.openConfig.width = this.width;
        owner.openConfig.height = this.height;
        new StopCameraTask(owner, false, true).run();
        CameraPreview.openCamera(owner);
    }
}
