/*
 * Holds one lot's data in plain public fields, which the LoganSquare annotations fill from JSON
 * and which Android components pass to each other as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, with matching read and write
 * methods, because a Parcel stores values by position and not by name. A new field has to be added
 * at the same place in both. Boxed numbers go through writeValue and readValue so that a null
 * survives the trip.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Данные для проведения процесса по добавлению вещей
 */
@JsonObject
public class MyLotInfo implements Parcelable {

    /**
     * Column name constants; most equal the JSON keys on the fields below, but COL_ID is "_id"
     * while the id field is read from "id".
     */
    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_TEXT = "text";
    public static final String COL_IMAGES = "images";
    public static final String COL_IMAGE_URLS = "imageUrls";
    public static final String COL_PRICE = "price";
    public static final String COL_START_PRICE = "startPrice";
    public static final String COL_PROP_GENDER = "gender";
    public static final String COL_PROP_SIZES = "sizes";
    public static final String COL_PROP_SIZES_KEY = "sizesKey";
    public static final String COL_PROP_NEW = "new";
    public static final String COL_PROP_DELIVERY = "delivery";

    public static final String COL_CATEGORY_1 = "categoryLevel1";
    public static final String COL_CATEGORY_2 = "categoryLevel2";
    public static final String COL_CATEGORY_3 = "categoryLevel3";

    @JsonField(name = "id")
    public long id;
    @JsonField(name = "text")
    public String text;
    @JsonField(name = "title")
    public String title;
    @JsonField(name = "imageUrls")
    public List<String> imageUrls;
    /**
     * Has no JSON annotation, so it is kept only in memory and in the Parcel.
     */
    public List<String> imagePaths;
    @JsonField(name = "images")
    public String imagesNames;
    @JsonField(name = "price")
    public Integer price;
    @JsonField(name = "startPrice")
    public Integer startPrice;
    @JsonField(name = "gender")
    public String gender;
    @JsonField(name = "sizes")
    public String sizes;
    @JsonField(name = "sizesKey")
    public String sizesKey;
    /**
     * Stored as an Integer, not a Boolean: the JSON mapper turns true into 1 and false into 0.
     */
    @JsonField(name = "new")
    public Integer isNew;
    @JsonField(name = "categoryLevel1")
    public Long selectedCatId;
    @JsonField(name = "categoryLevel2")
    public Long selectedSubCatId;
    @JsonField(name = "categoryLevel3")
    public Long selectedTypeId;

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor and
     * to allocate arrays of them.
     */
    public static final Creator<MyLotInfo> CREATOR = new Creator<MyLotInfo>() {
        @Override
        public MyLotInfo createFromParcel(Parcel source) {
            return new MyLotInfo(source);
        }

        @Override
        public MyLotInfo[] newArray(int size) {
            return new MyLotInfo[size];
        }
    };

    /**
     * Returns -1 when the text is null or is not a valid int, including values beyond int range;
     * for example "42" gives 42, "4x" gives -1 and "3000000000" gives -1.
     */
    private static int parseStringInt(String val) {
        int res = -1;
        if (val != null) {
            try {
                res = Integer.valueOf(val);
            } catch (NumberFormatException e) {
            }
        }
        return res;
    }

    /**
     * The JSON mapper needs this to create an empty instance before it sets fields.
     */
    public MyLotInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.text);
        dest.writeString(this.title);
        // writeStringList also records a null list, and createStringArrayList turns that back into
        // null rather than an empty list.
        dest.writeStringList(this.imageUrls);
        dest.writeStringList(this.imagePaths);
        dest.writeString(this.imagesNames);
        // writeValue puts a type tag before each boxed number, which lets readValue return either
        // null or the matching Integer or Long.
        dest.writeValue(this.price);
        dest.writeValue(this.startPrice);
        dest.writeString(this.gender);
        dest.writeString(this.sizes);
        dest.writeString(this.sizesKey);
        dest.writeValue(this.isNew);
        dest.writeValue(this.selectedCatId);
        dest.writeValue(this.selectedSubCatId);
        dest.writeValue(this.selectedTypeId);
    }

    protected MyLotInfo(Parcel in) {
        this.id = in.readLong();
        this.text = in.readString();
        this.title = in.readString();
        // Reads must follow writeToParcel's order exactly: swapping two reads of the same type
        // would silently exchange their values, and a type mismatch would misread every field
        // after it.
        this.imageUrls = in.createStringArrayList();
        this.imagePaths = in.createStringArrayList();
        this.imagesNames = in.readString();
        this.price = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startPrice = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gender = in.readString();
        this.sizes = in.readString();
        this.sizesKey = in.readString();
        this.isNew = (Integer) in.readValue(Integer.class.getClassLoader());
        this.selectedCatId = (Long) in.readValue(Long.class.getClassLoader());
        this.selectedSubCatId = (Long) in.readValue(Long.class.getClassLoader());
        this.selectedTypeId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Prints every field, imagePaths included, with string values in quotes; null fields print
        // as null.
        return "MyLotInfo{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", imageUrls=" + imageUrls +
                ", imagePaths=" + imagePaths +
                ", imagesNames='" + imagesNames + '\'' +
                ", price=" + price +
                ", startPrice=" + startPrice +
                ", gender='" + gender + '\'' +
                ", sizes='" + sizes + '\'' +
                ", sizesKey='" + sizesKey + '\'' +
                ", isNew=" + isNew +
                ", selectedCatId=" + selectedCatId +
                ", selectedSubCatId=" + selectedSubCatId +
                ", selectedTypeId=" + selectedTypeId +
                '}';
    }
}
