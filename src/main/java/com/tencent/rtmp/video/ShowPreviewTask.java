package com.tencent.rtmp.video;

import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Main-thread task that, in on-demand mode (RENDERMODE_WHEN_DIRTY), makes the view visible and starts its
 * preview; in continuous mode it does nothing.
 */
final class ShowPreviewTask implements Runnable {

    final CameraPreview owner;

    ShowPreviewTask(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && owner.getVisibility() != View.VISIBLE) {
            owner.setVisibility(View.VISIBLE);// 设置View可见
        }

        if (owner.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            owner.startPreview();
        }
    }
}
