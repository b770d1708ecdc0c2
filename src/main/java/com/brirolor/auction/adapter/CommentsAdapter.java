/*
 * Shows AuctionComment objects in a RecyclerView through one row layout and view holder class,
 * with stable ids taken from each comment's id field.
 */
package com.brirolor.auction.adapter;

import com.brirolor.auction.R;
import com.brirolor.auction.adapter.viewholder.AuctionCommentViewHolder;
import com.brirolor.auction.network.model.AuctionComment;
import com.sylara.efficientadapter.lib.adapter.EfficientRecyclerAdapter;

import java.util.List;

import timber.log.Timber;

public class CommentsAdapter extends EfficientRecyclerAdapter<AuctionComment> {

    public CommentsAdapter(List<AuctionComment> objects) {
        super(R.layout.lot_comment_list_item, AuctionCommentViewHolder.class, objects);
        // Stable ids let the RecyclerView keep rows matched across updates; getItemId below
        // supplies them.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // A negative id is logged as an error but still returned.
        if (get(position).id < 0){
            Timber.e("getItemId: id %d for pos %d", get(position).id, position);
        }
        return get(position).id;
    }
}
