package com.brirolor.auction.adapter.adapterItem;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirolor.auction.R;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

/**
 * Footer row with a progress indicator, shown while the next page of a list loads. It has no
 * model. Subclasses may show another layout by overriding getLayoutRes.
 */
public class ListProgressViewItem extends AbstractItem<ListProgressViewItem, ListProgressViewItem.ViewHolder> {
    private final static ViewHolderFactory<? extends ListProgressViewItem.ViewHolder> FACTORY = new ItemFactory();

    /**
     * The layout id doubles as the view type, so a subclass with its own layout gets its own type
     * and no other row type of the list can collide with it.
     */
    @Override
    public int getType() {
        return getLayoutRes();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_progress_item;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public FastAdapter.OnClickListener<ListProgressViewItem> getOnItemClickListener() {
        return null;
    }

    /**
     * Given explicitly because the view holder type cannot be read from the generic superclass of
     * an anonymous subclass.
     */
    @Override
    public ViewHolderFactory<? extends ListProgressViewItem.ViewHolder> getFactory() {
        return FACTORY;
    }

    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
