/*
 * One image of a lot, stored as a row of the lot_image table and passable in a Parcel; lotId links
 * it to its lot.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

@StorIOSQLiteType(table = LotImage.TABLE_NAME)
public class LotImage implements Parcelable {

    public static final String TABLE_NAME = "lot_image";
    public static final String COL_ID = "_id";
    public static final String COL_LOT_ID = "lot_id";
    public static final String COL_IMAGE = "image";

    public static final Creator<LotImage> CREATOR = new Creator<LotImage>() {
        @Override
        public LotImage createFromParcel(Parcel source) {
            return new LotImage(source);
        }

        @Override
        public LotImage[] newArray(int size) {
            return new LotImage[size];
        }
    };

    @StorIOSQLiteColumn(name = COL_LOT_ID)
    public long lotId;

    @StorIOSQLiteColumn(name = COL_IMAGE)
    public String image;

    @StorIOSQLiteColumn(key = true, name = COL_ID)
    public long id;

    /**
     * Empty constructor for the get resolver, which fills the fields from a cursor.
     */
    LotImage() {
    }

    public LotImage(String url, long lotId) {
        this.image = url;
        this.lotId = lotId;
        // The row key comes from the url's hash alone, for example "a" gives 97, so the same url
        // gives the same key whatever the lot.
        this.id = url.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lotId);
        dest.writeString(this.image);
    }

    /**
     * Reads lotId and then image, the order writeToParcel writes them. id isn't in the parcel, so
     * the copy has id 0.
     */
    protected LotImage(Parcel in) {
        this.lotId = in.readLong();
        this.image = in.readString();
    }

    @Override
    public String toString() {
        return "LotImage{" +
                "image='" + image + '\'' +
                ", id=" + id +
                '}';
    }
}
