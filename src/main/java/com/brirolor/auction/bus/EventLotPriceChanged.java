/*
 * Announces a lot's new price and comment count. Fields default to -1, so an instance made with
 * the no-arg constructor reads as unset.
 */
package com.brirolor.auction.bus;

public class EventLotPriceChanged {
    public static final int PRIORITY_NORMAl = 1;
    public static final int PRIORITY_HIGEST = 100;

    public long lotID = -1;
    public long newPrice = -1;
    public long commentsCount = -1;

    public EventLotPriceChanged() {}

    public EventLotPriceChanged(long lotID, long newPrice, long commentsCount) {
        this.lotID = lotID;
        this.newPrice = newPrice;
        this.commentsCount = commentsCount;
    }

    @Override
    public String toString() {
        // Prints only lotID and newPrice; commentsCount does not appear.
        return "EventLotPriceChanged{" +
                "lotID=" + lotID +
                ", newPrice=" + newPrice +
                '}';
    }
}
