/*
 * Carries no data; receivers react only to its type.
 */
package com.brirolor.auction.bus;

public class EventAuctionFilterClear {

    public EventAuctionFilterClear(){  }

}
