/*
 * Renders one notification event as a list row. The item stores an optional Glide RequestManager
 * and, on each bind, passes it with the Event to the holder; the event id serves as the item
 * identifier. The holder shows the event time as hours and minutes, the text, and an icon chosen
 * from the event's actionType. Warning events also get the object name appended to the text. The
 * icon goes through the RequestManager when one was supplied, otherwise straight onto the
 * ImageView.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Event;
import com.brirolor.auction.util.DateUtil;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

import timber.log.Timber;

public class EventViewItem extends GenericAbstractItem<Event, EventViewItem, EventViewItem.ViewHolder> {

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemViewHolderFactory();

    /**
     * May be null, in which case the holder sets the icon resource on the view directly.
     */
    protected final RequestManager requestManager;

    public EventViewItem(Event event, @Nullable RequestManager requestManager) {
        super(event);
        this.requestManager = requestManager;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.bind(getModel(), requestManager);
    }

    @Override
    public long getIdentifier() {
        return getModel().id;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.event_list_item;
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }


    protected static class ItemViewHolderFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIco;
        TextView tvText;
        TextView tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tvEventText);
            ivIco = (ImageView) itemView.findViewById(R.id.ivEventIco);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        }

        public void bind(Event event, RequestManager requestManager) {
            // timestamp is in seconds and is scaled to milliseconds, then shown with the 24-hour
            // pattern, e.g. 14:05.
            tvDate.setText(DateUtil.getFormattedDateTime(event.timestamp * 1000L, "HH:mm"));
            tvText.setText(event.text);
            // Stays 0 for a null actionType and for any type not matched below, and is then passed
            // on as it is.
            int icoResid = 0;

            // A null type is only logged, so the date and text still bind. Types match
            // case-insensitively, so "NEWBID" gets the same icon as "newBid", and several types
            // share one icon.
            if (event.actionType == null) {
                Timber.e("bind: actionType null! %s", event);
            } else if (event.actionType.equalsIgnoreCase("addComment"))
                icoResid = R.drawable.ic_notifications_comment;
            else if (event.actionType.equalsIgnoreCase("newBid"))
                icoResid = R.drawable.ic_notifications_rate;
            else if (event.actionType.equalsIgnoreCase("newOrder"))
                icoResid = R.drawable.ic_notifications_new_order;
            else if (event.actionType.equalsIgnoreCase("updateOrder"))
                icoResid = R.drawable.ic_notifications_changed_the_order_status;
            else if (event.actionType.equalsIgnoreCase("warningOneClub") || event.actionType.equalsIgnoreCase("warningTwoClub") || event.actionType.equalsIgnoreCase("warningThreeClub") || event.actionType.equalsIgnoreCase("warningFourClub")) {
                // The four warning levels share the yellow card icon and append the object name in
                // quotes to the text just set, e.g. "Warning" with objectName "Lot 5" becomes
                // Warning 'Lot 5'. A null objectName appends the word null.
                icoResid = R.drawable.ic_notifications_yellow_card;
                tvText.append(" '" + event.objectName + "'");
            } else if (event.actionType.equalsIgnoreCase("paymentReturn") || event.actionType.equalsIgnoreCase("paymentFromUser") || event.actionType.equalsIgnoreCase("paymentClub"))
                icoResid = R.drawable.ic_notification_credit_card;
            else if (event.actionType.equalsIgnoreCase("addOpinion"))
                icoResid = R.drawable.ic_notifications_recall;

            else if (event.actionType.equalsIgnoreCase("lotWinner"))
                icoResid = R.drawable.ic_bottom_bar_auction_p;

            else if (event.actionType.equalsIgnoreCase("activate"))
                icoResid = R.drawable.ic_bottom_bar_auction_p;

            // With a manager, Glide loads the resource id into the view and takes over any earlier
            // request on it. Without one, the resource is set directly.
            if (requestManager != null)
                requestManager.load(icoResid).into(ivIco);
            else
                ivIco.setImageResource(icoResid);
        }
    }
}
