/*
 * GL-thread task that stores the mirror flag in openConfig and sends the publish pipeline a status
 * with state 0.
 */
package com.tencent.rtmp.video;

final class SetMirrorTask implements Runnable {

    final CameraPreview owner;

    final boolean       mirror;

    SetMirrorTask( CameraPreview owner, boolean mirror) {
        this.owner = owner;
        this.mirror = mirror;
    }

    @Override
    public final void run() {
        // Skipped when no camera is running, since renderPipeline is only built during an open.
        if (!owner.cameraRunning || owner.openConfig == null) {
            return;
        }

        owner.openConfig.mirror = this.mirror;
        PublishRenderFilter.FilterStatus status;
        (status = new PublishRenderFilter.FilterStatus()).state = 0;
        owner.renderPipeline.handleState(status);
    }
}
