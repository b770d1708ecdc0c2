/*
 * Renders an outgoing chat message as a list item. The item gives the adapter a layout and view
 * type 1, and its shared factory builds a holder. The holder's findViews looks up the outgoing
 * layout's views, and its bind fills them from a Message. bind first runs the parent holder's
 * binding, then writes the relative send time (with a read marker once the message is read) and
 * the text. Last, it sets the loader, the resend button, the date line and the balloon opacity
 * from the message's send status.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.auction.view.UserAvatar;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

public class ConversationOutMessageViewItem extends GenericConversationMessageViewItem {

    /**
     * One factory instance serves every item of this type, since it keeps no per-item state.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemViewHolderFactory();

    public ConversationOutMessageViewItem(Message message) {
        super(message);
    }

    @Override
    public ViewHolderFactory<? extends GenericConversationMessageViewItem.ViewHolder> getFactory() {
        return FACTORY;
    }

    @Override
    public int getType() {
        // View type value the adapter uses to pick this item's holder and layout.
        return 1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.conversation_message_out_list_item;
    }

    protected static class ItemViewHolderFactory implements ViewHolderFactory<ConversationOutMessageViewItem.ViewHolder> {
        @Override
        public ConversationOutMessageViewItem.ViewHolder create(View v) {
            return new ConversationOutMessageViewItem.ViewHolder(v);
        }
    }

    protected static class ViewHolder extends GenericConversationMessageViewItem.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Fills the holder's view fields from the outgoing layout. The resend button is optional,
         * so the holder registers itself as its click listener only when the layout contains one.
         */
        @Override
        public void findViews() {
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            balloon = itemView.findViewById(R.id.parent);

            bError = (Button) itemView.findViewById(R.id.bErrorResend);
            loader = itemView.findViewById(R.id.pbLoadMore);
            tvText = (TextView) itemView.findViewById(R.id.tvMessage);
            tvText.setTextIsSelectable(false);
            uaMessageAvatar = (UserAvatar) itemView.findViewById(R.id.uaMessageAvatar);
            if (bError != null) bError.setOnClickListener(this);
        }

        /**
         * Runs the parent binding first, then replaces the date text. message.date is in seconds
         * and is multiplied by 1000L to give milliseconds, e.g. 1500000000 becomes 1500000000000.
         * A read message has the relative time wrapped in the message_readed format string.
         */
        @Override
        public void bind(Message message) {
            super.bind(message);
            if (message.isReaded)
                tvDate.setText(tvDate.getResources().getString(R.string.message_readed, DateUtil.getExtendedRelativeTimeSpanString(tvDate.getContext(), message.date * 1000L)));
            else
                tvDate.setText(DateUtil.getExtendedRelativeTimeSpanString(tvDate.getContext(), message.date * 1000L));

            // The status handling below runs only when the layout has a loader view; without one
            // the date, button and balloon keep the values set so far.
            tvText.setText(message.text);

            // status: 1 - sending, 2 - send error, 0 - sent
            if (loader != null)
                if (message.status == 1) {
                    // While sending, the date line shows the sending label in place of the time
                    // written above, and the balloon fades to 30% opacity.
                    loader.setVisibility(View.VISIBLE);
                    if (bError != null)
                        bError.setVisibility(View.GONE);
                    tvDate.setText(R.string.message_status_sending);
                    tvDate.setVisibility(View.VISIBLE);
                    balloon.setAlpha(0.3f);
                } else if (message.status == 2) {
                    // A failed send swaps the spinner for the resend button, restores full opacity
                    // and hides the date line.
                    loader.setVisibility(View.GONE);
                    if (bError != null)
                        bError.setVisibility(View.VISIBLE);
                    balloon.setAlpha(1f);
                    tvDate.setVisibility(View.GONE);
                } else if (message.status == 0) {
                    // A sent message shows its date at full opacity with neither spinner nor
                    // button. Status values other than 0, 1 and 2 change none of these views.
                    loader.setVisibility(View.GONE);
                    if (bError != null)
                        bError.setVisibility(View.GONE);
                    balloon.setAlpha(1f);
                    tvDate.setVisibility(View.VISIBLE);
                }
        }
    }
}
