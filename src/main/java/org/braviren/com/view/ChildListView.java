/*
 * ListView that measures itself tall enough to lay out all its rows, for use inside a scrolling
 * parent.
 */
package org.braviren.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChildListView extends ListView {
    public ChildListView(Context context) {
        super(context);
    }

    public ChildListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest height so all items are shown when nested in a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The width spec passes through unchanged. MAX_VALUE >> 2 is used because a MeasureSpec
        // keeps the size in its low 30 bits and the mode in the top two.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
