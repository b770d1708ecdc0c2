/*
 * Shows an image message in a conversation: a preview image, a date or read label, and, when the
 * layout has a loader, the sending state. findViews fills the inherited view fields and sends
 * image and resend clicks to the holder itself. bind runs the base binding, sets the date text,
 * loads the preview, then uses the message status to switch the loader, the resend button, the
 * date and the balloon transparency. ConversationInImageViewItem uses this holder with its own
 * layout.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brirolor.auction.R;
import com.brirolor.auction.network.model.Message;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.view.UserAvatar;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ConversationOutImageViewItem extends GenericConversationMessageViewItem {
    /**
     * One stateless factory is shared by every image item of this class and its subclass.
     */
    private final static ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemViewHolderFactory();
    public ConversationOutImageViewItem(Message model) {
        super(model);
    }

    @Override
    public ViewHolderFactory<? extends GenericConversationMessageViewItem.ViewHolder> getFactory() {
        return FACTORY;
    }

    //The type where it is used
    @Override
    public int getType() {
        return 6;
    }

    //The layout for this type
    @Override
    public int getLayoutRes() {
        return R.layout.conversation_message_image_out_list_item;
    }

    //The viewHolder used for this item
    protected static class ViewHolder extends GenericConversationMessageViewItem.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void findViews() {
            tvDate = ((TextView) itemView.findViewById(R.id.tvDate));
            // The message balloon, which bind dims to 0.3 alpha while the message is sending.
            balloon = itemView.findViewById(R.id.parent);
            bError = (Button) this.itemView.findViewById(R.id.bErrorResend);
            loader = this.itemView.findViewById(R.id.pbLoadMore);
            ivImage = (ImageView) this.itemView.findViewById(R.id.ivImageClickable);
            uaMessageAvatar = (UserAvatar) this.itemView.findViewById(R.id.uaMessageAvatar);


            // There is no null check here, so every layout used with this holder must contain
            // ivImageClickable.
            ivImage.setOnClickListener(this);
            if (bError != null)
                bError.setOnClickListener(this);
        }

        /**
         * imgPrevUrl must be non-null, since contains() is called on it. URLs containing
         * "brirolorCropped" skip both the memory and disk caches. The corner radius is half of
         * 10dp minus one, e.g. 30 px becomes 14 px.
         */
        public void bind(Message myObject) {
            super.bind(myObject);
            // A read message wraps the relative date in the message_readed string; an unread one
            // shows the date alone.
            if(myObject.isReaded){
                tvDate.setText(tvDate.getResources().getString(R.string.message_readed,DateUtil.getExtendedRelativeTimeSpanString(tvDate.getContext(), myObject.date * 1000L)));
            }else{
                tvDate.setText(DateUtil.getExtendedRelativeTimeSpanString(tvDate.getContext(), myObject.date * 1000L));
            }
            // locally cropped images are not cached
            Glide.with(ivImage.getContext())
                    .load(myObject.imgPrevUrl)
                    .fallback(R.drawable.conversation_order_fallback)
                    .error(R.drawable.conversation_order_fallback)
                    .placeholder(R.drawable.conversation_order_placeholder)
                    .centerCrop()
                    .bitmapTransform(
                            new CenterCrop(ivImage.getContext()),
                            new RoundedCornersTransformation(ivImage.getContext(), ViewUtils.dpToPx(10)/2-1, 0, RoundedCornersTransformation.CornerType.TOP)
                    )
                    .skipMemoryCache(myObject.imgPrevUrl.contains("brirolorCropped"))
                    .diskCacheStrategy(myObject.imgPrevUrl.contains("brirolorCropped")?DiskCacheStrategy.NONE:DiskCacheStrategy.RESULT)
                    .into(ivImage);
            // Layouts without a loader skip all status handling and keep only the date and the
            // image.
            if (loader != null) {
                // 1 — sending, 2 — send error, 0 — sent
                if (myObject.status == 1) {
                    loader.setVisibility(View.VISIBLE);
                    if (bError != null) {
                        bError.setVisibility(View.GONE);
                    }
                    // While sending, this text replaces the date or read label set above.
                    tvDate.setText(R.string.message_status_sending);
                    tvDate.setVisibility(View.VISIBLE);
                    balloon.setAlpha(0.3f);
                } else if (myObject.status == 2) {
                    loader.setVisibility(View.GONE);
                    if (bError != null) {
                        bError.setVisibility(View.VISIBLE);
                    }
                    balloon.setAlpha(1f);
                    tvDate.setVisibility(View.GONE);
                } else if (myObject.status == 0) {
                    loader.setVisibility(View.GONE);
                    if (bError != null) {
                        bError.setVisibility(View.GONE);
                    }
                    balloon.setAlpha(1f);
                    tvDate.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Builds the image holder for each view the adapter inflates.
     */
    protected static class ItemViewHolderFactory implements ViewHolderFactory<ConversationOutImageViewItem.ViewHolder> {
        public ConversationOutImageViewItem.ViewHolder create(View v) {
            return new ConversationOutImageViewItem.ViewHolder(v);
        }
    }
}
