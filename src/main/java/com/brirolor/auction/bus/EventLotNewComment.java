/*
 * Wraps one newly arrived auction comment; toString prints that comment.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.AuctionComment;

public class EventLotNewComment {
    public AuctionComment auctionComment;

    public EventLotNewComment(AuctionComment auctionComment){
        this.auctionComment = auctionComment;
    }

    @Override
    public String toString() {
        // The comment is printed with its own toString.
        return "EventLotNewComment{" +
                "\n auctionComment = " + auctionComment +
                '}';
    }
}
