/* GL-thread task that moves the running frame by a new offset Y. */
package com.tencent.rtmp.video;

final class SetOffsetYTask implements Runnable {
    final CameraPreview owner;
    final int offset;

    SetOffsetYTask(CameraPreview owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public final void run() {
        if (owner.frameFilter != null) {
            owner.frameFilter.setOffsetY(this.offset);
        }
    }
}
