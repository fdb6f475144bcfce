/*
 * Keeps its own list of announcements, which updataList replaces as a whole, and binds each row's
 * title and publish time. The constructor casts the context to OnRecyclerViewItemClickListener, so
 * a context that doesn't implement it throws ClassCastException right away, not on the first tap.
 * Each bind sets a fresh click handler that passes that row's item to the listener.
 */
package org.braviren.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.braviren.com.R;
import org.braviren.com.model.AnnounAndRecruit;

/** Announcement rows (title, publish time); a tap goes to the context, which must be the click listener. */
public class AnnouncementAdatper extends RecyclerView.Adapter<AnnouncementAdatper.ViewHolder> {
    private final Context context;
    private final OnRecyclerViewItemClickListener listener;
    private final List<AnnounAndRecruit> list = new ArrayList<>();

    public AnnouncementAdatper(Context context) {
        this.context = context;
        this.listener = (OnRecyclerViewItemClickListener) context;
    }

    /**
     * Clears and then copies, so later changes to newList don't show until the next call; a null
     * newList throws in addAll.
     */
    public void updataList(List<AnnounAndRecruit> newList) {
        list.clear();
        list.addAll(newList);
        // All rows are redrawn, since no per-item changes are tracked.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the row itself; the parent is passed only
        // so the row gets the right layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_announcement, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the handler captures the item bound now; a recycled holder gets a new handler
        // on its next bind.
        final AnnounAndRecruit item = list.get(position);
        holder.titleTv.setText(item.getTitle());
        holder.timeTv.setText(item.getPublishTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the two text views once per row view, so binding doesn't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final TextView timeTv;

        ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.item_announcement_title_tv);
            timeTv = itemView.findViewById(R.id.item_announcement_time_tv);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(AnnounAndRecruit announAndRecruit);
    }
}
