/*
 * Pushes live price and comment-count changes for a lot into two TextViews. It holds them through
 * weak references, so the listener does not keep the views from being collected.
 * PriceSubsribedListener, whose callbacks this class overrides, handles the subscription itself.
 * unsubscribe runs the parent's unsubscribe first and then clears and drops both references.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.content.Context;
import android.widget.TextView;

import com.brirolor.auction.R;

import java.lang.ref.WeakReference;

public class LotPriceUpdater extends PriceSubsribedListener {
    private WeakReference<TextView> tvPriceWeakRef;
    private WeakReference<TextView> tvCommentsCountWeakRef;

    public LotPriceUpdater(TextView tvPrice, TextView tvCommentsCount) {
        tvPriceWeakRef = new WeakReference<>(tvPrice);
        tvCommentsCountWeakRef = new WeakReference<>(tvCommentsCount);
    }

    @Override
    void onPriceChanged(long newPrice) {
        // If the view has already been collected, the price update is dropped.
        TextView tvPrice = tvPriceWeakRef.get();
        if (tvPrice != null)
            tvPrice.setText(tvPrice.getResources().getString(R.string.auction_currency, Long.valueOf(newPrice)));
    }

    @Override
    public void unsubscribe(Context context, long lotId) {
        super.unsubscribe(context, lotId);
        if (tvCommentsCountWeakRef != null) {
            tvCommentsCountWeakRef.clear();
            tvCommentsCountWeakRef = null;
        }
        if (tvPriceWeakRef != null) {
            tvPriceWeakRef.clear();
            tvPriceWeakRef = null;
        }
    }

    @Override
    void onCommentsCountChanged(long newCount) {
        TextView tvCommentsCount = tvCommentsCountWeakRef.get();
        if (tvCommentsCount != null)
            tvCommentsCount.setText(String.valueOf(newCount));
    }
}
