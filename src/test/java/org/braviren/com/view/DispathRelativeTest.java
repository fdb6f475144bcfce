/*
 * Checks that a DispathRelative hands the DOWN and MOVE of a gesture to the child under the finger
 * but intercepts the UP, so the child receives a CANCEL in its place.
 */
package org.braviren.com.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispathRelativeTest {

    @Test
    public void passesDownAndMoveToItsChildAndInterceptsTheUp() {
        Context context = RuntimeEnvironment.getApplication();
        DispathRelative layout = new DispathRelative(context);
        View child = new View(context);
        final List<Integer> seen = new ArrayList<>();
        // The listener records each action and returns true from List.add. The child therefore
        // consumes the DOWN and becomes the touch target that later events are sent to.
        child.setOnTouchListener((v, event) -> seen.add(event.getAction()));
        layout.addView(child, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);

        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP}) {
            // Each event is at (50, 50), inside the child, which is laid out to fill 0..100 in
            // both directions.
            MotionEvent event = MotionEvent.obtain(0, 0, action, 50, 50, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // When a ViewGroup intercepts an event meant for its current touch target, Android sends
        // that target ACTION_CANCEL instead, so CANCEL is the third entry.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_CANCEL), seen);
    }
}
