package com.tencent.rtmp.video;

import android.view.Surface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide registry of input Surfaces, one per size (width x height), plus the current display
 * rotation in degrees. A renderer registers the Surfaces it reads from; a producer looks one up by
 * the size it draws and reports the rotation that decides which one the renderer reads.
 */
public final class EglSurfaceManager {
    private static final EglSurfaceManager INSTANCE = new EglSurfaceManager();

    private final Map<String, Surface> surfaces = new HashMap<String, Surface>();
    private volatile int rotation = 0;

    private EglSurfaceManager() {
    }

    public static EglSurfaceManager getInstance() {
        return INSTANCE;
    }

    /** False when the surface is null or another Surface already holds this size. */
    public synchronized boolean registerSurface(Surface surface, int width, int height) {
        String key = width + "x" + height;
        Surface held = surfaces.get(key);
        if (surface == null || (held != null && held != surface)) {
            return false;
        }
        surfaces.put(key, surface);
        return true;
    }

    /** Drops every registration of this surface; null does nothing. */
    public synchronized void unregisterSurface(Surface surface) {
        for (Iterator<Surface> it = surfaces.values().iterator(); it.hasNext(); ) {
            if (it.next() == surface) {
                it.remove();
            }
        }
    }

    public synchronized Surface getSurface(int width, int height) {
        return surfaces.get(width + "x" + height);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int degrees) {
        rotation = degrees;
    }
}
