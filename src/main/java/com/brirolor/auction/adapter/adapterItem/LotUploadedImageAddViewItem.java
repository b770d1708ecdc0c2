/*
 * Provides the square add-image tile shown among a lot's uploaded images. The item is its own view
 * holder factory. create gives the inflated view the width passed at construction for both width
 * and height, then builds a holder that attaches the stored click listener to the add button.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.brirolor.auction.R;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

public class LotUploadedImageAddViewItem extends AbstractItem<LotUploadedImageAddViewItem, LotUploadedImageAddViewItem.ViewHolder> implements ViewHolderFactory<LotUploadedImageAddViewItem.ViewHolder> {

    private View.OnClickListener clickListener;

    private final int width;

    public LotUploadedImageAddViewItem(int width) {
        this.width = width;
    }

    @Override
    public int getType() {
        // The add button's resource id serves as this item's view type value.
        return R.id.ibAdd;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.lot_image_add;
    }

    /**
     * Must be called before the adapter creates the holder, because create reads the listener and
     * hands it to the button then; later calls do not reach holders that already exist.
     */
    public LotUploadedImageAddViewItem withClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
    }

    @Override
    public ViewHolder create(View v) {
        // Both sides take the constructor's width, making the tile square, e.g. 240 px gives a 240
        // × 240 tile.
        v.getLayoutParams().width = width;
        v.getLayoutParams().height = width;
        return new ViewHolder(v, clickListener);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return this;
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view, View.OnClickListener clickListener) {
            super(view);

            ImageButton ibAdd = (ImageButton) view.findViewById(R.id.ibAdd);
            ibAdd.setOnClickListener(clickListener);
        }
    }
}
