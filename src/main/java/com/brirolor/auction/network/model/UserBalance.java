package com.brirolor.auction.network.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * balance is shown as sent, e.g. "125.50"; the currency is added by the UI.
 */
@JsonObject
public class UserBalance extends BasicData {

    @JsonField(name = "balance")
    public String balance;

    @Override
    public String toString() {
        return "UserBalance{" +
                "balance='" + balance + '\'' +
                '}';
    }
}
