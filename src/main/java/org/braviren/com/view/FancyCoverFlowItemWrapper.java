/*
 * Holds one FancyCoverFlow item. With reflection off the item fills the wrapper; with it on the
 * item gets the top of the wrapper's height, and below it, after the gap, the wrapper draws the
 * item's mirror image, ratio times the item's height tall (the item's lower part, upside down).
 */
package org.braviren.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class FancyCoverFlowItemWrapper extends ViewGroup {

    private boolean reflectionEnabled;

    private int reflectionGap;

    private float reflectionRatio;

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
    }

    public void setReflectionRatio(float reflectionRatio) {
        this.reflectionRatio = reflectionRatio;
    }

    /**
     * The adapter hands the item's layout params on to the wrapper, so an item added without any
     * gets the kind its FancyCoverFlow parent takes.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FancyCoverFlow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            return;
        }
        // The wrapper's layout params are the item's, so the specs already answer the item's.
        int childHeightSpec = heightMeasureSpec;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (reflectionEnabled && mode != MeasureSpec.UNSPECIFIED) {
            int size = (int) ((MeasureSpec.getSize(heightMeasureSpec) - reflectionGap)
                    / (1 + reflectionRatio));
            childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, size), mode);
        }
        child.measure(widthMeasureSpec, childHeightSpec);
        int height = child.getMeasuredHeight();
        if (reflectionEnabled) {
            height += reflectionGap + (int) (height * reflectionRatio);
        }
        setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View child = getChildAt(0);
        if (!reflectionEnabled || child == null) {
            return;
        }
        int bottom = child.getBottom();
        int top = bottom + reflectionGap;
        canvas.save();
        canvas.clipRect(child.getLeft(), top, child.getRight(),
                top + (int) (child.getHeight() * reflectionRatio));
        // Mirror about the middle of the gap: y becomes bottom + top - y, so the item's bottom
        // row lands on the reflection's top row.
        canvas.translate(0, bottom + top);
        canvas.scale(1, -1);
        drawChild(canvas, child, getDrawingTime());
        canvas.restore();
    }
}
