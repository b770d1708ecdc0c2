/*
 * Carries a notice with a title, a long till value and a rules URL. It is read from JSON through
 * LoganSquare and passed between Android components as a Parcelable.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class YellowCard implements Parcelable {

    @JsonField(name = "rules_url")
    public String rulesUrl;

    @JsonField(name = "till")
    public long till;

    @JsonField(name = "title")
    public String title;

    /**
     * The arguments come in the order title, till, rulesUrl, which differs from the parcel order
     * below.
     */
    public YellowCard(String title, long till, String rulesUrl) {
        this.title = title;
        this.till = till;
        this.rulesUrl = rulesUrl;
    }

    @Override
    public String toString() {
        return "YellowCard{" +
                "title='" + title + '\'' +
                ", till=" + till +
                ", rulesUrl='" + rulesUrl + '\'' +
                '}';
    }

    /**
     * The generated mapper creates instances through this no-argument constructor before filling
     * their fields.
     */
    public YellowCard() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is rulesUrl, till, title, and the Parcel constructor reads in exactly
        // the same order.
        dest.writeString(this.rulesUrl);
        dest.writeLong(this.till);
        dest.writeString(this.title);
    }

    protected YellowCard(Parcel in) {
        this.rulesUrl = in.readString();
        this.till = in.readLong();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<YellowCard> CREATOR = new Parcelable.Creator<YellowCard>() {
        @Override
        public YellowCard createFromParcel(Parcel source) {
            return new YellowCard(source);
        }

        @Override
        public YellowCard[] newArray(int size) {
            return new YellowCard[size];
        }
    };
}
