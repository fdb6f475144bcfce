/* The view a caller puts over the camera preview; it outlines where the camera focuses after a tap. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TXCloudVideoView extends View {
    private final Paint paint = new Paint();
    private Rect focusRect;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(3.0f);
        this.paint.setColor(Color.GREEN);
    }

    /** Shows the rectangle (view pixels); null hides it. */
    public void showFocusRect(Rect rect) {
        this.focusRect = rect == null ? null : new Rect(rect);
        invalidate();
    }

    public Rect getFocusRect() {
        return this.focusRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.focusRect != null) {
            canvas.drawRect(this.focusRect, this.paint);
        }
    }
}
