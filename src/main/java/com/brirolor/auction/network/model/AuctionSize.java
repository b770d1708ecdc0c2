package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

/**
 * One size of a size list, stored in the auction_size table. key names the list it belongs to
 * (the category's sizes_key); it is set from the map key when AuctionInfo is parsed.
 */
@StorIOSQLiteType(table = AuctionSize.TABLE_NAME)
@JsonObject
public class AuctionSize implements Parcelable, Comparable<AuctionSize> {

    public static final String TABLE_NAME = "auction_size";
    public static final String COL_ID = "_id";
    public static final String COL_VALUE = "value";
    public static final String COL_NAME = "name";
    public static final String COL_KEY = "key";

    public static final Creator<AuctionSize> CREATOR = new Creator<AuctionSize>() {
        @Override
        public AuctionSize createFromParcel(Parcel source) {
            return new AuctionSize(source);
        }

        @Override
        public AuctionSize[] newArray(int size) {
            return new AuctionSize[size];
        }
    };

    /**
     * -1 until the row is stored; AuctionSizePutResolver then leaves _id out so SQLite assigns it.
     */
    @StorIOSQLiteColumn(key = true, name = COL_ID)
    public long id = -1;

    @StorIOSQLiteColumn(name = COL_VALUE)
    @JsonField(name = "value")
    public long value;

    @StorIOSQLiteColumn(name = COL_NAME)
    @JsonField(name = "name")
    public String name;

    @StorIOSQLiteColumn(name = COL_KEY)
    public String key;

    public AuctionSize() {
    }

    protected AuctionSize(Parcel in) {
        this.id = in.readLong();
        this.value = in.readLong();
        this.name = in.readString();
        this.key = in.readString();
    }

    /**
     * Orders by value, as the sizes are stored and read.
     */
    @Override
    public int compareTo(@NonNull AuctionSize another) {
        return value < another.value ? -1 : (value == another.value ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.value);
        dest.writeString(this.name);
        dest.writeString(this.key);
    }

    @Override
    public String toString() {
        return "AuctionSize{" +
                "id=" + id +
                ", value=" + value +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
