/*
 * Footer row for the auction list, built from a filter text that may be null. When the text is
 * present it shows that text and a reset button, and the button posts EventAuctionFilterClear on
 * the default EventBus. A null text hides both views. The row itself cannot be selected, is not
 * enabled and has no item click listener, so only the button reacts.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventAuctionFilterClear;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AuctionNoMoreItemsViewItem extends GenericAbstractItem<String, AuctionNoMoreItemsViewItem, AuctionNoMoreItemsViewItem.ViewHolder> {
    private final static ViewHolderFactory<? extends AuctionNoMoreItemsViewItem.ViewHolder> FACTORY = new ItemFactory();
    /**
     * The tag is longer than Android's 23-character log tag limit, which is why the constructor
     * suppresses LongLogTag.
     */
    private static final String TAG = "AuctionNoMoreItemsViewItem";

    @SuppressLint("LongLogTag")
    public AuctionNoMoreItemsViewItem(@Nullable String filterText) {
        super(filterText);
        Log.d(TAG, "AuctionNoMoreItemsViewItem() called with: filterText = [" + filterText + "]");
    }

    @Override
    public int getType() {
        // Type 2 keeps this footer's view type apart from the lot rows, which use 1.
        return 2;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.auction_filter_footer;
    }

    //The logic to bind your data to the view
    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        //call super so the selection is already handled for you
        super.bindView(holder, payloads);
        holder.bind(getModel());
    }

    @Override
    public boolean isSelectable() {
        // Together with isEnabled and the null click listener, this keeps taps on the footer row
        // from doing anything.
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public FastAdapter.OnClickListener<AuctionNoMoreItemsViewItem> getOnItemClickListener() {
        return null;
    }

    @Override
    public ViewHolderFactory<? extends AuctionNoMoreItemsViewItem.ViewHolder> getFactory() {
        return FACTORY;
    }

    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFilter;
        Button bClearFilter;

        public ViewHolder(View view) {
            super(view);
            this.tvFilter = (TextView) view.findViewById(R.id.tvActiveFilterFooterTitle);
            this.bClearFilter = (Button) view.findViewById(R.id.bActiveFilterFooterReset);
            // The event carries no data; whoever subscribes decides how to clear the filter.
            bClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventAuctionFilterClear());
                }
            });
        }

        /**
         * Both branches set visibility explicitly, because a recycled holder keeps the visibility
         * from its previous bind.
         */
        public void bind(@Nullable String filter) {
            if (filter == null) {
                tvFilter.setVisibility(View.GONE);
                bClearFilter.setVisibility(View.GONE);
            } else {
                tvFilter.setVisibility(View.VISIBLE);
                tvFilter.setText(filter);
                bClearFilter.setVisibility(View.VISIBLE);
            }
        }
    }
}
