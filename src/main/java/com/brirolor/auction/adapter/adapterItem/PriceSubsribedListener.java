/*
 * Base for objects that track one lot's live price and comment count. The constructor registers
 * the instance on the default EventBus, and onEvent forwards EventLotPriceChanged for the
 * subscribed lot to the two abstract callbacks. subscribe first pushes the best known values, then
 * moves the MQTT price subscription from the previous lot to the new one. unsubscribe releases a
 * subscription and resets the tracked lot.
 */
package com.brirolor.auction.adapter.adapterItem;

import android.content.Context;

import com.brirolor.auction.bus.EventLotPriceChanged;
import com.brirolor.auction.service.LotCurrentPriceCollector_;
import com.brirolor.auction.service.MqttBusController_;

import de.greenrobot.event.EventBus;

abstract class PriceSubsribedListener {

    public PriceSubsribedListener() {
        EventBus.getDefault().register(this);
    }

    abstract void onPriceChanged(long price);

    abstract void onCommentsCountChanged(long commentsCount);

    public void onEvent(EventLotPriceChanged event) {
        if (event.lotID == subscribedId) {
            onPriceChanged(event.newPrice);
            onCommentsCountChanged(event.commentsCount);
        }
    }

    /**
     * -1 means no lot is tracked, so onEvent ignores every event.
     */
    long subscribedId = -1;

    public void subscribe(Context context, long lotId, long currentPrice, int stepPrice, int ccCount) {

        // A stepPrice of 0 keeps the given price and ignores the cached one.
        if (stepPrice != 0)
        {
            long newCurrentPrice = LotCurrentPriceCollector_.getInstance_(context).getPrice(lotId);
            if (newCurrentPrice != -1)
                currentPrice = newCurrentPrice;
        }

        long newCurrentCC = LotCurrentPriceCollector_.getInstance_(context).getCommentsCount
                (lotId);

        ccCount = (int) (Math.max(ccCount, newCurrentCC));

        onPriceChanged(currentPrice);
        onCommentsCountChanged(ccCount);


        // Subscribing again to the same lot only refreshes the values and makes no broker calls.
        if (subscribedId != lotId) {
            if (subscribedId != -1) {
                MqttBusController_.getInstance_(context).unSubscribeLotPrice(subscribedId);
            }

            //subscribe another
            subscribedId = lotId;
            MqttBusController_.getInstance_(context).subscribeLotPrice(subscribedId);
        }
    }

    public void unsubscribe(Context context, long subscribedId) {
        MqttBusController_.getInstance_(context).unSubscribeLotPrice(subscribedId);
        this.subscribedId = -1;
    }
}
