package com.brirolor.auction.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.adapter.adapterItem.EventViewItem;
import com.brirolor.auction.network.model.Event;
import com.mikepenz.fastadapter.AbstractAdapter;
import com.mikepenz.fastadapter.IItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Holds no rows itself: it sits on the events FastAdapter and supplies the day headers for
 * StickyRecyclerHeadersDecoration. Event rows carry their header id and title (headerPos and
 * headerDate, filled in by EventsCursorAdapter); other rows (list header, loading footer) get no
 * header.
 */
public class EventStickyHeaderAdapter extends AbstractAdapter<IItem>
        implements StickyRecyclerHeadersAdapter<EventStickyHeaderAdapter.HeaderViewHolder> {

    @Override
    public long getHeaderId(int position) {
        Event event = getEvent(position);
        return event == null ? -1 : event.headerPos;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        Event event = getEvent(position);
        holder.tvHeader.setText(event == null ? null : event.headerDate);
    }

    private Event getEvent(int position) {
        IItem item = getItem(position);
        return item instanceof EventViewItem ? ((EventViewItem) item).getModel() : null;
    }

    @Override
    public int getOrder() {
        return 50;
    }

    @Override
    public int getAdapterItemCount() {
        return 0;
    }

    @Override
    public List<IItem> getAdapterItems() {
        return Collections.emptyList();
    }

    @Override
    public IItem getAdapterItem(int position) {
        return null;
    }

    @Override
    public int getAdapterPosition(IItem item) {
        return -1;
    }

    @Override
    public int getAdapterPosition(long identifier) {
        return -1;
    }

    @Override
    public int getGlobalPosition(int position) {
        return getFastAdapter().getPreItemCountByOrder(getOrder()) + position;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView tvHeader;

        HeaderViewHolder(TextView itemView) {
            super(itemView);
            tvHeader = itemView;
        }
    }
}
