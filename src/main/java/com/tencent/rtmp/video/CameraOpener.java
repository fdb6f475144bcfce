/*
 * Opens the camera for one CameraPreview at a time. acquire takes the process-wide hold (false
 * while another preview holds it), prepare opens the camera the settings name and picks its
 * preview size, frame rate and focus mode and fills FocusConfig from the camera's facing and
 * orientation, open hands back the configured camera, close and reset give it and the hold up.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.EGLContext;

import com.tencent.rtmp.TXLog;

import java.util.List;

public class CameraOpener {
    private static final String TAG = "CameraOpener";
    private static CameraPreview holder;

    private Camera camera;
    private int openedId = -1;
    private EncodeSize settings;
    private CameraPreview owner;

    /** Capture and encode settings. */
    public static class EncodeSize {
        /** Encode size in pixels; configure sets the requested size. */
        public int width;
        public int height;
        public int fps = 15;
        /** Bitrates in kbps. */
        public int bitrate = 800;
        public int minBitrate;
        public int maxBitrate;
        /** Seconds between key frames. */
        public int gop = 3;
        public int cameraId;
        /** Frame offset (FrameFilter) and overlay position, in pixels. */
        public int offsetX;
        public int offsetY;
        public int targetWidth;
        public int targetHeight;
        public boolean hardwareEncode = true;
        public boolean flipY;
        public boolean mirror;
        public boolean skipEncoder;
        public Bitmap overlayImage;
        public Bitmap watermark;
        public Context context;
        public EGLContext eglContext;
        public FocusConfig focusConfig = new FocusConfig();
    }

    /** Focus and orientation facts of the opened camera. */
    public static class FocusConfig {
        public boolean focusMirror;
        public boolean continuousFocus;
        public boolean flipX;
        public boolean flipY;
        public boolean focusAreaSupported;
        public boolean meteringAreaSupported;
        public int autoFocusMode;
        public int rotation;
    }

    /** Takes the camera for this preview; false while another preview holds it. */
    public boolean acquire(CameraPreview preview, EncodeSize settings) {
        synchronized (CameraOpener.class) {
            if (holder != null && holder != preview) {
                return false;
            }
            holder = preview;
        }
        this.owner = preview;
        this.settings = settings;
        return true;
    }

    /** Opens and sets up the camera; false when it cannot be opened. */
    public boolean prepare(CameraPreview preview) {
        EncodeSize s = this.settings;
        try {
            if (this.camera != null && this.openedId != s.cameraId) {
                releaseCamera();
            }
            if (this.camera == null) {
                this.camera = Camera.open(s.cameraId);
                this.openedId = s.cameraId;
            }
            if (this.camera == null) {
                return false;
            }
            Camera.Parameters params = this.camera.getParameters();
            Camera.Size size = pickSize(params.getSupportedPreviewSizes(), s.width, s.height);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                if (s.width == 0 || s.height == 0) {
                    s.width = size.width;
                    s.height = size.height;
                }
            }
            List<int[]> ranges = params.getSupportedPreviewFpsRange();
            if (ranges != null) {
                for (int[] range : ranges) {
                    if (range[0] <= s.fps * 1000 && s.fps * 1000 <= range[1]) {
                        params.setPreviewFpsRange(range[0], range[1]);
                        break;
                    }
                }
            }
            List<String> modes = params.getSupportedFocusModes();
            String mode = s.focusConfig.continuousFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO;
            if (modes != null && modes.contains(mode)) {
                params.setFocusMode(mode);
            }
            s.focusConfig.focusAreaSupported = params.getMaxNumFocusAreas() > 0;
            s.focusConfig.meteringAreaSupported = params.getMaxNumMeteringAreas() > 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(s.cameraId, info);
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            s.focusConfig.rotation = info.orientation;
            s.focusConfig.flipX = front;
            s.focusConfig.flipY = s.flipY;
            this.camera.setParameters(params);
            return true;
        } catch (RuntimeException e) {
            TXLog.e(TAG, "open camera failed: " + e);
            releaseCamera();
            return false;
        }
    }

    public Camera open(CameraPreview preview) {
        return this.camera;
    }

    /** Drops the camera and the hold after a failed open. */
    public void reset() {
        releaseCamera();
        release(this.owner);
    }

    /**
     * Stops and releases the camera; with canOpen the hold is given up too, so another preview can
     * take the camera. False when no camera was open.
     */
    public boolean close(CameraPreview preview, boolean canOpen) {
        boolean wasOpen = this.camera != null;
        releaseCamera();
        if (canOpen) {
            release(preview);
        }
        return wasOpen;
    }

    private static void release(CameraPreview preview) {
        synchronized (CameraOpener.class) {
            if (holder == preview) {
                holder = null;
            }
        }
    }

    private void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
                this.camera.release();
            } catch (RuntimeException e) {
                TXLog.e(TAG, "release camera failed: " + e);
            }
            this.camera = null;
            this.openedId = -1;
        }
    }

    /** The supported size whose long and short sides are nearest the wanted ones. */
    private static Camera.Size pickSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int wantLong = Math.max(width, height);
        int wantShort = Math.min(width, height);
        Camera.Size best = sizes.get(0);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs(Math.max(size.width, size.height) - wantLong) + Math.abs(Math.min(size.width, size.height) - wantShort);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
