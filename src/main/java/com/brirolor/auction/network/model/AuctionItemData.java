package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AuctionItemData extends BasicData {

    @JsonField(name = "lot")
    public AuctionItem auctionItem;

    /**
     * Sent as a form field through toString(), so it gives the gender codes the server uses.
     */
    public enum AuctionGender {
        MALE("1"), FEMALE("4"), ALL("1,4");

        private final String code;

        AuctionGender(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    @Override
    public String toString() {
        return "AuctionItemData{" +
                "auctionItem=" + auctionItem +
                '}';
    }
}
