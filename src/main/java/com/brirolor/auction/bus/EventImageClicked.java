/*
 * Event carrying a clicked image's position and the full image list, made Parcelable.
 * writeToParcel writes the position and then the list, and the Parcel constructor reads them back
 * in that same order, since a Parcel is read sequentially.
 */
package com.brirolor.auction.bus;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolor.auction.network.model.LotImage;

import java.util.List;

public class EventImageClicked implements Parcelable {
    /**
     * Index into lotImages; the constructor does not check its range.
     */
    public int pos;
    public List<LotImage> lotImages;

    public EventImageClicked(){

    }

    public EventImageClicked(int pos, List<LotImage> lotImages){
        this.pos = pos;
        this.lotImages = lotImages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pos);
        // A typed list writes each LotImage without class names, which is why reading needs
        // LotImage.CREATOR.
        dest.writeTypedList(this.lotImages);
    }

    protected EventImageClicked(Parcel in) {
        this.pos = in.readInt();
        // A list written as null comes back null; otherwise a new ArrayList is built with
        // LotImage.CREATOR.
        this.lotImages = in.createTypedArrayList(LotImage.CREATOR);
    }

    public static final Parcelable.Creator<EventImageClicked> CREATOR = new Parcelable.Creator<EventImageClicked>() {
        @Override
        public EventImageClicked createFromParcel(Parcel source) {
            return new EventImageClicked(source);
        }

        @Override
        public EventImageClicked[] newArray(int size) {
            return new EventImageClicked[size];
        }
    };
}
