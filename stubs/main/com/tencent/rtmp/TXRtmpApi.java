/*
 * Stand-in for the native push SDK, which cannot be had here. It keeps what the video library
 * tells it (capture state, pixel size, encode fps, encoder parameters, push events) and collects
 * the H.264 frames it is sent, so a run can read them back. Publishing is on while setPublishing
 * says so.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class TXRtmpApi {
    /** One H.264 frame as sent: frameType 0 key frame, 1 other. */
    public static final class Frame {
        public final byte[] data;
        public final int frameType;
        public final int gopIndex;
        public final int frameIndex;
        public final long pts;

        Frame(byte[] data, int frameType, int gopIndex, int frameIndex, long pts) {
            this.data = data;
            this.frameType = frameType;
            this.gopIndex = gopIndex;
            this.frameIndex = frameIndex;
            this.pts = pts;
        }
    }

    private static final List<Frame> frames = new ArrayList<>();
    private static final List<Integer> events = new ArrayList<>();
    private static boolean publishing;
    private static boolean captureState;
    private static int pixelWidth;
    private static int pixelHeight;
    private static int encodeFps;
    private static int[] encoderParam = new int[3];

    private TXRtmpApi() {
    }

    public static synchronized void onPushEvent(int event, Bundle bundle) {
        events.add(event);
    }

    public static synchronized void reportEvt40003(int event, String message, String detail) {
        events.add(event);
    }

    public static synchronized void setVideoCaptureState(boolean capturing) {
        captureState = capturing;
    }

    public static synchronized void setVideoPixel(int width, int height) {
        pixelWidth = width;
        pixelHeight = height;
    }

    public static synchronized void setVideoEncFPS(int fps) {
        encodeFps = fps;
    }

    public static synchronized void setVideoEncoderParam(int width, int height, int param) {
        encoderParam = new int[] {width, height, param};
    }

    public static synchronized boolean isPublishing() {
        return publishing;
    }

    public static synchronized void sendVideoWithH264Data(byte[] nal, int frameType, int gopIndex, int frameIndexInGop, long pts) {
        frames.add(new Frame(nal.clone(), frameType, gopIndex, frameIndexInGop, pts));
    }

    // What a run reads back.

    public static synchronized void setPublishing(boolean on) {
        publishing = on;
    }

    public static synchronized List<Frame> getFrames() {
        return new ArrayList<>(frames);
    }

    public static synchronized List<Integer> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized boolean getVideoCaptureState() {
        return captureState;
    }

    public static synchronized int[] getVideoPixel() {
        return new int[] {pixelWidth, pixelHeight};
    }

    public static synchronized int getVideoEncFPS() {
        return encodeFps;
    }

    public static synchronized int[] getVideoEncoderParam() {
        return encoderParam.clone();
    }

    /** Forgets everything, for a new run. */
    public static synchronized void reset() {
        frames.clear();
        events.clear();
        publishing = false;
        captureState = false;
        pixelWidth = 0;
        pixelHeight = 0;
        encodeFps = 0;
        encoderParam = new int[3];
    }
}
