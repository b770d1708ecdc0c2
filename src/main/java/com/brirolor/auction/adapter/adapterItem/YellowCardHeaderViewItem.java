/*
 * Shows a yellow card header row with the card's title and the date it stays valid until. Tapping
 * the text, the date, the icon or the row itself opens the card's rules URL with an ACTION_VIEW
 * intent. bind stores the card so the shared click handler can read its URL.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.YellowCard;
import com.brirolor.auction.util.DateUtil;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

public class YellowCardHeaderViewItem extends GenericAbstractItem<YellowCard, YellowCardHeaderViewItem, YellowCardHeaderViewItem.ViewHolder> {


    public YellowCardHeaderViewItem(YellowCard yellowCard) {
        super(yellowCard);
    }

    //The bindView method where we will bind our data to the view items
    @Override
    public void bindView(ViewHolder ViewHolder, List<Object> payloads) {
        super.bindView(ViewHolder, payloads);
        ViewHolder.bind(getModel());
    }

    //return the type. This is needed for the internal logic to find related views
    @Override
    public int getType() {
        // Uses a view id resource as the row's type value.
        return R.id.tvYellowCardText;
    }

    //the layout resource for this adapterItem
    @Override
    public int getLayoutRes() {
        return R.layout.opinion_yellow_card_header_item;
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    //The viewHolder used for this adapterItem. This viewHolder is always reused by the RecyclerView so scrolling is blazing fast
    protected static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvText;
        public TextView tvDate;

        private YellowCard yellowCard;

        public ViewHolder(View view) {
            super(view);
            this.tvText = (TextView) view.findViewById(R.id.tvYellowCardText);
            this.tvDate = (TextView) view.findViewById(R.id.tvDate);

            // All four click targets use this holder as their listener, so each leads to the same
            // onClick.
            this.tvDate.setOnClickListener(this);
            this.tvText.setOnClickListener(this);
            view.findViewById(R.id.ivIco).setOnClickListener(this);

            // The row is made clickable so taps outside the three child views also open the rules.
            view.setClickable(true);
            view.setOnClickListener(this);
        }

        public void bind(YellowCard yellowCard) {
            this.yellowCard = yellowCard;
            // till is in seconds and is scaled to milliseconds before formatting.
            tvDate.setText("Действует до " + DateUtil.getFormattedDateTime
                    (yellowCard.till * 1000, "dd MMMM yyyy"));
            tvText.setText("Жёлтая катра " + '"' + yellowCard.title + '"');
        }

        @Override
        public void onClick(View v) {
            // Reads the card from the last bind, so the URL always matches the row currently
            // shown. The context of the tapped view starts the activity.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(yellowCard.rulesUrl));
            v.getContext().startActivity(i);
        }
    }

    protected static class ItemViewHolderFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new
            ItemViewHolderFactory();
}
