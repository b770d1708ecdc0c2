/*
 * Reports the outcome of sending an auction comment: the comment, a success flag, an optional
 * error, and the comment and auction ids copied out for quick matching.
 */
package com.brirolor.auction.bus;

import com.brirolor.auction.network.model.AuctionComment;

/**
 * Info about sending
 */
public class EventCommentSended {
    public long auctionId;
    public long commentId;
    public boolean success;

    public AuctionComment comment;
    /**
     * Stays null unless the three-argument constructor supplies an error.
     */
    public Throwable throwable = null;

    public EventCommentSended(AuctionComment comment, boolean success) {
        this.comment = comment;
        this.success = success;

        // The ids are read from the comment, so a null comment throws NullPointerException here.
        this.commentId = comment.id;
        this.auctionId = comment.auctionId;
    }

    public EventCommentSended(AuctionComment comment, boolean success, Throwable throwable) {
        this(comment, success);
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "EventCommentSended{" +
                "\n commentId = " + commentId +
                ",\n auctionId = " + auctionId +
                ",\n comment = " + comment +
                ",\n success = " + success +
                ",\n throwable = " + throwable +
                '}';
    }
}
