/*
 * GL-thread task that applies the current rotation and mirroring to the screen texture coordinates,
 * as openCamera does, and refits drawFilter to the surface.
 */
package com.tencent.rtmp.video;

import video.gles.image.render.filter.Rotation;
import video.gles.image.render.filter.geometry.GlGeometry;

final class RefreshDisplayTask implements Runnable {
    final CameraPreview owner;

    RefreshDisplayTask(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Rotation rotation;
        switch ((720 - owner.rotation) % 360) {
        case 90:
            rotation = Rotation.ROTATE_90;
            break;
        case 180:
            rotation = Rotation.ROTATE_180;
            break;
        case 270:
            rotation = Rotation.ROTATE_270;
            break;
        default:
            rotation = Rotation.ROTATE_0;
        }
        boolean flip = owner.openConfig.focusConfig.focusMirror ? !owner.openConfig.flipY : owner.openConfig.flipY;
        owner.texCoordBuffer.put(GlGeometry.getTexCoords(rotation, flip, true)).position(0);
        new SurfaceSizeTask(owner, owner.surfaceHeight, owner.surfaceWidth).run();
    }
}
