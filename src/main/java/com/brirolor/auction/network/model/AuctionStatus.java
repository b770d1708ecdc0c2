/*
 * Outcome of an auction: the winner's name, avatar, link and winning bid, stored alongside two
 * ids.
 */
package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AuctionStatus {

    /**
     * The COL_ constants below name the JSON keys of the annotated fields, so changing one changes
     * the JSON format that is read and written.
     */
    public static final String TABLE_NAME = "auction_item";

    public static final String COL_ID = "_id";
    public static final String COL_AUCTION_ID = "auction_id";
    public static final String COL_WINNER_BID = "final_bid";
    public static final String COL_WINNER_NAME = "winner_name";
    public static final String COL_WINNER_AVATAR = "winner_avatar";
    public static final String COL_WINNER_URL = "winner_url";

    @JsonField(name = COL_ID)
    public long id;

    @JsonField(name = COL_AUCTION_ID)
    public long auctionId;

    @JsonField(name = COL_WINNER_NAME)
    public String winnerName;

    @JsonField(name = COL_WINNER_BID)
    public int winningBid;

    @JsonField(name = COL_WINNER_AVATAR)
    public String winnerAvatar;

    @JsonField(name = COL_WINNER_URL)
    public String winnerUrl;

    /**
     * Winner strings are printed in quotes, so a null one appears as 'null'.
     */
    @Override
    public String toString() {
        return "AuctionStatus{" +
                "id=" + id +
                ", auctionId=" + auctionId +
                ", winnerName='" + winnerName + '\'' +
                ", winningBid=" + winningBid +
                ", winnerAvatar='" + winnerAvatar + '\'' +
                ", winnerUrl='" + winnerUrl + '\'' +
                '}';
    }
}
