package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * status 1 means the payment is done; any other value means not paid yet.
 */
@JsonObject
public class PaymentStatusData extends BasicData {

    @JsonField(name = "status")
    public int status;

    @Override
    public String toString() {
        return "PaymentStatusData{" +
                "status=" + status +
                '}';
    }
}
