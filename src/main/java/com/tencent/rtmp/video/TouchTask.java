/* GL-thread task for a touch on the preview: a press focuses the camera on that point. */
package com.tencent.rtmp.video;

import android.view.MotionEvent;

final class TouchTask implements Runnable {
    final CameraPreview owner;
    final int action;
    final int x;
    final int y;

    TouchTask(CameraPreview owner, int action, int x, int y) {
        this.owner = owner;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        if (this.action == MotionEvent.ACTION_DOWN && owner.camera != null) {
            CameraPreview.handleFocus(owner, this.x, this.y, owner);
        }
    }
}
