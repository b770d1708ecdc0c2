/*
 * Binds one auction lot to a list row that shows its title, current price, comment count, a
 * countdown to the end time, an image and a bid button. FastAdapter creates the ViewHolder through
 * the shared factory and calls bindView and unbindView, which pass the lot on to the holder. A
 * full bind merges the lot with price and comment values from LotCurrentPriceCollector_, restarts
 * the countdown, and sets which bid controls show. A bind with payloads changes only the price and
 * the comment count. When the countdown stops, the holder hides the bid controls and the price.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brirolor.auction.Application;
import com.brirolor.auction.R;
import com.brirolor.auction.adapter.AuctionItemDiffCallback;
import com.brirolor.auction.bus.EventDisplayBidDialog;
import com.brirolor.auction.network.model.AuctionItem;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.util.ViewUtils;
import com.brirolor.auction.view.AuctionLotCountdownTimerView;
import com.brirolor.auction.view.TimeLeftMeter;
import com.mikepenz.fastadapter.items.GenericAbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import timber.log.Timber;

public class AuctionLotViewItem extends GenericAbstractItem<AuctionItem, AuctionLotViewItem, AuctionLotViewItem.ViewHolder> {
    /**
     * One stateless factory is shared by every item of this class, because a holder depends only
     * on the view it is given.
     */
    private final static ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemViewHolderFactory();

    public AuctionLotViewItem(AuctionItem object) {
        super(object);
    }

    /**
     * Calls super first so FastAdapter handles its own state, then lets the holder apply either a
     * full bind or the payload changes.
     */
    public void bindView(final AuctionLotViewItem.ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.bind(getModel(), payloads);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // Stops the countdown that bind started, so a row that has left the list does not keep
        // ticking.
        holder.unBind(getModel());
    }

    //The unique ID for this type of item
    public long getIdentifier() {
        // The lot id becomes the item identifier, so two items built from the same lot are seen as
        // the same row.
        return getModel().id;
    }

    //The type where it is used
    public int getType() {
        return 1;
    }

    //The layout for this type
    public int getLayoutRes() {
        return R.layout.auction_list_item_big;
    }

    /**
     * Lets other code find the lot image inside an inflated row without needing a holder.
     */
    public static ImageView findPreloadImageView(View view) {
        return AuctionLotViewItem.ViewHolder.findPreloadImageView(view);
    }

    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    /**
     * Acts as its own countdown listener, so the end of the countdown reaches onChronometerStopped
     * on this holder.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder implements TimeLeftMeter.OnChronometerStatusListener {
        TextView tvText;
        TextView tvCurrentPrice;
        AuctionLotCountdownTimerView tvTimeLeft;
        TextView tvCommentsCount;
        ImageButton bMakeBid;
        TextView tvMakeBid;
        ImageView ivImage;
        Transformation transform[];

        /**
         * The lot from the latest bind. The bid click handler reads it at click time, and it is
         * null until the first bind.
         */
        private AuctionItem object;

        static ImageView findPreloadImageView(View view) {
            return (ImageView) view.findViewById(R.id.ivImage);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvText = (TextView) itemView.findViewById(R.id.tvTitle);
            this.tvCurrentPrice = (TextView) itemView.findViewById(R.id.tvCurrentPrice);
            this.tvTimeLeft = (AuctionLotCountdownTimerView) itemView.findViewById(R.id.tvTimeLeft);
            this.tvCommentsCount = (TextView) itemView.findViewById(R.id.tvCommentsCount);
            this.bMakeBid = (ImageButton) itemView.findViewById(R.id.bMakeBid);
            this.tvMakeBid = (TextView) itemView.findViewById(R.id.tvMakeBid);
            // The listener is set once per holder, yet it posts whichever lot was bound last,
            // because it reads the object field rather than a captured value.
            bMakeBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventDisplayBidDialog(object));
                }
            });
            tvTimeLeft.setEndTimeString(tvTimeLeft.getResources().getString(R.string.auction_eneded_title));
            tvTimeLeft.setDisableOnTimeEnd(false);
            // Registers this holder so that onChronometerStopped runs when the countdown stops.
            tvTimeLeft.setOnChronometerStatusListener(this);
            this.ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
        }

        public void unBind(AuctionItem object) {
            Timber.d("unBind() called with: object = [" + object + "]");
            tvTimeLeft.stop();
        }

        public void bind(final AuctionItem object, List<Object> payloads) {
            Timber.d("bind() called with: object = [" + object + "], payloads = [" + payloads + "]");
            // Stored before the payload branch returns, so a partial update still points the bid
            // button at the newest model.
            this.object = object;

            // Partial update: payloads are applied in order, and only price and comment count
            // change. Title, timer and image keep what the last full bind set.
            if (payloads != null && !payloads.isEmpty()) {
                for (Object p : payloads) {
                    Timber.d("bind: got update %s", p);
                    // Every payload must be an AuctionItemDiffCallback.ChangePayload; any other
                    // type throws ClassCastException here.
                    AuctionItemDiffCallback.ChangePayload payload = (AuctionItemDiffCallback.ChangePayload) p;
                    if (payload.isPriceChanged()) {
                        tvCurrentPrice.setText(tvCurrentPrice.getResources().getString(R.string.auction_currency, payload.currentPrice));
                    }
                    if (payload.isCommentsChanged()) {
                        tvCommentsCount.setText(String.valueOf(payload.commentsCount));
                    }
                }
                return;
            }

            // A cached price replaces the model price only when the lot has a nonzero price step
            // and the cache holds a value other than -1. Example: display price 500, price step
            // 10, cached 650 gives 650; cached -1 gives 500; price step 0 always gives 500.
            long currentPrice = object.getCurrentDisplayPrice();
            if (object.priceStep != 0) {
                long cachedPrice = LotCurrentPriceCollector_.getInstance_(tvCurrentPrice.getContext()).getPrice(object.id);
                if (cachedPrice != -1) {
                    currentPrice = cachedPrice;
                }
            }

            tvCurrentPrice.setText(tvCurrentPrice.getResources().getString(R.string.auction_currency, currentPrice));

            long cachedCC = LotCurrentPriceCollector_.getInstance_(tvCurrentPrice.getContext()).getCommentsCount(object.id);
            // Shows the larger of the model count and the cached count. A model count of 3 with a
            // cached count of 5 shows 5.
            tvCommentsCount.setText(String.valueOf(Math.max(object.commentsCount, cachedCC)));

            tvText.setText(object.title);
            // The timer is stopped before it gets a new duration, so a recycled holder does not
            // carry on with the previous lot's countdown.
            tvTimeLeft.stop();
            // endTime is in seconds and is scaled to milliseconds. A lot that has already ended
            // gives a duration of zero or less.
            tvTimeLeft.setDurationMsec(object.endTime * 1000L - System.currentTimeMillis());
            tvTimeLeft.start();
            // The remaining time is worked out again. Zero or less counts as ended and goes to
            // onLotExpired.
            if (object.endTime * 1000L - System.currentTimeMillis() > 0) {
                tvCurrentPrice.setVisibility(View.VISIBLE);
                // The author of a lot gets no bid button on their own lot.
                if (object.authorId == Application.getUserId_2()) {
                    bMakeBid.setVisibility(View.GONE);
                } else {
                    bMakeBid.setVisibility(View.VISIBLE);
                }
                // The bid label always takes the bid button's visibility.
                tvMakeBid.setVisibility(bMakeBid.getVisibility());
            } else {
                onLotExpired();
            }
            // DiskCacheStrategy.RESULT stores the transformed image on disk. The fallback drawable
            // covers a null URL and the error drawable covers a failed load.
            DrawableRequestBuilder<String> req = Glide.with(ivImage.getContext())
                    .load(object.imageUrl)
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .fallback(R.drawable.conversation_order_fallback)
                    .error(R.drawable.conversation_order_fallback)
            .placeholder(R.drawable.conversation_order_placeholder);
            // The transformation array is built only once per holder and reused on later binds.
            // Below Lollipop it adds 2dp rounded corners after the center crop; from Lollipop on
            // it only center-crops.
            if (transform == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transform = new Transformation[]{new CenterCrop(ivImage.getContext())};
                } else {
                    transform = new Transformation[]{new CenterCrop(ivImage.getContext()), new RoundedCornersTransformation(ivImage.getContext(), ViewUtils.dpToPx(2), 0, RoundedCornersTransformation.CornerType.ALL)};
                }
            }
            req.bitmapTransform(transform);
            req.into(ivImage);
        }

        /**
         * Visibility changes persist on a recycled holder, which is why bind sets the price and
         * the bid controls back to visible for a lot that is still running.
         */
        void onLotExpired() {
            bMakeBid.setVisibility(View.GONE);
            tvMakeBid.setVisibility(View.GONE);
            tvCurrentPrice.setVisibility(View.GONE);
        }

        @Override
        public void onChronometerChange(TimeLeftMeter chronometer) {

        }

        @Override
        public void onChronometerStopped(TimeLeftMeter chronometer) {
            onLotExpired();
        }
    }

    /**
     * Builds a holder around each view the adapter inflates for this item type.
     */
    private static class ItemViewHolderFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
