package com.tencent.rtmp.video;

import android.view.View;

/**
 * Main-thread task posted after the camera opens; it makes the preview view visible if it is not
 * already.
 */
final class ShowVisibleTask implements Runnable {

    final CameraPreview owner;


    ShowVisibleTask(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.getVisibility() != View.VISIBLE) {
            owner.setVisibility(View.VISIBLE);
        }
    }
}
