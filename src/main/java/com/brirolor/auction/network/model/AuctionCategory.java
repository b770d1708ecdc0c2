/*
 * Category model shared by JSON parsing, local storage in the auction_category table, Parcel
 * transfer and the spinner filter. Categories form a tree: JSON and parcels carry the nested
 * subcategories list, while the table has flat rows linked by parent_id, since subcategories has
 * no column. After JSON parsing, updateSubcategories gives each direct child its parent's id.
 * equals and hashCode depend on the id alone.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;
import com.brirolor.auction.fragment.AuctionFilterView;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

import java.util.ArrayList;
import java.util.List;

@StorIOSQLiteType(table = AuctionCategory.TABLE_NAME)
@JsonObject
public class AuctionCategory implements Parcelable, AuctionFilterView.SpinnerFilterItem {

   //STORIO
    public static final String TABLE_NAME = "auction_category";
    public static final String COL_HAS_NEW_OPTION = "new_option";
    public static final String COL_HAS_GENDER_OPTION = "gender_option";
    public static final String COL_FILTER_ID = "filter_id";
    public static final String COL_PARENT_ID = "parent_id";
    public static final String COL_SIZES_KEY = "sizes_key";

    public static final String COL_NAME = "name";

    /**
     * The _id key column holds the server id, and the update and delete resolvers match rows on
     * it.
     */
    public static final String COL_ID = BaseColumns._ID;

	@StorIOSQLiteColumn(key = true, name = COL_ID)
    @JsonField(name =  "id")
	public long id;
    
    @StorIOSQLiteColumn(name = COL_NAME)
	@JsonField(name =  "name")
    public String name;

    @StorIOSQLiteColumn(name = COL_PARENT_ID)
    @JsonField(name =  "parent_id")
    public long parentId = -1;

    @StorIOSQLiteColumn(name = COL_FILTER_ID)
    @JsonField(name =  "filter_id")
    public long filterId = -1;


	/**
	 * Not stored in the table; an object read from a cursor keeps the empty list from this
	 * initializer.
	 */
	@JsonField(name =  "subcategories")
    public List<AuctionCategory> subcategories = new ArrayList<>();
    
	@StorIOSQLiteColumn(name = COL_HAS_NEW_OPTION)
	@JsonField(name =  "new_option")
    public boolean hasNewOption;

    @StorIOSQLiteColumn(name = COL_HAS_GENDER_OPTION)
    @JsonField(name =  "gender_option")
    public boolean hasGenderOption;
    
    @StorIOSQLiteColumn(name = COL_SIZES_KEY)
    @JsonField(name =  "sizes_key")
    public String sizesKey;

    public AuctionCategory(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field. A null list written by writeTypedList comes back as null.
     */
    protected AuctionCategory(Parcel in) {
        id = in.readLong();
        name = in.readString();
        parentId = in.readLong();
        filterId = in.readLong();
        subcategories = in.createTypedArrayList(AuctionCategory.CREATOR);
        hasNewOption = in.readByte() != 0;
        hasGenderOption = in.readByte() != 0;
        sizesKey = in.readString();
    }

    /**
     * Only direct children are updated here; deeper levels got their parentId when their own parse
     * completed.
     */
    @OnJsonParseComplete
    public void updateSubcategories(){
        if(subcategories != null){
            for(AuctionCategory category : subcategories){
                category.parentId = id;
            }
        }else {
            subcategories = new ArrayList<>();
        }
    }

    public boolean equals(Object o) {
        if(this == o) return true;
        // The getClass check means a subclass instance never equals an AuctionCategory with the
        // same id.
        if(o == null || this.getClass() != o.getClass()) return false;
        AuctionCategory that = (AuctionCategory)o;
        return this.id == that.id;
    }

    public int hashCode() {
        // Folds the high 32 bits into the low ones as Long.hashCode does, so id 5 gives 5 and
        // equal ids give equal hashes.
        return (int)(this.id ^ this.id >>> 32);
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String toString() {
        // Returns the name only, which may be null.
        return name;
    }



    public String toTextString() {
        return "AuctionCategory{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", parentId=" + parentId +
                ", subcategories=" + subcategories +
                ", hasNewOption=" + hasNewOption +
                ", hasGenderOption=" + hasGenderOption +
                ", sizesKey='" + sizesKey + '\'' +
                '}';
    }

    public static final Creator<AuctionCategory> CREATOR = new Creator<AuctionCategory>() {
        @Override
        public AuctionCategory createFromParcel(Parcel in) {
            return new AuctionCategory(in);
        }

        @Override
        public AuctionCategory[] newArray(int size) {
            return new AuctionCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(parentId);
        dest.writeLong(filterId);
        // Subcategories are written recursively, each child through its own writeToParcel;
        // booleans go as bytes 1 and 0.
        dest.writeTypedList(subcategories);
        dest.writeByte(hasNewOption ? (byte)1 : (byte)0);
        dest.writeByte(hasGenderOption ? (byte)1 : (byte)0);
        dest.writeString(sizesKey);
    }
}
