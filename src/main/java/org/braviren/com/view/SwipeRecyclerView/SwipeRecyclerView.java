/*
 * Inflates a layout holding a SwipeRefreshLayout, a RecyclerView and a footer text, and turns
 * gestures into OnLoadListener calls. A pull-down refresh hides the footer and calls onRefresh. A
 * downward scroll that reaches the bottom calls onLoadMore once and sets loading, which blocks
 * further calls until complete() clears it. onNoMore shows the footer and clears loadMoreEnable; a
 * refresh does not turn it back on, only setLoadMoreEnable(true) does.
 */
package org.braviren.com.view.SwipeRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.braviren.com.R;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pulling down asks the listener to refresh, scrolling
 * to the end asks it for more (each can be switched off), and a line under the list can say that
 * there is no more. complete() ends a refresh or load.
 */
public class SwipeRecyclerView extends LinearLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final TextView footerTv;
    private OnLoadListener onLoadListener;
    private boolean loadMoreEnable = true;
    /**
     * Set when onLoadMore is called and cleared only by complete(), so a caller that never calls
     * complete gets no further load-more calls.
     */
    private boolean loading;

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_swipe_recycler, this, true);
        swipeRefreshLayout = findViewById(R.id.swipe_recycler_refresh);
        recyclerView = findViewById(R.id.swipe_recycler_list);
        footerTv = findViewById(R.id.swipe_recycler_footer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onLoadListener != null) {
                    // Hides a no-more line shown earlier, though load-more stays off until
                    // setLoadMoreEnable(true).
                    footerTv.setVisibility(GONE);
                    onLoadListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy > 0 means a downward scroll, and canScrollVertically(1) false means the list
                // is at its bottom. A list short enough not to scroll never reaches this.
                if (dy > 0 && loadMoreEnable && !loading && onLoadListener != null && !rv.canScrollVertically(1)) {
                    loading = true;
                    onLoadListener.onLoadMore();
                }
            }
        });
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Ends either kind of load: stops the refresh spinner and lets the next bottom scroll call
     * onLoadMore again.
     */
    public void complete() {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
    }

    /** Shows the text under the list and asks for no more. */
    public void onNoMore(String text) {
        footerTv.setText(text);
        footerTv.setVisibility(View.VISIBLE);
        loadMoreEnable = false;
    }

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }
}
