/*
 * Incoming text message row that reuses the outgoing message item's behaviour, changing only the
 * view type and the layout.
 */
package com.brirolor.auction.adapter.adapterItem;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Message;

public class ConversationInMessageViewItem extends ConversationOutMessageViewItem {

    public ConversationInMessageViewItem(Message model) {
        super(model);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.conversation_message_in_list_item;
    }
}
