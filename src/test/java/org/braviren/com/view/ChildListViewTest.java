/*
 * Checks that a ChildListView placed in a ScrollView measures tall enough for every row. Five rows
 * of 50 px with no dividers give 250 px, although the ScrollView is only 100 px high.
 */
package org.braviren.com.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChildListViewTest {

    @Test
    public void insideAScrollViewMeasuresToTheHeightOfAllItsRows() {
        final Context context = RuntimeEnvironment.getApplication();
        ChildListView list = new ChildListView(context);
        // With no dividers, the expected height is just the sum of the row heights.
        list.setDividerHeight(0);
        // Resource id 0 is never inflated because getView is overridden. Each row is a plain View
        // fixed at 50 px high.
        list.setAdapter(new ArrayAdapter<String>(context, 0, new String[] {"a", "b", "c", "d", "e"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(context);
                row.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return row;
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        // The exact 100 px height is only the viewport. The list must still report its full
        // content height of 5 x 50 = 250.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(250, list.getMeasuredHeight());
    }
}
