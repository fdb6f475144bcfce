/*
 * Main-thread task that makes the preview view visible; onSurfaceChanged posts it when a pending
 * open finds the view not ready.
 */
package com.tencent.rtmp.video;

import android.view.View;

final class ShowViewTask implements Runnable {

    final CameraPreview owner;

    ShowViewTask( CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.setVisibility(View.VISIBLE);
    }
}
