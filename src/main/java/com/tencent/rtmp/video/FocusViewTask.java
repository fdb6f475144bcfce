/* Main-thread task that shows the focus rectangle on the video view. */
package com.tencent.rtmp.video;

import android.graphics.Rect;

final class FocusViewTask implements Runnable {
    final CameraPreview owner;
    final Rect focusRect;

    FocusViewTask(CameraPreview owner, Rect focusRect) {
        this.owner = owner;
        this.focusRect = focusRect;
    }

    @Override
    public final void run() {
        if (owner.videoView != null) {
            owner.videoView.showFocusRect(this.focusRect);
        }
    }
}
