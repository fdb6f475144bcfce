/*
 * Gallery whose items are shown by a FancyCoverFlowAdapter, each wrapped in a
 * FancyCoverFlowItemWrapper. The flow holds the reflection settings the adapter copies onto every
 * wrapper it hands out, so a setting changed here reaches the items the adapter makes from then
 * on (set it before setAdapter, or call notifyDataSetChanged after). Items take
 * FancyCoverFlow.LayoutParams, that is Gallery.LayoutParams.
 */
package org.braviren.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    private boolean reflectionEnabled;

    /** Pixels between an item and its reflection. */
    private int reflectionGap;

    /** Height of the reflection as a fraction of the item's height. */
    private float reflectionRatio = 0.5f;

    public FancyCoverFlow(Context context) {
        super(context);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
    }

    public int getReflectionGap() {
        return reflectionGap;
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
    }

    public float getReflectionRatio() {
        return reflectionRatio;
    }

    public void setReflectionRatio(float reflectionRatio) {
        this.reflectionRatio = reflectionRatio;
    }
}
