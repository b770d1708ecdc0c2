/*
 * Shows an order message in a conversation as a card with status, item title, price, text, date
 * and a product image. The holder's findViews fills the view fields it inherits and sends accept,
 * reject, resend and image clicks to the holder itself. bind first runs the base binding, then
 * sets the date, shows the accept/reject buttons for some orders, loads the image, and colours the
 * card and status text by order status. ConversationOrderInMessageViewItem uses this holder with
 * its own layout.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.view.UserAvatar;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import timber.log.Timber;

public class ConversationOrderOutMessageViewItem extends GenericConversationMessageViewItem {
    /**
     * One stateless factory is shared by every order item of this class and its subclass.
     */
    private final static ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemViewHolderFactory();

    public ConversationOrderOutMessageViewItem(Message model) {
        super(model);
    }

    @Override
    public ViewHolderFactory<? extends GenericConversationMessageViewItem.ViewHolder> getFactory() {
        return FACTORY;
    }

    //The type where it is used
    @Override
    public int getType() {
        return 4;
    }

    //The layout for this type
    @Override
    public int getLayoutRes() {
        return R.layout.conversation_message_order_out_list_item;
    }

    //The viewHolder used for this item
    protected static class ViewHolder extends GenericConversationMessageViewItem.ViewHolder {
        /**
         * Its background must be a GradientDrawable, because bind casts it in order to recolour
         * the card.
         */
        RelativeLayout cardView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The null checks let layouts without accept, reject, resend or image views share this
         * holder.
         */
        public void findViews() {
            tvDate = ((TextView) itemView.findViewById(R.id.tvDate));
            tvOrderStatus = ((TextView) itemView.findViewById(R.id.tvOrderStatus));
            tvItem = ((TextView) itemView.findViewById(R.id.tvItem));
            bError = (Button) this.itemView.findViewById(R.id.bErrorResend);
            bReject = (Button) this.itemView.findViewById(R.id.bReject);
            ivImage = (ImageView) this.itemView.findViewById(R.id.ivImage);
            uaMessageAvatar = (UserAvatar) this.itemView.findViewById(R.id.uaMessageAvatar);
            bAccept = (Button) this.itemView.findViewById(R.id.bAccept);
            layButtons = this.itemView.findViewById(R.id.llButtons);
            tvPrice = ((TextView) itemView.findViewById(R.id.tvPrice));
            tvText = (TextView) this.itemView.findViewById(R.id.tvMessage);
            tvText.setTextIsSelectable(false);
            cardView = (RelativeLayout) itemView.findViewById(R.id.orderCard);
            // bReject gets its listener only when bAccept exists, so a layout with one must have
            // the other.
            if (bAccept != null) {
                bAccept.setOnClickListener(this);
                bReject.setOnClickListener(this);
            }
            if (bError != null)
                bError.setOnClickListener(this);
            if (ivImage != null)
                ivImage.setOnClickListener(this);
        }

        public void bind(Message myObject) {
            super.bind(myObject);
            // The message date is in seconds and is scaled to milliseconds before being turned
            // into relative text.
            tvDate.setText(DateUtil.getExtendedRelativeTimeSpanString(tvDate.getContext(), myObject.date * 1000L));
            // accept/reject buttons only for someone else's new order
            if (myObject.userId != Application.getUserId_2() && myObject.orderStatus == Message.ORDER_STATUS_NEW) {
                layButtons.setVisibility(View.VISIBLE);
            } else {
                if (layButtons != null)
                    layButtons.setVisibility(View.GONE);
            }
            // The product image is center-cropped, and only its top corners are rounded, with a
            // 10dp radius.
            Glide.with(ivImage.getContext())
                    .load(myObject.sellImageUrl)
                    .fallback(R.drawable.conversation_order_fallback)
                    .error(R.drawable.conversation_order_fallback)
                    .placeholder(R.drawable.conversation_chat_message_placeholder_bg)
                    .bitmapTransform(
                            new CenterCrop(ivImage.getContext()),
                            new RoundedCornersTransformation(ivImage.getContext(), ViewUtils.dpToPx(10), 0, RoundedCornersTransformation.CornerType.TOP)
                    )
                    .into(ivImage);
            // Each known order status sets the status string, the text colour and the card
            // background. Any other status keeps black text on white, shows the unknown string and
            // logs an error with the message.
            int status;
            int color = Color.BLACK;
            int bgColor = Color.WHITE;
            if (myObject.orderStatus == Message.ORDER_STATUS_CONFIRMED) {
                status = R.string.message_status_order_confirmed;
                color = Color.parseColor("#36b07b");
                bgColor = Color.parseColor("#c6ffe6");
            } else if (myObject.orderStatus == Message.ORDER_STATUS_CONFIRMED_WITH_REVIEW) {
                status = R.string.message_status_order_confirmed_with_review;
                color = Color.parseColor("#36b07b");
                bgColor = Color.parseColor("#c6ffe6");
            } else if (myObject.orderStatus == Message.ORDER_STATUS_NEW) {
                status = R.string.message_status_order_new;
                color = Color.BLACK;
                bgColor = Color.WHITE;
            } else if (myObject.orderStatus == Message.ORDER_STATUS_REJECTED) {
                status = R.string.message_status_order_rejected;
                color = Color.parseColor("#f6003c");
                bgColor = Color.parseColor("#ffcbd8");
            } else if (myObject.orderStatus == Message.ORDER_STATUS_QUESTION) {
                status = R.string.message_status_order_question;
                color = Color.parseColor("#bcb500");
                bgColor = Color.parseColor("#faf8bc");
            } else {
                status = R.string.message_status_order_unknown;
                Timber.e("updateView: order status not found " + myObject);
            }
            // mutate gives this card its own drawable state, so recolouring it does not recolour
            // other views that use the same background resource.
            cardView.getBackground().mutate();
            ((GradientDrawable) cardView.getBackground()).setColor(bgColor);
            tvOrderStatus.setText(status);
            tvOrderStatus.setTextColor(color);
            tvText.setText(myObject.text);
            tvItem.setText(myObject.sellTitle);
            tvPrice.setText(myObject.sellPrice);
        }
    }

    /**
     * Builds the order holder for each view the adapter inflates.
     */
    protected static class ItemViewHolderFactory implements ViewHolderFactory<ConversationOrderOutMessageViewItem.ViewHolder> {
        public ConversationOrderOutMessageViewItem.ViewHolder create(View v) {
            return new ConversationOrderOutMessageViewItem.ViewHolder(v);
        }
    }
}
