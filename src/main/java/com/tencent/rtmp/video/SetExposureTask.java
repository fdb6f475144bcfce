/* GL-thread task that sets the camera's exposure compensation, kept within the range it supports. */
package com.tencent.rtmp.video;

import android.hardware.Camera;

import com.tencent.rtmp.TXLog;

final class SetExposureTask implements Runnable {
    final CameraPreview owner;
    final int exposure;

    SetExposureTask(CameraPreview owner, int exposure) {
        this.owner = owner;
        this.exposure = exposure;
    }

    @Override
    public final void run() {
        if (owner.camera == null) {
            return;
        }
        try {
            Camera.Parameters params = owner.camera.getParameters();
            int value = Math.max(params.getMinExposureCompensation(), Math.min(params.getMaxExposureCompensation(), this.exposure));
            params.setExposureCompensation(value);
            owner.camera.setParameters(params);
        } catch (RuntimeException e) {
            TXLog.e(CameraPreview.logTag, "set exposure failed: " + e);
        }
    }
}
