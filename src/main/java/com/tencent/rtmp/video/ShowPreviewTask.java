package com.tencent.rtmp.video;

import android.view.View;

/**
 * Main-thread task that, in on-demand mode (renderMode 0), makes the view visible and starts its
 * preview; in continuous mode it does nothing.
 */
final class ShowPreviewTask implements Runnable {

    final CameraPreview owner;

    ShowPreviewTask(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.renderMode == 0 && owner.getVisibility() != View.VISIBLE) {
            owner.setVisibility(View.VISIBLE);// 设置View可见
        }

        if (owner.renderMode == 0) {
            owner.startPreview();
        }
    }
}
