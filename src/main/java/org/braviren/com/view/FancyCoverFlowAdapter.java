/*
 * Adapter base that wraps each item view supplied by a subclass in a FancyCoverFlowItemWrapper
 * carrying the parent FancyCoverFlow's reflection settings. getView is final, so subclasses only
 * implement getCoverFlowItem. When a view is recycled, the wrapper is reused and its former child
 * is handed back as the view to convert.
 */
package org.braviren.com.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/*
 * 把调用者的View包装一层 FancyCoverFlowItemWrapper
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    /**
     * The parent must be a FancyCoverFlow, and any recycled view must be a
     * FancyCoverFlowItemWrapper, or a ClassCastException is thrown.
     */
    @Override
    public final View getView(int position, View view, final ViewGroup viewGroup) {
        View oldView = null;
        final FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) viewGroup;
        FancyCoverFlowItemWrapper fancyCoverFlowItemWrapper = null;
        if (view != null) {
            // The view is being re-used.
            fancyCoverFlowItemWrapper = (FancyCoverFlowItemWrapper) view;
            oldView = fancyCoverFlowItemWrapper.getChildAt(0);
            // The old child is detached before getCoverFlowItem may return it again, so adding it
            // back below does not fail on a view that already has a parent.
            fancyCoverFlowItemWrapper.removeAllViews();
        } else {
            // The view is being created.
            fancyCoverFlowItemWrapper = new FancyCoverFlowItemWrapper(viewGroup.getContext());
        }
        View coverFlowItem = getCoverFlowItem(position, oldView, viewGroup);
        if (coverFlowItem == null) {
            throw new NullPointerException(
                    "getCoverFlowItem() was expected to return a view, but null was returned.");
        }

        // Update reflection properties.
        boolean reflectionEnabled = fancyCoverFlow.isReflectionEnabled();
        fancyCoverFlowItemWrapper.setReflectionEnabled(reflectionEnabled);
        if (reflectionEnabled) {
            fancyCoverFlowItemWrapper.setReflectionGap(fancyCoverFlow.getReflectionGap());
            // Gap and ratio are copied only when reflection is on; a recycled wrapper keeps its
            // earlier values otherwise.
            fancyCoverFlowItemWrapper.setReflectionRatio(fancyCoverFlow.getReflectionRatio());
        }
        fancyCoverFlowItemWrapper.addView(coverFlowItem);
        // The wrapper adopts the item's layout params, so the parent sizes it as the item
        // requested.
        fancyCoverFlowItemWrapper.setLayoutParams(coverFlowItem.getLayoutParams());
        return fancyCoverFlowItemWrapper;
    }

    /**
     * Get the View to display in the FancyCoverFlow.
     *
     * @param position The position of the item within the adapter's data set
     */
    public abstract View getCoverFlowItem(int position, View view, ViewGroup viewGroup);

}
