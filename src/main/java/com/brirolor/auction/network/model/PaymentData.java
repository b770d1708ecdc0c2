/*
 * Holds the payment details from one JSON response as public fields, which the generated mapper
 * fills and writes. It also lets those details cross Android component boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same six fields in the same order.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class PaymentData extends BasicData implements Parcelable {

    @JsonField(name = "amount")
    public String amount;

    @JsonField(name = "amount_with_fee")
    public String amountWithFee;

    /**
     * Stays 0 when the JSON has no order_id.
     */
    @JsonField(name = "order_id")
    public long orderId;

    @JsonField(name = "redirect_url")
    public String redirectURL;

    @JsonField(name = "data")
    public String data;

    @JsonField(name = "signature")
    public String signature;

    public PaymentData() {
    }

    @Override
    public String toString() {
        // orderId is quoted like the string fields, for example orderId='42'.
        return "PaymentData{" +
                "amount='" + amount + '\'' +
                ", amountWithFee='" + amountWithFee + '\'' +
                ", orderId='" + orderId + '\'' +
                ", redirectURL='" + redirectURL + '\'' +
                ", data='" + data + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel layout, and the Parcel constructor below reads in exactly
        // this sequence. Reordering or adding a field means changing both places.
        dest.writeString(this.amount);
        dest.writeString(this.amountWithFee);
        dest.writeLong(this.orderId);
        dest.writeString(this.redirectURL);
        dest.writeString(this.data);
        dest.writeString(this.signature);
    }

    protected PaymentData(Parcel in) {
        this.amount = in.readString();
        this.amountWithFee = in.readString();
        this.orderId = in.readLong();
        this.redirectURL = in.readString();
        this.data = in.readString();
        this.signature = in.readString();
    }

    /**
     * Android looks up this field by name to rebuild instances from a Parcel; newArray only
     * allocates an array of the requested size.
     */
    public static final Parcelable.Creator<PaymentData> CREATOR = new Parcelable.Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel source) {
            return new PaymentData(source);
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };
}
