/*
 * A chain of GL passes. setup/initialize build it (both names run the same hook: setup hands on
 * to initialize), drawFrame/processFrame run a frame through it (drawFrame hands on to
 * processFrame, whose default draws each pass into the next one's input and the last pass onto the
 * current surface), handleState/accepts take a state change, release frees every pass.
 */
package com.tencent.rtmp.video;

import java.util.ArrayList;
import java.util.List;

import media.gpu.image.filter.core.ImageFilter;

public abstract class BaseFilter {
    public static class BaseFilterInput {
    }

    public static class BaseFilterState {
    }

    protected final List<ImageFilter> filters = new ArrayList<>();
    protected int width;
    protected int height;

    public boolean setup(BaseFilterInput input) {
        return initialize(input);
    }

    public boolean initialize(BaseFilterInput input) {
        return false;
    }

    boolean handleState(BaseFilterState state) {
        return accepts(state);
    }

    boolean accepts(BaseFilterState state) {
        return false;
    }

    public int drawFrame(int texture) {
        return processFrame(texture);
    }

    public int processFrame(int texture) {
        int size = this.filters.size();
        for (int n = 0; n < size - 1; n++) {
            texture = this.filters.get(n).processTexture(texture);
        }
        if (size > 0) {
            this.filters.get(size - 1).drawToSurface(texture);
        }
        return texture;
    }

    public void setOutputSize(int width, int height) {
        resize(width, height);
        this.width = width;
        this.height = height;
    }

    /** Called with the new size before it is stored; the passes keep the sizes they were built with. */
    protected void resize(int width, int height) {
    }

    protected void addFilter(ImageFilter filter) {
        this.filters.add(filter);
    }

    public void release() {
        for (ImageFilter filter : this.filters) {
            filter.destroy();
        }
        this.filters.clear();
    }
}
