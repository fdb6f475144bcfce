/*
 * Captures camera frames into an OES texture and runs them through GL filters into an offscreen
 * texture. That texture goes to a publishing pipeline and, when hardware encoding is on, to an
 * encoder input surface; it is then drawn on screen. configure, stop and the surface callbacks
 * bump openToken and queue open or stop work onto the GL thread, and stale open tasks see a
 * changed token and do nothing. Setting changes from other threads go into pendingTasks under its
 * lock and are drained at the start of each onDrawFrame while the camera runs. UI work such as
 * showing the view is posted to mainHandler.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import video.gles.image.render.filter.ImageFilter;
import video.gles.image.render.filter.Rotation;
import video.gles.image.render.filter.TextureUtil;
import video.gles.image.render.filter.geometry.GlGeometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraPreview extends GLRenderView implements Camera.AutoFocusCallback {

    static final  String logTag    = "c";
    /**
     * Last EGL status taken after a frame is drawn; getEglStatus reports it and releaseResources
     * resets it to success.
     */
    private       int eglStatus        = EGL14.EGL_SUCCESS;
    TXCloudVideoView videoView;
    SurfaceTexture surfaceTexture;
    Camera         camera;
    boolean        hardwareEncode = true;
    HwH264Encoder  windowSurface;
    Handler mainHandler;
    CameraOpener.EncodeSize openConfig;
    CameraOpener.FocusConfig focusConfig;
    CameraOpener              cameraOpener;
    EglCore eglHelper;
    EGLSurface eglSurface;
    Surface encodeSurface;
    boolean cameraRunning;
    /**
     * Bumped by configure, stopInternal and a deferred open in onSurfaceChanged; an open task
     * keeps the value it saw and runs only if it still matches, so only the latest request opens
     * the camera.
     */
    int     openToken  = 0;
    /**
     * Set when configure arrives before the surface and view are ready; onSurfaceChanged then
     * queues the open.
     */
    private boolean pendingOpen;
    /**
     * Texture coordinates shared with drawFilter and SurfaceSizeTask; openCamera rewrites them for
     * the current rotation and mirroring.
     */
    final FloatBuffer texCoordBuffer;
    private int outputTexture;
    private float[] transformMatrix;
    private final FloatBuffer vertexBuffer2;
    private    Matrix focusMatrix = new Matrix();
    private    int    focusSize  = 0;
    OesFilter oesFilter;
    FrameFilter frameFilter;
    PublishRenderFilter renderPipeline;
    boolean        textureReady = false;
    SurfaceTexture.OnFrameAvailableListener frameListener;
    /**
     * 0 draws on demand; 1 draws continuously, with throttle sleeping 25 ms whenever no frame is
     * due.
     */
    int renderMode      = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    int rotation        = 0;
    /**
     * frameRate, frameCount and lastFrameTime pace drawing: frame n is drawn only once n/frameRate
     * seconds have passed since lastFrameTime.
     */
    int frameRate;
    long frameCount;
    long lastFrameTime;
    /**
     * OES texture name that receives camera frames; -1 means none is allocated.
     */
    int id;
    /**
     * Work handed to the GL thread, guarded by its own monitor and drained in onDrawFrame.
     */
    final Queue<Runnable> pendingTasks;
    /**
     * 0 until openCamera starts the preview, then 1; open tasks act only while it is 0.
     */
    int     previewState   = 0;
    boolean surfaceReady   = false;
    boolean openInProgress = false;
    /**
     * Kept here so configure can copy them into openConfig for the next open.
     */
    int offsetX          = 0;
    int offsetY          = 0;
    private Context context;
    /**
     * Keeps val within 0..max; for example clamp(-5, 100) is 0 and clamp(150, 100) is 100.
     */
    private static int       clamp(int val, int max) {
        return val > max ? max : (val < 0 ? 0 : val);
    }

    /**
     * Runs on the GL thread. It acquires the camera, sets texture coordinates, builds encoder, EGL
     * and filter resources, then starts the preview into the SurfaceTexture. Any exception along
     * the way lands in the catch, which frees everything and reports an init failure.
     */
    static void openCamera(CameraPreview self) {
        try {
            // false means the camera is already held; the exception goes to the catch below and is
            // reported as an init failure.
            if (!self.cameraOpener.acquire(self, self.openConfig)) {
                throw new RuntimeException("Camera is using while trying open");
            }

            if (self.cameraOpener.prepare(self)) {
                boolean bInitSuccess = true;
                // Adding 720 keeps the value positive before the modulo: rotation 90 gives 630 %
                // 360 = 270, so ROTATE_270. Any result other than 90, 180 or 270 uses ROTATE_0.
                // focusMirror inverts flipY.
                switch ((720 - self.rotation) % 360) {
                case 90:
                    self.texCoordBuffer.put(GlGeometry.getTexCoords(Rotation.ROTATE_90, self.openConfig.focusConfig.focusMirror?!self.openConfig.flipY: self.openConfig.flipY, true)).position(0);
                    break;
                case 180:
                    self.texCoordBuffer.put(GlGeometry.getTexCoords(Rotation.ROTATE_180, self.openConfig.focusConfig.focusMirror?!self.openConfig.flipY: self.openConfig.flipY, true)).position(0);
                    break;
                case 270:
                    self.texCoordBuffer.put(GlGeometry.getTexCoords(Rotation.ROTATE_270, self.openConfig.focusConfig.focusMirror?!self.openConfig.flipY: self.openConfig.flipY, true)).position(0);
                    break;
                default:
                    self.texCoordBuffer.put(GlGeometry.getTexCoords(Rotation.ROTATE_0, self.openConfig.focusConfig.focusMirror?!self.openConfig.flipY: self.openConfig.flipY, true)).position(0);
                }

                self.camera = self.cameraOpener.open(self);
                self.videoHeight = self.openConfig.height;
                self.videoWidth = self.openConfig.width;
                // Allocated once and reused across reopens until releaseResources deletes it and
                // sets id back to -1.
                if (self.id == -1) self.id = TextureUtil.createTexture();
                self.hardwareEncode = self.openConfig.hardwareEncode;
                self.frameRate = self.openConfig.fps;
                self.lastFrameTime = 0L;
                self.frameCount = 0L;
                if (self.hardwareEncode) {
                    self.windowSurface = new HwH264Encoder();
                    self.openConfig.eglContext = EGL14.eglGetCurrentContext();
                    self.eglHelper = new EglCore(self.openConfig.eglContext, EglCore.FLAG_RECORDABLE);
                    self.encodeSurface = self.windowSurface.startEncoder(self.openConfig);
                    // A null input surface means the encoder did not start; the rest of setup is
                    // skipped and the failure is thrown below.
                    if (self.encodeSurface == null) {
                        bInitSuccess = false;
                    } else {
                        // With the encoder surface current, every filter built below creates its
                        // GL objects in this EGL context.
                        self.eglSurface = self.eglHelper.createWindowSurface(self.encodeSurface);
                        self.eglHelper.makeCurrent(self.eglSurface);

                        int eglError = EGL14.eglGetError();
                        if (eglError != EGL14.EGL_SUCCESS) {
                            throw new RuntimeException(": EGL error: 0x" + Integer.toHexString(eglError));
                        }
                    }
                }

                if (bInitSuccess) {
                    self.renderPipeline = new PublishRenderFilter();
                    PublishRenderFilter.FilterInput input = new PublishRenderFilter.FilterInput();
                    input.settings = self.openConfig;
                    if (!self.renderPipeline.setup(input)) {
                        bInitSuccess = false;
                    } else {
                        // Built only when absent; if an OES filter is already present, setup
                        // counts as failed.
                        if (self.oesFilter == null) {
                            self.oesFilter = new OesFilter();
                            bInitSuccess = self.oesFilter.init();
                            self.oesFilter.setSize(self.openConfig.width, self.openConfig.height);
                            self.oesFilter.setFlip(self.openConfig.focusConfig.flipX, self.openConfig.focusConfig.flipY, self.openConfig.focusConfig.rotation);
                        } else {
                            bInitSuccess = false;
                        }

                        if (bInitSuccess && self.frameFilter == null) {
                            self.frameFilter = new FrameFilter();
                            bInitSuccess = self.frameFilter.init(self.openConfig.width, self.openConfig.height);
                            self.frameFilter.setOffsetX(self.openConfig.offsetX);
                            self.frameFilter.setOffsetY(self.openConfig.offsetY);
                        }

                        if (self.hardwareEncode) self.startEncoder();

                        // frameListener is told as each camera frame lands in texture id.
                        if (bInitSuccess && self.surfaceTexture == null) {
                            self.surfaceTexture = new SurfaceTexture(self.id);
                            self.surfaceTexture.setDefaultBufferSize(self.videoHeight, self.videoWidth);
                            self.surfaceTexture.setOnFrameAvailableListener(self.frameListener);
                        }

                        if (bInitSuccess && self.drawFilter == null) {
                            self.drawFilter = new ImageFilter(); // GL渲染
                            bInitSuccess = self.drawFilter.init();
                            // Geometry is set only when a surface size is known; otherwise
                            // SurfaceSizeTask sets it later. For rotation 90 or 270 the video
                            // width and height are passed swapped, with the rotated flag.
                            if (self.surfaceWidth != 0) {
                                self.drawFilter.setSize(self.surfaceWidth, self.surfaceHeight);
                                if (self.rotation != 0 && self.rotation != 180) {
                                    self.drawFilter.setupGeometry(self.videoHeight, self.videoWidth, self.surfaceWidth, self.surfaceHeight, self.texCoordBuffer, true);
                                } else {
                                    self.drawFilter.setupGeometry(self.videoWidth, self.videoHeight, self.surfaceWidth, self.surfaceHeight, self.texCoordBuffer, false);
                                }
                            }
                        }

                        // A pending GL error also fails setup, and what was built is released at
                        // once.
                        if (bInitSuccess && GLES20.glGetError() == GLES20.GL_NO_ERROR) {
                            bInitSuccess = true;
                        } else {
                            bInitSuccess = false;
                            self.releaseResources();
                        }
                    }
                }

                if (!bInitSuccess) {
                    throw new Exception("initBeforePreview failed");
                }

                // Checked only after GL setup, so this throw sends the freshly built resources
                // through the catch's release.
                if (self.cameraRunning) {
                    throw new RuntimeException("Exception：try start camera while camera is already using");
                }

                if (self.surfaceTexture == null) {
                    throw new NullPointerException();
                }

                // The preview texture must be attached before startPreview. cameraRunning is set
                // afterwards, so onDrawFrame starts draining tasks and drawing only once frames
                // can arrive.
                self.camera.setPreviewTexture(self.surfaceTexture);
                self.camera.startPreview();
                self.cameraRunning = true;
                self.previewState = 1;
                Bundle bundle = new Bundle();
                bundle.putString("EVT_DESCRIPTION", "step1:打开摄像头成功");
                TXRtmpApi.onPushEvent(1003, bundle);
                TXRtmpApi.setVideoCaptureState(true);
                self.mainHandler.post(new ShowVisibleTask(self));
                Log.d(logTag, "openCamera done");
                // In on-demand mode the view's preview is started here too.
                if (self.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) self.startPreview();

            } else {
                // prepare returned false: event -1301 is reported and no GL resources are built.
                Bundle bundle = new Bundle();
                bundle.putString("EVT_DESCRIPTION", new StringBuilder().append("step1:").append("打开摄像头失败，请确认摄像头权限是否打开").toString());
                TXRtmpApi.onPushEvent(-1301, bundle);
                TXRtmpApi.setVideoCaptureState(false);
                return;
            }

        } catch (Exception e) {
            // Clears the camera and opener and frees GL work. Reports event 2005 with device and
            // encoder settings, then 1103 for hardware or 1105 for software encoding, and posts
            // InitFailedTask to the main thread.
            e.printStackTrace();
            self.camera = null;
            self.cameraOpener.reset();
            self.releaseResources();
            Bundle bundle = new Bundle();
            String errorInfo = "BeautySurfaceView" + (self.hardwareEncode?"视频硬编码器":"视频软编码器") + "初始化失败";
            bundle.putString("EVT_DESCRIPTION", errorInfo);

            TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Init Fail", " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " bHWEncode:" + self.hardwareEncode + " Width:" + self.openConfig.width + " Height:" + self.openConfig.height + " videoBitRate:" + self.openConfig.bitrate + "kbps videoMinBitRate:" + self.openConfig.minBitrate + "kbps videoMaxBitRate:" + self.openConfig.maxBitrate +
			"kbps FPS:" + self.openConfig.fps + " GOP:" + self.openConfig.gop);
            if(self.hardwareEncode) {
                TXRtmpApi.onPushEvent(1103, bundle);
            } else {
                TXRtmpApi.onPushEvent(1105, bundle);
            }

            self.mainHandler.post(new InitFailedTask(self));
            return;
        }
    }

    /**
     * Removes one task under the queue lock and runs it after leaving the lock, so postTask
     * callers are not held while it runs. Returns false on an empty queue, which ends the caller's
     * loop; tasks posted during the drain run in the same loop.
     */
    private static boolean runNextTask(Queue<Runnable> pendingTasks) {
        Runnable next;
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty()) {
                return false;
            } 
            
            next = pendingTasks.poll();
        }

        if (next == null) {
            return false;
        } else {
            next.run();
            return true;
        }
    }

    /**
     * Starts idle: no texture (id -1), no EGL surface, continuous mode, and frameRate 1 so the
     * pacing division never divides by zero before an open. The buffers are direct and in native
     * order for GL; length << 2 is four bytes per float.
     */
    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.id = -1;
        this.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        this.rotation = 0;
        this.frameRate = 1;
        this.frameCount = 0L;
        this.lastFrameTime = 0L;
        this.openToken = 0;
        this.previewState = 0;
        this.surfaceReady = false;
        this.cameraRunning = false;
        this.pendingOpen = false;
        this.openInProgress = false;
        this.frameListener = new FrameAvailableListener(this);
        this.context = context;
        this.mainHandler = new Handler(this.context.getMainLooper());
        this.pendingTasks = new LinkedList();
        this.vertexBuffer2 = ByteBuffer.allocateDirect(GlGeometry.VERTICES.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer2.put(GlGeometry.VERTICES)).position(0);
        this.texCoordBuffer = ByteBuffer.allocateDirect(GlGeometry.DEFAULT_TEX_COORDS.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.texCoordBuffer.put(GlGeometry.getTexCoords(Rotation.ROTATE_0, false, true))).position(0);
        this.cameraOpener = new CameraOpener();
        this.openConfig = new CameraOpener.EncodeSize();
        this.focusConfig = new CameraOpener.FocusConfig();
        this.openConfig.focusConfig = this.focusConfig;
        this.transformMatrix = new float[16];
    }

    /**
     * Queues a stop that leaves the camera open, then stores every setting in openConfig under
     * this lock. If the surface and view are ready, it queues an open with a fresh token;
     * otherwise it sets pendingOpen for onSurfaceChanged. The stop is queued before the open.
     */
    public final void configure(boolean hardwareEncode, boolean isFlipY, boolean isMirror, Bitmap waterImg, int w, int h,
                          TXCloudVideoView view, int cameraId, boolean focusMirror, boolean enableContinuesFocus, int focusMode,
                          int fps, int bitrate, int gop) {
        this.stopInternal(false, true);
        synchronized (this) {
            this.videoView = view;
            this.openConfig.width = w;
            this.openConfig.height = h;
            this.openConfig.overlayImage = waterImg;
            this.openConfig.fps = fps;
            this.openConfig.bitrate = bitrate;
            this.openConfig.gop = gop;
            this.openConfig.cameraId = cameraId;
            this.openConfig.focusConfig.focusMirror = focusMirror;
            this.openConfig.focusConfig.continuousFocus = enableContinuesFocus;
            this.openConfig.focusConfig.autoFocusMode = focusMode;
            this.openConfig.context = this.context;
            this.openConfig.offsetX = this.offsetX;
            this.openConfig.offsetY = this.offsetY;
            this.openConfig.hardwareEncode = hardwareEncode;
            this.openConfig.flipY = isFlipY;
            this.openConfig.mirror = isMirror;
            if (this.surfaceReady && this.isViewReady()) {
                this.openToken++;
                final int myToken = this.openToken;
                this.queueEvent(new OpenCameraTask(this, myToken));
            } else {
                this.pendingOpen = true;
            }

        }

        if (this.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            this.showPreview();
        }
        mainHandler.post(new ConfigureDoneTask(this));
    }

    /**
     * Needs an open camera; false when there is none.
     */
    public final boolean isZoomSupported() {
        if (this.camera != null) {
            Camera.Parameters params = this.camera.getParameters();
            if (params.getMaxZoom() > 0 && params.isZoomSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 0 when no camera is open.
     */
    public final int getMaxZoom2() {
        return this.camera != null ? this.camera.getParameters().getMaxZoom() : 0;
    }

    /**
     * Runs on the caller's thread. A value outside 0..getMaxZoom() is rejected: with a max of 30,
     * 31 and -1 fail and 30 passes. true is returned only if setParameters succeeds.
     */
    public final boolean setZoom(int zoom) {
        boolean result = false;
        if (this.camera != null) {
            Camera.Parameters params = this.camera.getParameters();
            if (params.getMaxZoom() <= 0 || !params.isZoomSupported()) {
                TXLog.e(this.logTag, "camera not support zoom!");
                return false;
            }

            if (zoom < 0 || zoom > params.getMaxZoom()) {
                TXLog.e(this.logTag, "invalid zoom value : " + zoom + ", while max zoom is " + params.getMaxZoom());
                return false;
            }

            try {
                params.setZoom(zoom);
                this.camera.setParameters(params);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public final void stopPreview() {
        this.stopInternal(true, false);
    }

    /**
     * The token bump makes any queued open task stale before the stop is queued.
     */
    private void stopInternal(boolean closeCamera, boolean post) {
        synchronized (this) {
            this.openToken++;
        }
        this.queueEvent(new StopCameraTask(this, closeCamera, post));
    }

    /**
     * Stored for later opens and queued to update the live filter.
     */
    public final void setOffsetX(int x) {
        this.offsetX = x;
        this.postTask(new SetOffsetXTask(this, x));
    }

    public final void setOffsetY(int y) {
        this.offsetY = y;
        this.postTask(new SetOffsetYTask(this, y));
    }

    public final void setExposure(int exposure) {
        this.postTask(new SetExposureTask(this, exposure));
    }

    public final void setFrameSize(int w, int h) {
        this.postTask(new SetFrameSizeTask(this, h, w));
    }

    public final void setRotation(int rotation) {
        // Read by the next openCamera and SurfaceSizeTask; not applied to a running preview by
        // itself.
        this.rotation = rotation;
    }

    public final void refreshDisplay() {
        this.postTask(new RefreshDisplayTask(this));
    }

    /**
     * false without asking the opener when the camera is not running.
     */
    public final boolean closeCamera(boolean canOpen) {
        synchronized (this.pendingTasks) {
            return !this.cameraRunning ? false : this.cameraOpener.close(this, canOpen);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        super.onSurfaceCreated(arg0, arg1);
    }


    @Override
    public void onSurfaceChanged(GL10 unused, final int w, final int h) {
        // Queued size change runs from onDrawFrame. If a pending open finds the view not ready,
        // ShowViewTask is posted and pendingOpen stays set, so a later call retries; glViewport is
        // skipped then.
        postTask(new SurfaceSizeTask(this, h, w)); // 切换分辨率
        synchronized (this) {
            this.surfaceReady = true;
            if (this.pendingOpen) {
                if (!isViewReady()) {
                    mainHandler.post(new ShowViewTask(this));
                    return;
                }

                this.pendingOpen = false;
                this.openToken++;
                final int myToken = this.openToken;
                this.queueEvent(new OpenCameraDelayedTask(this, myToken));
            }
        }


        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
    }

    /**
     * Only continuous mode sleeps, which caps the redraw loop when nothing is due; on-demand mode
     * returns at once.
     */
    private void throttle() {
        // 渲染模式：0:被动渲染 1：主动渲染
        if (this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            try {
                Thread.sleep(25L); // 默认主动渲染以25毫秒为超时时间
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // While stopped, queued tasks stay queued and nothing is drawn.
        if (!cameraRunning) {
            throttle();
            return;
        }
        while (runNextTask(this.pendingTasks)) ;

        // On-demand mode latches the newest camera image on every call; continuous mode does it
        // below, only when a frame is due.
        if (this.renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) { // 被动渲染
            if (this.surfaceTexture != null) {
                this.surfaceTexture.updateTexImage();
                this.surfaceTexture.getTransformMatrix(this.transformMatrix);
                this.oesFilter.setTransform(this.transformMatrix);
            }
        }

        if (!this.textureReady) {
            throttle();
        } else {
            long currTime = System.nanoTime();
            // Frame n is due n*1e9/frameRate ns after lastFrameTime: at fps 20 and frameCount 3,
            // 150,000,000 ns (150 ms) must have passed, and earlier calls throttle.
            if (currTime - this.lastFrameTime < this.frameCount * 1000L * 1000L * 1000L / this.frameRate) {
                throttle();
            } else {
                // The first due frame sets lastFrameTime to now, anchoring the schedule; with both
                // counters at 0 the test above always passes.
                if (this.lastFrameTime == 0L) {
                    this.lastFrameTime = currTime - this.lastFrameTime;
                }

                ++this.frameCount;
                if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) { // 主动渲染
                    if (this.surfaceTexture != null) {
                        this.surfaceTexture.updateTexImage();
                        this.surfaceTexture.getTransformMatrix(this.transformMatrix);
                        this.oesFilter.setTransform(this.transformMatrix);
                    }
                }

                int textureResult;
                // With hardware encoding the filter chain renders into the encoder surface.
                if (this.hardwareEncode) this.eglHelper.makeCurrent(this.eglSurface);


                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, this.openConfig.width, this.openConfig.height); // 需要按照上面的尺寸设置

                int cameraRealTexture = this.id; // 相机原生Texture
                this.oesFilter.setTransform(this.transformMatrix);
                // Camera OES texture goes through oesFilter's FBO, then frameFilter; the result
                // feeds both the publish pipeline at encode size and the screen.
                textureResult = this.oesFilter.draw(cameraRealTexture); // 渲染FBO Texture ID
                textureResult = this.frameFilter.process(textureResult);

                this.outputTexture = textureResult; // 特效后渲染FBO纹理ID

                GLES20.glViewport(0, 0, this.openConfig.width, this.openConfig.height);
                this.renderPipeline.processFrame(this.outputTexture);

                if(this.hardwareEncode) {
                    // Submits the drawn frame to the encoder's input surface.
                    this.eglHelper.swapBuffers(this.eglSurface);
                }

                if (this.hardwareEncode) {
                    this.startEncoder();
                }
                // Back to the view size to draw the same texture on screen.
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                this.drawFilter.draw(this.outputTexture);  // 输出到屏幕
                this.eglStatus = this.queryEglStatus();

            }
        }
    }

    @Override
    protected final int getEglStatus() {
        return this.eglStatus;
    }

    /**
     * Frees what openCamera built, nulling each member so the next open rebuilds it. With hardware
     * encoding, the filters are released with the encoder surface current, the context they were
     * built under, before that surface and EGL context are destroyed. They are released there only
     * if eglHelper exists.
     */
    final void releaseResources() {
        this.eglStatus = EGL14.EGL_SUCCESS;
        if (this.windowSurface != null) {
            this.windowSurface.stopEncoding();
            this.windowSurface = null;
        }

        if (this.hardwareEncode) {
            EglCore egl;
            if ((egl = this.eglHelper) != null) {
                egl.makeCurrent(this.eglSurface);
                if (this.renderPipeline != null) {
                    this.renderPipeline.release();
                    this.renderPipeline = null;
                }

                if (this.oesFilter != null) {
                    this.oesFilter.release();
                    this.oesFilter = null;
                }

                if (this.frameFilter != null) {
                    this.frameFilter.release();
                    this.frameFilter = null;
                }

                egl.destroySurface(this.eglSurface);
                this.eglSurface = EGL14.EGL_NO_SURFACE;
                if (this.encodeSurface != null) {
                    this.encodeSurface.release();
                    this.encodeSurface = null;
                }

                egl.release();
                this.eglHelper = null;
                if (this.previewEnabled) {
                    if (this.restartWithEncoder) {
                        this.startEncoder();
                    } else {
                        this.restartPreview();
                    }
                }
            }
        } else {
            if (this.renderPipeline != null) {
                this.renderPipeline.release();
                this.renderPipeline = null;
            }

            if (this.oesFilter != null) {
                this.oesFilter.release();
                this.oesFilter = null;
            }

            if (this.frameFilter != null) {
                this.frameFilter.release();
                this.frameFilter = null;
            }
        }

        if (this.drawFilter != null) {
            this.drawFilter.release();
            this.drawFilter = null;
        }

        // The listener is detached before release so no frame callback arrives for a released
        // texture; textureReady is cleared so onDrawFrame waits for new frames.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setOnFrameAvailableListener(null);
            this.surfaceTexture.release();
            this.surfaceTexture = null;
            this.textureReady = false;
        }

        // Deleting the camera texture and resetting id to -1 makes openCamera allocate a new one.
        if (this.id != -1) {
            int[] textures = new int[]{this.id};
            GLES20.glDeleteTextures(1, textures, 0);
            this.id = -1;
        }

    }

    final void showPreview() {
        this.mainHandler.post(new ShowPreviewTask(this)); // 设置可见
    }

    public final void setMirror(boolean isMirror) {
        this.postTask(new SetMirrorTask(this, isMirror));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the encoder EGL surface, input surface and context if they are still held when the
        // object is collected.
        if (this.eglHelper != null) {
            this.eglHelper.makeCurrent(this.eglSurface);
            this.eglHelper.destroySurface(this.eglSurface);
            this.eglSurface = EGL14.EGL_NO_SURFACE;
            if (this.encodeSurface != null) {
                this.encodeSurface.release();
                this.encodeSurface = null;
            }

            this.eglHelper.release();
            this.eglHelper = null;
        }

    }

    /**
     * Tasks run on the GL thread only from onDrawFrame while cameraRunning is true; until then
     * they wait here.
     */
    protected final void postTask(Runnable task) {
        synchronized (this.pendingTasks) { // Task任务: 线程安全
            this.pendingTasks.add(task);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is handed to the GL thread as an int position; false is returned.
        int actionMasked = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        postTask(new TouchTask(this, actionMasked, x, y));
        return false;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The result is only logged.
        if (!success) {
            Log.e(this.logTag, "Camera Focus Failed");
        }
    }

    /**
     * Maps a view-space rect into the camera driver's area space, which spans -1000..1000 on each
     * axis. The matrix mirrors, rotates by focusConfig.rotation, scales 2000 units to the scaled
     * surface and moves the origin to its centre. Inverting it maps view pixels back to driver
     * units. An empty rect is returned while the surface size is unknown.
     */
    final Rect computeFocusRect(int viewWidth, int viewHeight, Rect rect) {
        if (this.surfaceHeight == 0 || this.surfaceWidth == 0) {
            return new Rect(0, 0, 0, 0);
        }

        float sh = this.surfaceHeight;
        float sw = this.surfaceWidth;
        float viewW = viewWidth;
        // Picks the scale that makes the surface cover the view. Surface 1000x2000 with view
        // 500x1200: scale = 0.5, and 2000*0.5 = 1000 is not above 1200, so scale = 1200/2000 =
        // 0.6, giving 600x1200.
        float scale = viewW / sw;
        if (!(sh * scale > viewHeight)) {
            scale = viewHeight / sh;
        }

        float scaledW = sw * scale;
        float scaledH = scale * sh;
        this.focusMatrix.reset();
        float scaleX;
        if (this.focusConfig.focusMirror) {
            scaleX = -1.0F;
        } else {
            scaleX = 1.0F;
        }

        this.focusMatrix.setScale(scaleX, 1.0F);
        this.focusMatrix.postRotate(this.focusConfig.rotation);
        this.focusMatrix.postScale(scaledW / 2000.0F, scaledH / 2000.0F);
        this.focusMatrix.postTranslate(scaledW / 2.0F, scaledH / 2.0F);
        this.focusMatrix.invert(this.focusMatrix);
        // Adds half the overflow so the view sits centred in the scaled surface; in the example,
        // (600-500)/2 = 50 is added to left.
        scaledW = (scaledW - viewW) / 2.0F + rect.left;
        scaledH = (scaledH - viewHeight) / 2.0F + rect.top;
        RectF area = new RectF(scaledW, scaledH, scaledW + (rect.right - rect.left), scaledH + (rect.right - rect.left));
        this.focusMatrix.mapRect(area);
        return new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
    }

    /**
     * Square of focusSize*coefficient pixels centred on the touch and kept inside the view;
     * focusSize is 70 dp, computed once. At density 2 it is (int)140.5 = 140; coefficient 1.5
     * gives 210. A touch at x 50 in a width of 1080 gives 50-105 = -55, which clamps to 0, so left
     * 0 and right 210.
     */
    final Rect computeAreaRect(int x, int y, int cameraWidth, int cameraHeight, float coefficient) {
        if (this.focusSize == 0) {
            this.focusSize = (int)(70.0F * this.getResources().getDisplayMetrics().density + 0.5F);
        }

        int size = Float.valueOf(this.focusSize * coefficient).intValue();
        int left = clamp(x - size / 2, cameraWidth - size);
        int top = clamp(y - size / 2, cameraHeight - size);
        return new Rect(left, top, left + size, top + size);
    }

    // Restarts auto focus with focus and metering areas around the touched point
    static void handleFocus(CameraPreview self, int x, int y, View view) {
        Camera.Parameters params;
        // Any running autofocus is cancelled before the areas change; if the camera throws,
        // focusing is skipped.
        try {
            self.camera.cancelAutoFocus();
            params = self.camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Rect focusRect = self.computeAreaRect(x, y, view.getWidth(), view.getHeight(), 1.0F);
        // The metering area is 1.5 times the size of the focus area around the same point.
        Rect meteringRect = self.computeAreaRect(x, y, view.getWidth(), view.getHeight(), 1.5F);
        if (self.videoView != null) {
            self.mainHandler.post(new FocusViewTask(self, focusRect));
        }

        // Areas are set only where the driver supports them; 1000 is the largest Camera.Area
        // weight.
        if (self.focusConfig.focusAreaSupported) {
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(self.computeFocusRect(view.getWidth(), view.getHeight(), focusRect), 1000));
            params.setFocusAreas(areas);
        }

        if (self.focusConfig.meteringAreaSupported) {
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(self.computeFocusRect(view.getWidth(), view.getHeight(), meteringRect), 1000));
            params.setMeteringAreas(areas);
        }

        try {
            self.camera.setParameters(params);
            // The callback is this instance's onAutoFocus.
            self.camera.autoFocus(self);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
