/*
 * Incoming order message row that reuses the outgoing order item's holder, binding and status
 * colouring, changing only the view type and layout.
 */
package com.brirolor.auction.adapter.adapterItem;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Message;

public class ConversationOrderInMessageViewItem extends ConversationOrderOutMessageViewItem {
    public ConversationOrderInMessageViewItem(Message model) {
        super(model);
    }

    @Override

    public int getType() {
        return 3;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.conversation_message_order_in_list_item;
    }
}
