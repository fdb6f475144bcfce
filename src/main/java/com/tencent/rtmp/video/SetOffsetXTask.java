/* GL-thread task that moves the running frame by a new offset X. */
package com.tencent.rtmp.video;

final class SetOffsetXTask implements Runnable {
    final CameraPreview owner;
    final int offset;

    SetOffsetXTask(CameraPreview owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public final void run() {
        if (owner.frameFilter != null) {
            owner.frameFilter.setOffsetX(this.offset);
        }
    }
}
