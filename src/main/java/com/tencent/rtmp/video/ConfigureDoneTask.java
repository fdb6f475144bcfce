/* Main-thread task after configure: makes the preview visible so its surface comes and the open can run. */
package com.tencent.rtmp.video;

import android.view.View;

final class ConfigureDoneTask implements Runnable {
    final CameraPreview owner;

    ConfigureDoneTask(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.getVisibility() != View.VISIBLE) {
            owner.setVisibility(View.VISIBLE);
        }
    }
}
