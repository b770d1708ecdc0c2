/*
 * Event holding the AuctionItem a bid dialog is shown for, made Parcelable. writeToParcel writes
 * the item and the Parcel constructor reads it back the same way, so the item survives a round
 * trip.
 */
package com.brirolor.auction.bus;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolor.auction.network.model.AuctionItem;

public class EventDisplayBidDialog implements Parcelable {
    public AuctionItem auctionItem;

    /**
     * Leaves auctionItem null.
     */
    public EventDisplayBidDialog(){

    }

    public EventDisplayBidDialog(AuctionItem item){
        auctionItem = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.auctionItem, flags);
    }

    protected EventDisplayBidDialog(Parcel in) {
        // AuctionItem's class loader lets readParcelable find that class and its CREATOR.
        this.auctionItem = in.readParcelable(AuctionItem.class.getClassLoader());
    }

    /**
     * Static CREATOR that Android uses to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<EventDisplayBidDialog> CREATOR = new Parcelable.Creator<EventDisplayBidDialog>() {
        @Override
        public EventDisplayBidDialog createFromParcel(Parcel source) {
            return new EventDisplayBidDialog(source);
        }

        @Override
        public EventDisplayBidDialog[] newArray(int size) {
            return new EventDisplayBidDialog[size];
        }
    };
}
