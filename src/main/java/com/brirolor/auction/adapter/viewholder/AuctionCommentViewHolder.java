/*
 * Binds one auction comment to a list row: author details go to the avatar and name views, the
 * timestamp to a creation-time label, and the text to the comment view. Replies show two extra
 * stub views, and bid comments are set in bold.
 */
package com.brirolor.auction.adapter.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brirolor.auction.R;
import com.brirolor.auction.network.model.AuctionComment;
import com.brirolor.auction.network.model.UserInfo;
import com.brirolor.auction.util.DateUtil;
import com.brirolor.auction.view.UserAvatar;
import com.sylara.efficientadapter.lib.viewholder.EfficientViewHolder;

public class AuctionCommentViewHolder extends EfficientViewHolder<AuctionComment> {

    public AuctionCommentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateView(Context context, AuctionComment object) {
        TextView tvText = (TextView) findViewByIdEfficient(R.id.tvComment);
        TextView tvUserName = (TextView) findViewByIdEfficient(R.id.tvUserName);
        TextView tvDate = (TextView) findViewByIdEfficient(R.id.tvDate);
        UserAvatar uaUser = (UserAvatar) findViewByIdEfficient(R.id.uaUser);

        uaUser.setUserInfo(
                new UserInfo(
                        object.authorId, object.authorName, object.authorAvatar, object.isAuthorOnline));

        tvUserName.setText(object.authorName);
        // The timestamp is multiplied by 1000, so it is held in seconds and passed on in
        // milliseconds; 90 becomes 90000.
        tvDate.setText(DateUtil.getTimeCreationString(context, object.timestamp * 1000L));

        // Both -1 and 0 count as having no parent. Both branches set visibility because the row's
        // views are reused across comments.
        if (object.parentId == -1 || object.parentId == 0) {
            findViewByIdEfficient(R.id.secondLevelStub).setVisibility(View.GONE);
            findViewByIdEfficient(R.id.secondLevelStubLine).setVisibility(View.GONE);
        } else {
            findViewByIdEfficient(R.id.secondLevelStub).setVisibility(View.VISIBLE);
            findViewByIdEfficient(R.id.secondLevelStubLine).setVisibility(View.VISIBLE);
        }

        if (object.isBid) {
            tvText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            // Texts longer than 6 characters are shown as they are; shorter ones, such as 150, get
            // a fixed suffix appended after a space.
            if (object.text.length() > 6) {
                tvText.setText(object.text);
            } else {
                tvText.setText(object.text + " грн");
            }

        } else {
            // The typeface is reset here because a reused row may still be bold from a bid.
            tvText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            tvText.setText(object.text);
        }
    }
}
