package com.brirolor.auction.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.EBean;

/**
 * Last known price and comment count per lot, from bids, price requests and the live feed.
 * Written from worker threads and read from the main thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LotCurrentPriceCollector {

    private final Map<Long, Long> prices = new ConcurrentHashMap<>();
    private final Map<Long, Long> commentsCounts = new ConcurrentHashMap<>();

    /**
     * -1 when the lot's price is unknown.
     */
    public long getPrice(long lotId) {
        Long price = prices.get(lotId);
        return price == null ? -1 : price;
    }

    public void putPrice(long lotId, long price) {
        prices.put(lotId, price);
    }

    /**
     * -1 when the lot's count is unknown.
     */
    public long getCommentsCount(long lotId) {
        Long count = commentsCounts.get(lotId);
        return count == null ? -1 : count;
    }

    public void putCommentsCount(long lotId, long count) {
        commentsCounts.put(lotId, count);
    }
}
