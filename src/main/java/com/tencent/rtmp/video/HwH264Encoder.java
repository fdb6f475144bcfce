/*
 * Drives a hardware H.264 (video/avc) MediaCodec encoder that reads frames from an input Surface
 * and passes the encoded frames to TXRtmpApi. startEncoder starts a worker thread, which builds
 * and starts the codec while holding encoderLock and then notifies the caller; the caller then
 * returns the codec's input surface. The stop, bitrate and size calls do not touch the codec
 * directly: each one is queued under queueLock and run on the worker thread, one task per loop
 * pass. The worker drains output buffers, strips leading zero padding, caches SPS/PPS and prepends
 * it to key frames, then tears everything down when it exits.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class HwH264Encoder
{
    static final String TAG = "ay";
    MediaCodec encoder = null;
    private final String mimeType = "video/avc";
    private MediaFormat format = null;
    EncodeWorker worker = null;
    private Thread workerThread = null;
    private Surface inputSurface = null;
    /**
     * 当前编码配置
     */
    CameraOpener.EncodeSize config = null;
    /**
     * startEncoder holds this lock while it waits, and the worker holds it while it creates the
     * codec, so the worker's notify releases the waiting caller once setup is done or has failed.
     */
    private Object encoderLock = new Object();
    /**
     * Guards pendingTasks, which callers fill from any thread and the worker thread drains.
     */
    private Object queueLock = new Object();
    // 待处理的编码任务
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Appends a task that the worker runs on a later loop pass. Tasks run in FIFO order, at most
     * one per pass, so several queued calls take several passes.
     */
    private void enqueue(Runnable task)
    {
        synchronized (this.queueLock)
        {
            if (this.pendingTasks != null) {
                this.pendingTasks.add(task);
            }
            return;
        }
    }

    public final Surface startEncoder(CameraOpener.EncodeSize config)
    {
        synchronized (this.encoderLock)
        {
            try
            {
                // A worker is started only on API 18+, with a non-null config, and when no codec
                // exists yet; the teardown at the end of run nulls encoder so that a later call
                // can start again. Otherwise nothing will notify, so it returns at once.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (config != null) && (this.encoder == null))
                {
                    this.config = config;
                    this.worker = new EncodeWorker();
                    this.workerThread = new Thread(this.worker, "HW264EncoderSurface");
                    this.workerThread.start();
                    // wait releases encoderLock, and the worker's synchronized block cannot begin
                    // until it does, so the worker's notify cannot arrive before this thread is
                    // waiting.
                    this.encoderLock.wait();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // Null when codec setup failed.
        return this.inputSurface;
    }

    public final void stopEncoding()
    {
        // The task runs on the worker thread and sets stopRequested, so the loop breaks right
        // after running it.
        enqueue(new StopEncodingTask(this));
    }

    /**
     * The value is in kbps; the task multiplies it by 1000 before giving it to the codec.
     */
    public final void setBitrate(int bitrate)
    {
        enqueue(new SetBitrateTask(this, bitrate));
    }

    public final void updateSize(CameraOpener.EncodeSize size)
    {
        enqueue(new UpdateSizeTask(this, size));
    }

    public final Surface getInputSurface()
    {
        return this.inputSurface;
    }

    final class EncodeWorker
            implements Runnable
    {
        /**
         * Written by StopEncodingTask on this same thread and checked right after each task runs.
         */
        public boolean stopRequested = false;

        private EncodeWorker() {}

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public final void run()
        {
            synchronized (HwH264Encoder.this.encoderLock)
            {
                // config.bitrate is in kbps, so 800 becomes 800000 bits/s.
                HwH264Encoder.this.format = MediaFormat.createVideoFormat("video/avc", config.width, config.height);
                HwH264Encoder.this.format.setInteger("bitrate", config.bitrate * 1000);
                HwH264Encoder.this.format.setInteger("frame-rate", config.fps);
                // COLOR_FormatSurface makes the codec take input from a Surface instead of byte
                // buffers.
                HwH264Encoder.this.format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                HwH264Encoder.this.format.setInteger("i-frame-interval", config.gop);
                HwH264Encoder.this.format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                try
                {
                    HwH264Encoder.this.encoder = MediaCodec.createEncoderByType("video/avc");
                    // createInputSurface must come after configure and before start.
                    HwH264Encoder.this.encoder.configure(HwH264Encoder.this.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    HwH264Encoder.this.inputSurface = HwH264Encoder.this.encoder.createInputSurface();
                    HwH264Encoder.this.encoder.start();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    TXLog.e(HwH264Encoder.TAG, "createEncoderByType error : " + e.toString());
                    // What was built is released. Nulling encoder on failure makes the check
                    // after the lock end the thread.
                    if (HwH264Encoder.this.encoder != null) {
                        HwH264Encoder.this.encoder.release();
                    }
                    if (HwH264Encoder.this.inputSurface != null) {
                        HwH264Encoder.this.inputSurface.release();
                    }
                    HwH264Encoder.this.inputSurface = null;
                    HwH264Encoder.this.encoder = null;
                }
                // Wakes startEncoder whether or not creation succeeded.
                HwH264Encoder.this.encoderLock.notify();
            }
            if (HwH264Encoder.this.encoder == null) {
                TXLog.e(HwH264Encoder.TAG, "EncoderWorker return when create encoder error");
                return;
            }
            // An output buffer index indexes this array; it is refetched when the codec reports
            // INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] outputBuffers = HwH264Encoder.this.encoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            TXRtmpApi.setVideoPixel(config.width, config.height);
            // startTime and frameCount measure the encode fps. gopIndex counts the key frames
            // built, and frameIndex is reset to 0 at each key frame, so it gives the frame's
            // position since the last key frame.
            long startTime = 0L;
            int frameCount = 0;
            int gopIndex = 0;
            int frameIndex = 0;
            // cached SPS/PPS, prepended to every key frame
            byte[] spsPpsData = null;
            boolean isEndOfStream = false;
            for (;;)
            {
                Runnable task;
                synchronized (HwH264Encoder.this.queueLock)
                {
                    if ((HwH264Encoder.this.pendingTasks != null) && (!HwH264Encoder.this.pendingTasks.isEmpty())) {
                        task = HwH264Encoder.this.pendingTasks.removeFirst();
                    } else {
                        task = null;
                    }
                }
                if (task != null) {
                    task.run();
                }
                // The flag is checked after the task runs, so a stop task takes effect on the same
                // pass.
                if ((isEndOfStream) || (this.stopRequested)) {
                    break;
                }
                int dequeueOutputBufferIndex;
                try
                {
                    // The 50 ms timeout (50000 µs) brings the loop back to the task queue even
                    // when no output is ready.
                    dequeueOutputBufferIndex = HwH264Encoder.this.encoder.dequeueOutputBuffer(info, 50000L);
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                    break;
                }
                // Nothing is ready yet.
                if (dequeueOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                }
                if (dequeueOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    outputBuffers = HwH264Encoder.this.encoder.getOutputBuffers();
                    continue;
                }
                // The new format is stored and logged only.
                if (dequeueOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    HwH264Encoder.this.format = HwH264Encoder.this.encoder.getOutputFormat();
                    if (HwH264Encoder.this.format != null) {
                        TXLog.d(HwH264Encoder.TAG, "New format " + HwH264Encoder.this.format);
                    }
                    continue;
                }
                // Any other negative index ends the loop.
                if (dequeueOutputBufferIndex < 0) {
                    break;
                }
                ByteBuffer buffer = outputBuffers[dequeueOutputBufferIndex];
                if (buffer == null) {
                    break;
                }
                // The data is copied out so that the codec buffer can be released before the frame
                // is sent.
                byte[] outData = new byte[info.size];
                buffer.position(info.offset);
                buffer.limit(info.offset + info.size);
                buffer.get(outData, 0, info.size);
                int length = outData.length;
                byte[] frameData;
                // Padding is stripped only when the first six bytes are zero; e.g. 00 00 00 00 00
                // 00 00 01 65… finds the start code at index 4, so four bytes are dropped and the
                // copy begins at 4. If no start code is found, start falls back to 0 and the whole
                // buffer is kept.
                if ((info.size > 5) && (outData[0] == 0) && (outData[1] == 0) && (outData[2] == 0) && (outData[3] == 0) && (outData[4] == 0) && (outData[5] == 0))
                {
                    // skip leading zero padding up to the first start code
                    int start = 3;
                    for (;;)
                    {
                        if (start >= outData.length - 4)
                        {
                            start = 0;
                            break;
                        }
                        if ((outData[start] == 0) && (outData[(start + 1)] == 0) && (outData[(start + 2)] == 0) && (outData[(start + 3)] == 1))
                        {
                            length -= start;
                            break;
                        }
                        start++;
                    }
                    frameData = new byte[length];
                    System.arraycopy(outData, start, frameData, 0, length);
                }
                else
                {
                    frameData = outData;
                }
                // Four bytes or fewer leaves nothing after a start code, so only the end-of-stream
                // flag is read and the buffer is released.
                if (frameData.length <= 4)
                {
                    isEndOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    try
                    {
                        HwH264Encoder.this.encoder.releaseOutputBuffer(dequeueOutputBufferIndex, false);
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }
                    continue;
                }
                // NAL type 7: SPS
                if ((frameData[0] == 0) && (frameData[1] == 0) && (frameData[2] == 0) && (frameData[3] == 1) && ((frameData[4] & 0x1F) == 7))
                {
                    // The cache is reallocated only when the length changes. The cached data is
                    // not sent on its own and is released without being published.
                    if ((spsPpsData == null) || (spsPpsData.length != frameData.length)) {
                        spsPpsData = new byte[frameData.length];
                    }
                    System.arraycopy(frameData, 0, spsPpsData, 0, frameData.length);
                    HwH264Encoder.this.encoder.releaseOutputBuffer(dequeueOutputBufferIndex, false);
                    continue;
                }
                byte[] sendData;
                // 0: key frame, 1: other frame
                int frameType;
                // NAL type 5: IDR, NAL type 6: SEI
                if (((frameData[0] == 0) && (frameData[1] == 0) && (frameData[2] == 0) && (frameData[3] == 1) && ((frameData[4] & 0x1F) == 5)) || ((frameData[4] & 0x1F) == 6))
                {
                    if (((frameData[4] & 0x1F) == 6) && (!containsIdr(frameData)))
                    {
                        sendData = frameData;
                        frameType = 1;
                    }
                    else
                    {
                        // Key frame: the cached SPS/PPS is prepended, gopIndex is bumped and
                        // frameIndex is reset.
                        gopIndex++;
                        sendData = new byte[spsPpsData.length + frameData.length];
                        System.arraycopy(spsPpsData, 0, sendData, 0, spsPpsData.length);
                        System.arraycopy(frameData, 0, sendData, spsPpsData.length, frameData.length);
                        frameType = 0;
                        frameIndex = 0;
                    }
                }
                else if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != MediaCodec.BUFFER_FLAG_KEY_FRAME)
                {
                    sendData = frameData;
                    frameType = 1;
                }
                else
                {
                    gopIndex++;
                    sendData = new byte[spsPpsData.length + frameData.length];
                    System.arraycopy(spsPpsData, 0, sendData, 0, spsPpsData.length);
                    System.arraycopy(frameData, 0, sendData, spsPpsData.length, frameData.length);
                    frameType = 0;
                    frameIndex = 0;
                }
                // While not publishing, frames are still drained and released but are not sent,
                // and frameIndex does not advance.
                if (TXRtmpApi.isPublishing())
                {
                    // Converts nanoseconds to milliseconds.
                    long nowMs = System.nanoTime() / 1000L / 1000L;
                    frameCount++;
                    // Reports fps at most every 2 s; e.g. 50 frames over 2500 ms gives
                    // 50*1000/2500 = 20. Since startTime starts at 0, the first sent frame
                    // triggers a report and starts the window.
                    if (nowMs > startTime + 2000L)
                    {
                        TXRtmpApi.setVideoEncFPS((int)(frameCount * 1000 / (nowMs - startTime)));
                        frameCount = 0;
                        startTime = nowMs;
                    }
                    TXRtmpApi.sendVideoWithH264Data(sendData, frameType, gopIndex, frameIndex, 0L);
                    frameIndex++;
                }
                // When the end-of-stream flag is set, the loop exits at the check on its next
                // pass.
                isEndOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                try
                {
                    HwH264Encoder.this.encoder.releaseOutputBuffer(dequeueOutputBufferIndex, false);
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
            TXLog.w(TAG, "exit hw264 encode thread!!!");
            // Clearing the queue keeps stale tasks from running on a later worker. Nulling
            // encoder, inputSurface and the other fields afterwards lets startEncoder's guard
            // create a new codec.
            synchronized (HwH264Encoder.this.queueLock)
            {
                if (HwH264Encoder.this.pendingTasks != null) {
                    HwH264Encoder.this.pendingTasks.clear();
                }
            }
            HwH264Encoder.this.worker = null;
            if (HwH264Encoder.this.encoder != null)
            {
                HwH264Encoder.this.encoder.stop();
                HwH264Encoder.this.encoder.release();
            }
            HwH264Encoder.this.encoder = null;
            if (HwH264Encoder.this.inputSurface != null) {
                HwH264Encoder.this.inputSurface.release();
            }
            HwH264Encoder.this.inputSurface = null;
            HwH264Encoder.this.format = null;
            HwH264Encoder.this.workerThread = null;
        }

        /**
         * Scans for a start code 00 00 00 01 from index 4 whose next byte has NAL type 5 in its low five
         * bits. It stops four bytes before the end so that i+4 stays in bounds.
         */
        private boolean containsIdr(byte[] array)
        {
            for (int i = 4; i < array.length - 4; i++) {
                if ((array[i] == 0) && (array[(i + 1)] == 0) && (array[(i + 2)] == 0) && (array[(i + 3)] == 1) && ((array[(i + 4)] & 0x1F) == 5)) {
                    return true;
                }
            }
            return false;
        }
    }
}
