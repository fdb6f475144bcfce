/*
 * Checks that FancyCoverFlow puts each adapter item inside a FancyCoverFlowItemWrapper as tall as
 * the item's layout params and shrinks the item to leave room for a gap and a mirrored reflection.
 * It also checks that a wrapper passed back to getView is reused. The drawing test renders one
 * wrapper into a bitmap and reads single pixels to find where the item, the gap and the flipped
 * reflection land.
 */
package org.braviren.com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FancyCoverFlowTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Three items 10 x 64, red above row 30 and blue below; a handed-back view is reused. */
    private final FancyCoverFlowAdapter adapter = new FancyCoverFlowAdapter() {
        public int getCount() {
            return 3;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getCoverFlowItem(int position, View view, ViewGroup viewGroup) {
            // A view handed back is kept and only retagged, so a test can tell that reuse happened
            // and which position the view now shows.
            if (view == null) {
                view = new View(context) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        canvas.drawColor(Color.BLUE);
                        // The view is filled blue, then red over rows 0 to 29 only. This leaves a
                        // colour edge at row 30 that shows whether the reflection is flipped.
                        canvas.clipRect(0, 0, getWidth(), 30);
                        canvas.drawColor(Color.RED);
                    }
                };
                view.setLayoutParams(new FancyCoverFlow.LayoutParams(10, 64));
            }
            view.setTag(position);
            return view;
        }
    };

    /** A flow 100 x 100 with reflection on, gap 4, ratio 0.5: items 40 tall, reflections 20. */
    private FancyCoverFlow laidOutFlow() {
        FancyCoverFlow flow = new FancyCoverFlow(context);
        flow.setReflectionEnabled(true);
        flow.setReflectionGap(4);
        // In the 64 px wrapper, an item of height h needs h + 4 + 0.5h = 64, so h = 40 and its
        // reflection is 20 px.
        flow.setReflectionRatio(0.5f);
        flow.setAdapter(adapter);
        layout(flow, 100, 100);
        return flow;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void showsEachItemWrappedWithTheFlowsReflectionAndReusesWrappers() {
        FancyCoverFlow flow = laidOutFlow();
        assertEquals(3, flow.getChildCount());
        for (int i = 0; i < 3; i++) {
            FancyCoverFlowItemWrapper wrapper = (FancyCoverFlowItemWrapper) flow.getChildAt(i);
            assertEquals(flow.getFirstVisiblePosition() + i, wrapper.getChildAt(0).getTag());
            assertEquals(64, wrapper.getHeight());
            assertEquals(40, wrapper.getChildAt(0).getHeight());
        }

        FancyCoverFlowItemWrapper wrapper = (FancyCoverFlowItemWrapper) flow.getChildAt(0);
        View item = wrapper.getChildAt(0);
        flow.setReflectionEnabled(false);
        // With reflection off, a reused wrapper keeps its one item view and rebinds it to position
        // 2. Once laid out again, the item gets the whole 64 px.
        assertSame(wrapper, adapter.getView(2, wrapper, flow));
        assertEquals(1, wrapper.getChildCount());
        assertSame(item, wrapper.getChildAt(0));
        assertEquals(2, item.getTag());
        layout(wrapper, 10, 64);
        assertEquals(64, item.getHeight());
    }

    @Test
    public void drawsTheItemsLowerPartUpsideDownBelowTheGap() {
        FancyCoverFlowItemWrapper wrapper = (FancyCoverFlowItemWrapper) laidOutFlow().getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(10, 64, Bitmap.Config.ARGB_8888);
        wrapper.draw(new Canvas(bitmap));
        // Item rows 0-29 are red and rows 30-39 blue, and rows 40-43 are the transparent gap.
        // Reflection row 44+k shows item row 39-k, so rows 44-53 are blue and rows 54-63 red.
        int[] rows = {29, 30, 39, 40, 43, 44, 53, 54, 63};
        int[] colours = {Color.RED, Color.BLUE, Color.BLUE, 0, 0, Color.BLUE, Color.BLUE, Color.RED,
                Color.RED};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + rows[i], colours[i], bitmap.getPixel(5, rows[i]));
        }
    }
}
