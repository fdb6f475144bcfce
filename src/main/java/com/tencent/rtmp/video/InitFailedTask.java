/* Main-thread task after a failed camera open: logs it and takes any focus rectangle off the video view. */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

final class InitFailedTask implements Runnable {
    final CameraPreview owner;

    InitFailedTask(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TXLog.e(CameraPreview.logTag, "camera preview init failed");
        if (owner.videoView != null) {
            owner.videoView.showFocusRect(null);
        }
    }
}
