/*
 * Holds one favorited auction lot in three forms: fields LoganSquare fills from JSON, columns
 * StorIO maps to the favorite_item table, and an Android Parcel layout. Image urls are kept twice,
 * as a list of LotImage objects and as one comma-joined string in imageUrls, and only the string
 * is stored in the table. setImages fills both forms from a url list. getImages rebuilds the list
 * from the string when only the string is present, as after a row is read from the database.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonObject
@StorIOSQLiteType (table = FavoriteItem.TABLE_NAME)
public class FavoriteItem implements Parcelable {

    public static final String TABLE_NAME = "favorite_item";

    public static final String COL_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_IMAGE_URL = "image_url";
    public static final String COL_IMAGES = "images";
    public static final String COL_STARTPRICE = "price_start";
    public static final String COL_CURRENTPRICE = "current_price";
    public static final String COL_PRICESTEP = "lot_price";
    public static final String COL_BLIZPRICE = "blitz_price";
    public static final String COL_STARTTIME = "time_start";
    public static final String COL_ENDTIME = "time_end";
    public static final String COL_POS = "pos";
    public static final String COL_COMMENTS_COUNT = "comments_count";
    public static final String COL_WINNER_BID = "winning_bid";

    // Package-private so the StorIO resolvers in this package can read and write it directly;
    // holds urls joined by commas, for example "a.jpg,b.jpg".
    @StorIOSQLiteColumn(name = COL_IMAGES)
    String imageUrls = null;

    // A table-only column, not read from JSON and not carried in the parcel.
    @StorIOSQLiteColumn(name = COL_POS)
    public int pos;

    public static final Parcelable.Creator<FavoriteItem> CREATOR = new Parcelable.Creator<FavoriteItem>() {
        @Override
        public FavoriteItem createFromParcel(Parcel source) {
            return new FavoriteItem(source);
        }

        @Override
        public FavoriteItem[] newArray(int size) {
            return new FavoriteItem[size];
        }
    };

    @StorIOSQLiteColumn (key = true, name = COL_ID)
    @JsonField (name = "id")
    public long id;

    @JsonField (name = "title")
    @StorIOSQLiteColumn (name = COL_TITLE)
    public String title;

    @JsonField (name = "image_url")
    @StorIOSQLiteColumn (name = COL_IMAGE_URL)
    public String imageUrl;

    @JsonField (name = "images")
    private List<String> tmpImages;

    // Built by setImages or lazily by getImages; it is neither a table column nor set straight
    // from JSON.
    private List<LotImage> images;

    @JsonField (name = "price_start")
    @StorIOSQLiteColumn (name = COL_STARTPRICE)
    public int startPrice;

    @JsonField (name = "current_price")
    @StorIOSQLiteColumn (name = COL_CURRENTPRICE)
    public int currentPrice;

    @JsonField (name = "lot_price")
    @StorIOSQLiteColumn (name = COL_PRICESTEP)
    public int priceStep;

    @JsonField (name = "blitz_price")
    @StorIOSQLiteColumn (name = COL_BLIZPRICE)
    public int blizPrice;

    @JsonField (name = "time_start")
    @StorIOSQLiteColumn (name = COL_STARTTIME)
    public long startTime = 0;

    @JsonField (name = "time_end")
    @StorIOSQLiteColumn (name = COL_ENDTIME)
    public long endTime;

    @JsonField (name = "comments_count")
    @StorIOSQLiteColumn (name = COL_COMMENTS_COUNT)
    public int commentsCount;

    @StorIOSQLiteColumn (name = COL_WINNER_BID)
    public int winningBid;

    public FavoriteItem() {

    }

    // Reads in the same order as writeToParcel. pos is not in the parcel, so it comes back as 0.
    protected FavoriteItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        imageUrl = in.readString();
        imageUrls = in.readString();
        images = in.createTypedArrayList(LotImage.CREATOR);
        startPrice = in.readInt();
        currentPrice = in.readInt();
        priceStep = in.readInt();
        blizPrice = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        commentsCount = in.readInt();
        winningBid = in.readInt();

    }

    // Copies a live auction lot into a favorite. id is set before setImages so that each new
    // LotImage gets this lot's id as lotId; pos is left at 0.
    public FavoriteItem(AuctionItem item) {
        this.id = item.id;
        this.blizPrice = item.blizPrice;
        this.commentsCount = item.commentsCount;
        this.currentPrice = item.currentPrice;
        this.endTime = item.endTime;
        ArrayList<String> urls = new ArrayList<>();
        for (LotImage image : item.getImages()) {
            urls.add(image.image);
        }
        this.setImages(urls);
        this.imageUrl = item.imageUrl;
        this.startPrice = item.startPrice;
        this.priceStep = item.priceStep;
        this.startTime = item.startTime;
        this.title = item.title;
        this.winningBid = item.winningBid;
    }


    // Shows the start price until bidding raises the current price above it. For example,
    // currentPrice 0 and startPrice 500 give 500, while currentPrice 650 gives 650.
    public int getDisplayCurrentPrice() {
        return Math.max(currentPrice, startPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The order here is the parcel format, so adding or moving a field means changing the Parcel
    // constructor the same way.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.imageUrls);
        dest.writeTypedList(images);
        dest.writeInt(this.startPrice);
        dest.writeInt(this.currentPrice);
        dest.writeInt(this.priceStep);
        dest.writeInt(this.blizPrice);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.winningBid);
    }

    @Override
    public String toString() {
        return "FavoriteItem{" +
                "id=" + id +
                ", pos=" + pos +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageUrls='" + imageUrls + '\'' +
                ", images=" + images +
                ", price=" + startPrice +
                ", currentPrice=" + currentPrice +
                ", priceStep=" + priceStep +
                ", blizPrice=" + blizPrice +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", commentsCount=" + commentsCount +
                ", winningBid=" + winningBid +
                '}';
    }

    // Image urls are stored in the database as one comma-separated string.
    public void setImages(List<String> images) {
        // A null list changes nothing. An empty list makes images an empty list but leaves
        // imageUrls as it was, because the builder stays empty.
        if (images != null) {
            this.images = new ArrayList<>(images.size());
            StringBuilder imageUrlsbuilder = new StringBuilder();
            for (String url : images) {
                // Each LotImage takes the id held at this moment, so calling this before id is set
                // gives lotId 0.
                this.images.add(new LotImage(url, this.id));
                imageUrlsbuilder.append(url).append(',');
            }
            if (imageUrlsbuilder.length() > 0) {
                // Drops the trailing comma: ["a","b"] builds "a,b," and stores "a,b".
                this.imageUrls = imageUrlsbuilder.substring(0, imageUrlsbuilder.length() - 1);
            }
        }
    }

    public List<LotImage> getImages() {
        if (this.images != null) {
            return this.images;
        } else {
            // The rebuilt list is cached in images, so later calls skip the split. For example,
            // "a,b" becomes LotImages for "a" and "b" carrying the current id.
            if (imageUrls != null) {
                setImages(Arrays.asList(imageUrls.split(",")));
                return this.images;
            } else {
                // Nothing is stored on the item here, so changes made to this empty list are not
                // kept.
                return new ArrayList<>();
            }
        }
    }

    List<String> getTmpImages() {
        throw new IllegalArgumentException();
    }

    // This is the entry point the JSON mapper uses for the "images" array; going through setImages
    // keeps the list and the joined string in step.
    void setTmpImages(List<String> images) {
        setImages(images);
    }
}
