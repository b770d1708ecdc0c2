package com.brirolor.auction.adapter.adapterItem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.bus.EventRecyclerViewItemClicked;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.view.UserAvatar;
import com.mikepenz.fastadapter.items.GenericAbstractItem;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Base of the conversation message rows. Subclasses give the type, layout and holder; the model
 * may be null for the prototypes passed to registerTypeInstance.
 */
public abstract class GenericConversationMessageViewItem extends GenericAbstractItem<Message, GenericConversationMessageViewItem, GenericConversationMessageViewItem.ViewHolder> {

    public GenericConversationMessageViewItem(Message model) {
        super(model);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.bind(getModel());
    }

    @Override
    public long getIdentifier() {
        return getModel().id;
    }

    /**
     * Fields a layout lacks stay null. Clicks on the views a subclass wires to this holder are
     * posted as EventRecyclerViewItemClicked with the bound message.
     */
    protected static abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvDate;
        TextView tvText;
        TextView tvOrderStatus;
        TextView tvItem;
        TextView tvPrice;
        View balloon;
        View loader;
        View layButtons;
        Button bError;
        Button bAccept;
        Button bReject;
        ImageView ivImage;
        UserAvatar uaMessageAvatar;

        Message message;

        public ViewHolder(View itemView) {
            super(itemView);
            findViews();
        }

        public abstract void findViews();

        public void bind(Message message) {
            this.message = message;
            uaMessageAvatar.setUserInfo(new UserInfo(message.userId, message.authorName, message.authorAvatar, message.authorOnline));
        }

        @Override
        public void onClick(View v) {
            int action;
            int id = v.getId();
            if (id == R.id.bReject) {
                action = EventRecyclerViewItemClicked.ACTION_REJECT;
            } else if (id == R.id.bAccept) {
                action = EventRecyclerViewItemClicked.ACTION_ACCEPT;
            } else if (id == R.id.bErrorResend) {
                action = EventRecyclerViewItemClicked.ACTION_ERROR_RETRY;
            } else if (id == R.id.ivImageClickable) {
                action = EventRecyclerViewItemClicked.ACTION_SHOW_IMAGE;
            } else if (id == R.id.ivImage) {
                // An order image opens the lot when the order is tied to one, else its sellUrl.
                action = message.autionId > 0 ? EventRecyclerViewItemClicked.ACTION_SHOW_LOT
                        : EventRecyclerViewItemClicked.ACTION_SHOW_URL;
            } else {
                return;
            }
            EventBus.getDefault().post(new EventRecyclerViewItemClicked(action, message));
        }
    }
}
