/*
 * Turns a MyItem into a FastAdapter row that shows a lot's title, price, comment count, countdown
 * and image. bindView hands FastAdapter's payloads to ViewHolder.bind. A non-empty payload list
 * updates only the price and comment count. An empty one rebinds the whole row, preferring values
 * cached by LotCurrentPriceCollector_ over the model's own. The holder listens to its own
 * countdown, so when a pre-start countdown stops, initTimerText runs again and switches the row to
 * counting down to the auction's end.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brirolor.auction.R;
import com.brirolor.auction.adapter.AuctionItemDiffCallback;
import com.brirolor.auction.network.model.MyItem;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.view.AuctionLotCountdownTimerView;
import com.brirolor.auction.view.TimeLeftMeter;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyBidViewItem extends GenericAbstractItem<MyItem, MyBidViewItem, MyBidViewItem.ViewHolder> {

    public MyBidViewItem(MyItem myItem) {
        super(myItem);
    }

    //The bindView method where we will bind our data to the view items
    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        viewHolder.bind((MyItem) getModel(), payloads);
    }

    //return the unique id for this adapterItem
    @Override
    public long getIdentifier() {
        // The lot id is the row identity, so a new MyItem with the same id is treated as the same
        // row when the list is diffed.
        return getModel().id;
    }

    //return the type. This is needed for the internal logic to find related views
    @Override
    public int getType() {
        return 1;
    }

    //the layout resource for this adapterItem
    @Override
    public int getLayoutRes() {
        return R.layout.my_bid_item;
    }

    /**
     * Static entry point that finds the row's image view from a raw row view, so code outside the
     * holder can reach it without building a ViewHolder.
     */
    public static ImageView findPreloadImageView(View view) {
        return ViewHolder.findPreloadImageView(view);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    protected static class ItemViewHolderFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    //The viewHolder used for this adapterItem. This viewHolder is always reused by the RecyclerView so scrolling is blazing fast
    protected static class ViewHolder extends RecyclerView.ViewHolder implements TimeLeftMeter.OnChronometerStatusListener {

        public static ImageView findPreloadImageView(View view) {
            return (ImageView) view.findViewById(R.id.ivImage);
        }

        public ViewHolder(View view) {
            super(view);
            this.tvText = (TextView) view.findViewById(R.id.tvTitle);
            this.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            this.tvTimeLeft = (AuctionLotCountdownTimerView) view.findViewById(R.id.tvTimeLeft);
            this.tvTimeLeft.setDisableOnTimeEnd(false);
            this.tvCommentsCount = (TextView) view.findViewById(R.id.tvCommentsCount);
            this.ivImage = findPreloadImageView(view);
        }

        /**
         * The model from the last bind. initTimerText and onChronometerStopped read it, so bind
         * must run before any timer callback.
         */
        private MyItem object;

        public void bind(MyItem object, List<Object> payloads) {
            this.object = object;
            //bind the data to these views

            if (payloads != null && !payloads.isEmpty()) {
                for (Object p : payloads) {
                    AuctionItemDiffCallback.ChangePayload payload = (AuctionItemDiffCallback.ChangePayload) p;
                    if (payload.isPriceChanged()) {
                        tvPrice.setText(tvPrice.getResources().getString(R.string.auction_currency, payload.currentPrice));
                    }
                    if (payload.isCommentsChanged()) {
                        tvCommentsCount.setText(String.valueOf(payload.commentsCount));
                    }
                }
            }
            else {
                // With no payloads, every view is rebound from scratch, because a recycled holder
                // still shows the previous lot.
                tvText.setText(object.aucTitle);

                // The shown price starts as the model's display price and is replaced by the
                // collector's price unless that is -1. For example, a display price of 500 with a
                // cached 650 shows 650, and with -1 shows 500.
                long currentPrice = object.getCurrentDisplayPrice();
                {
                    //check actual price for it
                    long newCurrentPrice = LotCurrentPriceCollector_.getInstance_(tvPrice.getContext()).getPrice
                            (object.id);

                    //if it is -1, keep on current price
                    if (newCurrentPrice != -1) {
                        currentPrice = newCurrentPrice;
                    }
                }

                tvPrice.setText(tvPrice.getResources().getString(R.string.auction_currency, currentPrice));

                long newCurrentCC = LotCurrentPriceCollector_.getInstance_(tvPrice.getContext()).getCommentsCount
                        (object.id);
                // Shows the larger comment count of the model and the collector. For example, 3 in
                // the model and 5 cached shows 5.
                tvCommentsCount.setText(String.valueOf(Math.max(object.aucCommentsCount, newCurrentCC)));

                //initTimer text


                tvTimeLeft.stop();
                // The timer was stopped just above, so a reused holder does not keep counting the
                // previous lot's time before initTimerText sets it up for this lot.
                initTimerText();

                // The fallback image covers a null image URL, the error image covers a failed
                // load, and the placeholder shows while loading. dontAnimate skips Glide's
                // crossfade.
                DrawableRequestBuilder<String> req = Glide.with(ivImage.getContext()).load(object.aucImage).dontAnimate
                        ().fallback( R.drawable.conversation_order_fallback)
                        .error(R.drawable
                                .conversation_order_fallback)
                        .placeholder(R.drawable.conversation_order_placeholder);

                // From Lollipop on the image is only center-cropped. Older versions also round all
                // corners by 2 dp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    req.bitmapTransform(new CenterCrop(ivImage.getContext()));
                }
                else {
                    req.bitmapTransform(new CenterCrop(ivImage.getContext()),
                            new RoundedCornersTransformation(ivImage.getContext(), ViewUtils.dpToPx(2), 0,
                                    RoundedCornersTransformation.CornerType.ALL));
                }

                req.into(ivImage);
            }
        }

        /**
         * startTime and aucEndTime are in seconds and are scaled to milliseconds before being
         * compared with currentTimeMillis.
         */
        void initTimerText() {
            // A start more than one second ahead gives a countdown to the start. For example,
            // startTime = now + 60 s gives a 60000 ms duration. A startTime of 0 or less goes
            // straight to the end-time branch.
            if (object.startTime > 0 && object.startTime * 1000 - System.currentTimeMillis() > 1000l) {
                tvTimeLeft.setEndTimeString("Скоро начнётся");
                tvTimeLeft.timePrefix = "До начала ";
                // The listener is set only in this branch, so only the pre-start countdown calls
                // initTimerText again when it stops.
                tvTimeLeft.setOnChronometerStatusListener(this);
                tvTimeLeft.setDurationMsec(object.startTime * 1000 - System.currentTimeMillis());
                tvTimeLeft.start();
            }
            else {

                tvTimeLeft.timePrefix = null;
                // Clearing the listener keeps the end-of-auction countdown from calling
                // initTimerText again when it stops.
                tvTimeLeft.setOnChronometerStatusListener(null);

                tvTimeLeft.setEndTimeString(tvTimeLeft.getResources().getString(R.string.auction_eneded_title));
                if(object.winningBid > 0) {

                    // A lot with a winning bid gets a negative duration, and the timer is not
                    // started.
                    tvTimeLeft.setDurationMsec(-100);
                }
                else{
                    tvTimeLeft.setDurationMsec(object.aucEndTime * 1000 - System.currentTimeMillis());
                    tvTimeLeft.start();
                }

            }
        }

        ImageView ivImage;

        TextView tvText;
        TextView tvPrice;
        AuctionLotCountdownTimerView tvTimeLeft;
        TextView tvCommentsCount;

        @Override
        public void onChronometerChange(TimeLeftMeter chronometer) {
        }

        /**
         * When the pre-start countdown ends, the start time is no longer more than a second ahead,
         * so the call below takes the end-time branch.
         */
        @Override
        public void onChronometerStopped(TimeLeftMeter mTimerView) {
            initTimerText();
        }
    }

    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new
            ItemViewHolderFactory();
}
