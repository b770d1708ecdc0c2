/*
 * Event holding one Opinion, made Parcelable so it can be written into a Parcel and rebuilt from
 * one. writeToParcel and the Parcel constructor handle the single field in the same way, so a
 * round trip restores the opinion.
 */
package com.brirolor.auction.bus;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolor.auction.network.model.Opinion;

public class EventDeleteOpinClicked implements Parcelable {
    public Opinion opinion;

    public EventDeleteOpinClicked(Opinion opinion){
        this.opinion = opinion;
    }

    /**
     * Leaves opinion null.
     */
    public EventDeleteOpinClicked(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.opinion, flags);
    }

    protected EventDeleteOpinClicked(Parcel in) {
        // Opinion's class loader lets readParcelable locate the Opinion class and its CREATOR.
        this.opinion = in.readParcelable(Opinion.class.getClassLoader());
    }

    /**
     * Android finds this static CREATOR by name to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<EventDeleteOpinClicked> CREATOR = new Parcelable.Creator<EventDeleteOpinClicked>() {
        @Override
        public EventDeleteOpinClicked createFromParcel(Parcel source) {
            return new EventDeleteOpinClicked(source);
        }

        @Override
        public EventDeleteOpinClicked[] newArray(int size) {
            return new EventDeleteOpinClicked[size];
        }
    };
}
