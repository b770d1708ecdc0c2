/*
 * Renders a favourited auction lot with its title, price, comment count, countdown and image. The
 * item passes its FavoriteItem model and the adapter's payloads to the holder. A non-empty payload
 * list updates only the price and comment count, while an empty one rebinds every view. On a full
 * bind, the price and comment count may be replaced by newer values from
 * LotCurrentPriceCollector_, and the timer counts down either to the lot's start or to its end.
 * When the start countdown stops, the holder, registered as the timer's listener, re-runs the
 * timer setup into its end phase.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brirolor.auction.R;
import com.brirolor.auction.adapter.AuctionItemDiffCallback;
import com.brirolor.auction.network.model.FavoriteItem;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.view.AuctionLotCountdownTimerView;
import com.brirolor.auction.view.TimeLeftMeter;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FavViewItem extends GenericAbstractItem<FavoriteItem, FavViewItem, FavViewItem.ViewHolder> {

    /**
     * Shared, stateless factory for every favourite row.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemViewHolderFactory();

    public FavViewItem(FavoriteItem favoriteItem) {
        super(favoriteItem);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.bind(getModel(), payloads);
    }

    @Override
    public long getIdentifier() {
        // The favourite's id is the adapter's identifier, which the diff payloads rely on to match
        // rows.
        return getModel().id;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_bid_item;
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    /**
     * Lets code outside the holder find a row's image view through the same id lookup the holder
     * uses.
     */
    public static ImageView findPreloadImageView(View view) {
        return ViewHolder.findPreloadImageView(view);
    }

    protected static class ItemViewHolderFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder implements TimeLeftMeter.OnChronometerStatusListener {

        private String TAG = "MyBidViewHolder";

        /**
         * Model from the last bind. initTimerText reads it, including when the timer calls back
         * after bind has returned.
         */
        private FavoriteItem object;

        TextView tvText;
        TextView tvPrice;
        AuctionLotCountdownTimerView tvTimeLeft;
        TextView tvCommentsCount;
        ImageView ivImage;

        int redColor = Color.parseColor("#ff5467");
        int greenColor = Color.parseColor("#00AA00");

        public ViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tvTitle);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvTimeLeft = (AuctionLotCountdownTimerView) itemView.findViewById(R.id.tvTimeLeft);
            tvTimeLeft.setDisableOnTimeEnd(false);
            tvCommentsCount = (TextView) itemView.findViewById(R.id.tvCommentsCount);
            // Found through the same static lookup exposed above, so both always agree on the
            // image view.
            ivImage = findPreloadImageView(itemView);
        }

        public static ImageView findPreloadImageView(View view) {
            return (ImageView) view.findViewById(R.id.ivImage);
        }

        public void bind(FavoriteItem object, List<Object> payloads) {
            this.object = object;

            // Partial update: payloads are applied in order, and each must be a ChangePayload. The
            // title, image and timer keep their current state.
            if (payloads != null && !payloads.isEmpty()) {
                for (Object p : payloads) {
                    AuctionItemDiffCallback.ChangePayload payload = (AuctionItemDiffCallback.ChangePayload) p;
                    // The two flags are checked separately, so a payload may carry a price change,
                    // a comment change, both or neither. A later payload in the list overwrites
                    // what an earlier one wrote.
                    if (payload.isPriceChanged())
                        tvPrice.setText(tvPrice.getResources().getString(R.string.auction_currency, payload.currentPrice));
                    if (payload.isCommentsChanged())
                        tvCommentsCount.setText(String.valueOf(payload.commentsCount));
                }

            } else {

                tvText.setText(object.title);
                Log.d(TAG, object.id + "bind: comments " + object.commentsCount);

                //price
                long currentPrice;
                // Starts from the lot's display price. For lots with a non-zero price step, a
                // price the collector holds for this id replaces it, and -1 means it holds none.
                // E.g. a display price of 500 with a collector price of 650 shows 650; with price
                // step 0 the collector is not asked and 500 is shown.
                currentPrice = object.getDisplayCurrentPrice();
                if (object.priceStep != 0) {
                    long lastPrice = LotCurrentPriceCollector_.getInstance_(tvPrice.getContext()).getPrice(object.id);
                    if (lastPrice != -1) currentPrice = lastPrice;
                }
                tvPrice.setText(tvPrice.getResources().getString(R.string.auction_currency, currentPrice));

                //comments
                long newCommentsCount = LotCurrentPriceCollector_.getInstance_(tvPrice.getContext()).getCommentsCount(object.id);
                // Shows the larger of the lot's own count and the collector's, e.g. 3 and 5 show
                // 5, so a lower value from either source never hides a higher one.
                tvCommentsCount.setText(String.valueOf(Math.max(object.commentsCount, newCommentsCount)));

                // Stops the recycled timer before a new duration is set, so a countdown left from
                // the row's previous lot does not keep running.
                tvTimeLeft.stop();
                initTimerText();

                DrawableRequestBuilder<String> req = Glide.with(ivImage.getContext())
                        .load(object.imageUrl)
                        .dontAnimate()
                        .fallback(R.drawable.conversation_order_fallback)
                        .error(R.drawable.conversation_order_fallback)
                        .placeholder(R.drawable.conversation_order_placeholder);
                // Lollipop and later get only a centre crop. Older versions also get 2dp rounded
                // corners on all four corners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    req.bitmapTransform(new CenterCrop(ivImage.getContext()));
                else
                    req.bitmapTransform(new CenterCrop(ivImage.getContext()), new RoundedCornersTransformation(ivImage.getContext(), ViewUtils.dpToPx(2), 0, RoundedCornersTransformation.CornerType.ALL));
                req.into(ivImage);
            }
        }

        void initTimerText() {

            // The start countdown runs only when a start time is set and lies more than one second
            // ahead. startTime is in seconds, so a start 90 s away gives a duration of about 90000
            // ms.
            if (object.startTime > 0 && (object.startTime * 1000L) - System.currentTimeMillis() > 1000) {
                tvTimeLeft.setEndTimeString("Скоро начнётся");
                tvTimeLeft.timePrefix = "До начала ";
                // Only this phase registers the holder as listener. When this countdown stops,
                // onChronometerStopped calls back here, the start test fails, and the timer moves
                // to the end phase.
                tvTimeLeft.setOnChronometerStatusListener(this);
                tvTimeLeft.setDurationMsec(object.startTime * 1000L - System.currentTimeMillis());
                tvTimeLeft.start();
            } else {
                // Clearing the prefix and the listener stops the end countdown from re-entering
                // initTimerText when it finishes.
                tvTimeLeft.timePrefix = null;
                tvTimeLeft.setOnChronometerStatusListener(null);
                tvTimeLeft.setEndTimeString(tvTimeLeft.getResources().getString(R.string.auction_eneded_title));
                // A lot that has a winning bid gets an already-elapsed duration of -100 ms and is
                // not started. Other lots count down to endTime, which is also in seconds.
                if (object.winningBid > 0) {
                    tvTimeLeft.setDurationMsec(-100L);
                } else {
                    tvTimeLeft.setDurationMsec(object.endTime * 1000L - System.currentTimeMillis());
                    tvTimeLeft.start();
                }
            }

        }

        /**
         * Per-tick changes need no handling in this holder.
         */
        @Override
        public void onChronometerChange(TimeLeftMeter chronometer) {

        }

        /**
         * Only the start-phase countdown has this holder as listener, so this moves the timer on
         * to the end phase.
         */
        @Override
        public void onChronometerStopped(TimeLeftMeter chronometer) {
            initTimerText();
        }
    }
}
