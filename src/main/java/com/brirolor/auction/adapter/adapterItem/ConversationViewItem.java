/*
 * Renders one conversation thread as a list row. On each bind the item hands its
 * ConversationThread model to the holder, and it reports the thread id as its identifier. The
 * holder looks up its views once. Its bind writes the name, relative time and last message,
 * switches between a read and an unread look, toggles the online marker and loads the avatar as a
 * circle through Glide. The four row colours are static, shared by every holder, and resolved when
 * the first holder is constructed.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brirolor.auction.R;
import com.brirolor.auction.network.model.ConversationThread;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.util.imge.CircleTransform;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

public class ConversationViewItem extends GenericAbstractItem<ConversationThread, ConversationViewItem, ConversationViewItem.ViewHolder> {

    /**
     * Shared, stateless factory used for every conversation row.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemViewHolderFactory();

    public ConversationViewItem(ConversationThread conversationThread) {
        super(conversationThread);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        // Rebinds the whole row on each call; the payloads go to the parent but do not narrow the
        // update.
        holder.bind(getModel());
    }

    @Override
    public long getIdentifier() {
        // The thread id is the adapter's item identifier, so two items with the same id count as
        // the same row.
        return getModel().id;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.conversations_list_item;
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

        View backGround;
        TextView tvUserName;
        TextView tvDate;
        TextView tvLastMessage;
        ImageView ivAvatar;
        ImageView ivOnline;

        /**
         * -1 marks a colour as not yet resolved. The constructor fills all four together, and
         * every later holder reuses them.
         */
        private static int COLOR_BG = -1;
        private static int COLOR_TEXT = -1;
        private static int COLOR_NEW_MESSAGE_BG = -1;
        private static int COLOR_NEW_MESSAGE_TEXT = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only COLOR_BG is tested, which is enough because all four are assigned in the same
            // block. COLOR_BG becomes Color.TRANSPARENT (0), so the test fails on every later
            // construction.
            if (COLOR_BG == -1) {
                COLOR_NEW_MESSAGE_BG = Color.parseColor("#e9eaec");
                COLOR_NEW_MESSAGE_TEXT = Color.parseColor("#3a3d4b");

                COLOR_BG = Color.TRANSPARENT;
                COLOR_TEXT = Color.parseColor("#81838e");
            }
            // The whole row view carries the read or unread background.
            backGround = itemView;

            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvLastMessage = (TextView) itemView.findViewById(R.id.tvLastMessage);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            ivOnline = (ImageView) itemView.findViewById(R.id.ivOnline);
        }

        public void bind(ConversationThread conversationThread) {
            tvUserName.setText(conversationThread.userName);
            // The L suffix keeps the seconds-to-milliseconds product in long arithmetic, so a
            // large seconds value cannot overflow int.
            tvDate.setText(DateUtil.getConversationsTimeSpanString(tvDate.getContext(), conversationThread.lastMessageTimestamp * 1000L));
            tvLastMessage.setText(conversationThread.lastMessageText);

            // Read threads get Body1 with grey text on a transparent row. Unread threads get
            // Body1Bold with darker text on a light grey row. Each branch sets every property, so
            // a recycled holder carries nothing over from its previous thread. The colour is set
            // after the style so it takes precedence over any colour the style applies.
            if (conversationThread.isRead) {
                ViewUtils.setTextAppearance(tvLastMessage, R.style.Body1);
                ViewUtils.setTextAppearance(tvDate, R.style.Body1);
                tvDate.setTextColor(COLOR_TEXT);
                tvLastMessage.setTextColor(COLOR_TEXT);
                backGround.setBackgroundColor(COLOR_BG);
            } else {
                ViewUtils.setTextAppearance(tvLastMessage, R.style.Body1Bold);
                ViewUtils.setTextAppearance(tvDate, R.style.Body1Bold);
                tvDate.setTextColor(COLOR_NEW_MESSAGE_TEXT);
                tvLastMessage.setTextColor(COLOR_NEW_MESSAGE_TEXT);
                backGround.setBackgroundColor(COLOR_NEW_MESSAGE_BG);
            }

            // The online marker is removed from layout entirely when the user is offline.
            if (conversationThread.userOnline)
                ivOnline.setVisibility(View.VISIBLE);
            else
                ivOnline.setVisibility(View.GONE);

            // The avatar is cropped to a circle by CircleTransform and kept out of Glide's disk
            // cache, so each bind loads it again unless the memory cache still holds it.
            Glide.with(ivAvatar.getContext())
                    .load(conversationThread.userAvatarUrl)
                    .transform(new BitmapTransformation[]{new CircleTransform(ivAvatar.getContext())})
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ivAvatar);
        }
    }

}
