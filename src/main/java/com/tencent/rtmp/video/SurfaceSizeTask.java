/*
 * Applies a new surface size on the GL thread. It stores width and height in the owner and, if the
 * camera runs, rebuilds drawFilter's geometry; for rotations 90 and 270 the video height and width
 * are passed swapped, so a 1280x720 frame is fitted as 720x1280.
 */
package com.tencent.rtmp.video;

final class SurfaceSizeTask implements Runnable {

    final CameraPreview owner;

    final int           height;

    final int           width;

    SurfaceSizeTask( CameraPreview owner, int height, int width) {
        this.owner = owner;
        this.height = height;
        this.width = width;
    }

    @Override
    public final void run() {
        owner.surfaceHeight = this.height;
        owner.surfaceWidth = this.width;
        // 当前camera是非运行状态, 直接返回
        if (!owner.cameraRunning) {
            return;
        }

        // 修改预览视图的尺寸
        owner.drawFilter.setSize(owner.surfaceWidth, owner.surfaceHeight);
        if (owner.rotation != 0 && owner.rotation != 180) {
            // 旋转90、270度
            owner.drawFilter.setupGeometry(owner.videoHeight, owner.videoWidth, owner.surfaceWidth, owner.surfaceHeight, owner.texCoordBuffer, true);
        } else {
            // 旋转0、180度
            owner.drawFilter.setupGeometry(owner.videoWidth, owner.videoHeight, owner.surfaceWidth, owner.surfaceHeight, owner.texCoordBuffer, false);
        }
    }
}
