/*
 * Event pairing a bid amount with its auction id.
 */
package com.brirolor.auction.bus;

public class EventLotCreatedBid {
    public long amount;
    public long auctionId;

    public EventLotCreatedBid(long amount, long auctionId){
        this.amount = amount;
        this.auctionId = auctionId;
    }
}
