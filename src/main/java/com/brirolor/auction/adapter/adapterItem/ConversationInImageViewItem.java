/*
 * Incoming image message row that reuses the outgoing image item's holder and binding, changing
 * only the view type and the layout.
 */
package com.brirolor.auction.adapter.adapterItem;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Message;

public class ConversationInImageViewItem extends ConversationOutImageViewItem {

    public ConversationInImageViewItem(Message model) {
        super(model);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.conversation_message_image_in_list_item;
    }
}
