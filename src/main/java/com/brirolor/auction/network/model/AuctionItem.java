/*
 * Holds one auction lot in three shapes: the JSON that LoganSquare parses, a flat row that StorIO
 * stores in the auction_item table, and a Parcel for passing between Android components. JSON
 * delivers author, winner and properties as nested objects and images as an array. The setTmp
 * setters route these to setAuthor, setWinner, setProperties and setImages, which copy the values
 * into flat columns rather than storing the nested objects. Image URLs are stored as one
 * comma-joined string and rebuilt into LotImage objects on demand. writeToParcel and the Parcel
 * constructor must handle fields in exactly the same order.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TABLE_NAME names the table, the StorIOSQLiteColumn annotations define the columns, and id is the
 * key.
 */
@StorIOSQLiteType(table = AuctionItem.TABLE_NAME)
@JsonObject
public class AuctionItem implements Parcelable {

    private static final String TAG = "AuctionItem";

    @StorIOSQLiteColumn(key = true, name = COL_ID) @JsonField(name = "id")
    public long id;
    @StorIOSQLiteColumn(name = COL_TEXT) @JsonField(name = "text")
    public String text;
    @StorIOSQLiteColumn(name = COL_TITLE) @JsonField(name = "title")
    public String title;

    @StorIOSQLiteColumn(name = COL_IMAGE_URL) @JsonField(name = "image_url")
    public String imageUrl;

    /**
     * Serves only as a JSON entry point: parsing calls setTmpUrls instead of storing the list
     * here.
     */
    @JsonField(name = "images")
    private List<String> tmpUrls;
    /**
     * Comma-joined image URLs, the only form of the image list that is stored as a column; null
     * when there are no images.
     */
    @StorIOSQLiteColumn(name = COL_IMAGES)
    String imageUrls = null;

    /**
     * Built lazily from imageUrls by getImages, or set directly by setImages. It is not a column,
     * but it is written to the Parcel.
     */
    private List<LotImage> images;

    @StorIOSQLiteColumn(name = COL_STARTPRICE) @JsonField(name = "price_start")
    public int startPrice;
    @StorIOSQLiteColumn(name = COL_CURRENTPRICE) @JsonField(name = "current_price")
    public int currentPrice;
    @StorIOSQLiteColumn(name = COL_PRICESTEP) @JsonField(name = "lot_price")
    public int priceStep;
    @StorIOSQLiteColumn(name = COL_BLIZPRICE) @JsonField(name = "blitz_price")
    public int blizPrice;

    @StorIOSQLiteColumn(name = COL_STARTTIME) @JsonField(name = "time_start")
    public long startTime;
    @StorIOSQLiteColumn(name = COL_ENDTIME) @JsonField(name = "time_end")
    public long endTime;

    /**
     * Reached from JSON only through setTmpAuthor, whose values land in the author columns below.
     */
    @JsonField(name = "author")
    private Author tmpAuthor;
    @StorIOSQLiteColumn(name = COL_AUTHOR_NAME)
    public String authorName;
    /**
     * Filled both by the top-level author_id key and by the nested author object, and whichever is
     * parsed later wins.
     */
    @StorIOSQLiteColumn(name = COL_AUTHOR_ID) @JsonField(name = "author_id")
    public long authorId;
    @StorIOSQLiteColumn(name = COL_AUTHOR_ONLINE)
    public boolean isUserOnline;
    @StorIOSQLiteColumn(name = COL_AUTHOR_AVATAR_URL)
    public String authorAvatar;
    @StorIOSQLiteColumn(name = COL_AUTHOR_URL)
    public String authorUrl;
    @StorIOSQLiteColumn(name = COL_AUTHOR_OPINION_COUNT_NEGATIVE)
    public int authorOpCountNegative;
    @StorIOSQLiteColumn(name = COL_AUTHOR_OPINION_COUNT_POSITIVE)
    public int authorOpCountPositive;


    @StorIOSQLiteColumn(name = COL_ADV_URL) @JsonField(name = "advert_url")
    public String advUrl;

    /**
     * Parsed from JSON and carried in Parcels but not stored as a column; commentsCount is stored
     * instead.
     */
    @JsonField(name = "comments")
    public ArrayList<AuctionComment> comments;

    @StorIOSQLiteColumn(name = COL_COMMENTS_COUNT)
    @JsonField(name = "comments_count")
    public int commentsCount;

    @StorIOSQLiteColumn(name = COL_USER_BID_FORBIDDEN)
    @JsonField(name = "bid_forbidden")
    public boolean isUserBidForbidden = false;

    /**
     * Reached from JSON only through setTmpProperties; the prop columns below hold its converted
     * values.
     */
    @JsonField(name = "properties")
    private LotProperties tmpProperties;

    /**
     * Tri-state: true, false, or null when the JSON value was absent or was neither 0 nor 1.
     */
    @StorIOSQLiteColumn(name = COL_PROP_NEW)
    public Boolean propIsNew = null;

    @StorIOSQLiteColumn(name = COL_PROP_IN_STOCK)
    public Boolean propIsInStock = null;

    @StorIOSQLiteColumn(name = COL_PROP_BRAND)
    public String propBrand = null;

    /**
     * Holds one of the GENDER_ codes. It is GENDER_NONE when the value is missing or unrecognized.
     */
    @StorIOSQLiteColumn(name = COL_PROP_GENDER)
    public int propGender = GENDER_NONE;

    @StorIOSQLiteColumn(name = COL_PROP_SIZE)
    public String propSize = null;

    @StorIOSQLiteColumn(name = COL_PROP_COLOR)
    public String propColor = null;

    @StorIOSQLiteColumn(name = COL_PROP_DELIVERY)
    public String propDelivery = null;

    /**
     * Reached from JSON only through setTmpWinner, which fills the winner columns.
     */
    @JsonField(name = "winner")
    private Winner tmpWinner;
    @StorIOSQLiteColumn(name = COL_WINNER_ID)
    public long winnerId;
    @StorIOSQLiteColumn(name = COL_WINNER_NAME)
    public String winnerName;
    @StorIOSQLiteColumn(name = COL_WINNER_USER_URL)
    public String winnerUserUrl;

    @StorIOSQLiteColumn(name = COL_WINNER_AVATAR)
    public String winnerAvatar;
    @StorIOSQLiteColumn(name = COL_WINNER_ONLINE)
    public boolean winnerOnline;

    @StorIOSQLiteColumn(name = COL_IS_FAVORITE) @JsonField(name = "in_favorites")
    public boolean isFavorite;

    /**
     * Parsed from the winner's string price; -1 when that text could not be read as an integer.
     */
    @StorIOSQLiteColumn(name = COL_WINNER_BID)
    public int winningBid;

    /**
     * Codes for propGender. getGenderInt and getGenderString convert between these codes and their
     * comma-separated string form.
     */
    public static final int GENDER_NONE = -1;
    public static final int GENDER_FEMALE = 4;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_BOTH = 5;


    /**
     * Null leaves both the list and imageUrls unchanged. Each URL becomes a LotImage that carries
     * this item's id at the time of the call. For example, urls a and b give two LotImages and
     * imageUrls "a,b", while an empty list gives an empty image list and null imageUrls.
     */
    public void setImages(List<String> urls) {
        if (urls != null) {
            images = new ArrayList<>(urls.size());
            StringBuilder imageUrlsbuilder = new StringBuilder();
            for (String url : urls) {
                images.add(new LotImage(url, this.id));
                imageUrlsbuilder.append(url).append(",");
            }
            // drop the trailing separator; an empty list leaves no stored urls
            imageUrls = imageUrlsbuilder.length() > 0
                    ? imageUrlsbuilder.substring(0, imageUrlsbuilder.length()-1)
                    : null;
        }
    }

    /**
     * Returns the cached list if there is one. Otherwise it rebuilds the list from imageUrls and
     * caches it, so an item loaded from the database gets its images on the first call. With
     * neither present, a new empty list is returned each time and nothing is cached, so adding to
     * that list does not change the item.
     */
    public List<LotImage> getImages() {
        if (images != null) {
            return images;
        } else if (imageUrls != null) {
            // Splitting "a,b" on commas gives a and b, the reverse of the join in setImages.
            setImages(Arrays.asList(imageUrls.split(",")));
            return images;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Inverse of getGenderInt: GENDER_BOTH gives "1,4", a single code gives its own digit, and
     * GENDER_NONE or any other value gives null.
     */
    public static String getGenderString(int gender) {
        if (gender == GENDER_BOTH) {
            return "1,4";
        } else if (gender == GENDER_MALE) {
            return "1";
        } else if (gender == GENDER_FEMALE) {
            return "4";
        }
        return null;
    }

    /**
     * startTime is in seconds, so the clock is converted from milliseconds before comparing. The
     * result is true while the start lies ahead. For example, startTime 1000 against a clock of
     * 999500 ms, which is 999 s, is inactive.
     */
    public boolean isInactive() {
        return startTime > System.currentTimeMillis()/1000;
    }

    /**
     * Only the exact strings "1", "4" and "1,4" are recognized. "4,1", surrounding spaces or null
     * all give GENDER_NONE.
     */
    public static int getGenderInt(String gender) {
        if (gender != null) {
            if ("1".equalsIgnoreCase(gender)) {
                return GENDER_MALE;
            } else if ("4".equalsIgnoreCase(gender)) {
                return GENDER_FEMALE;
            } else if ("1,4".equalsIgnoreCase(gender)) {
                return GENDER_BOTH;
            }
        }
        return GENDER_NONE;
    }


    /**
     * When properties is present, new and in_stock go through parseStringInt and then
     * intToBoolean, so "1" becomes true, "0" becomes false, and anything else, such as "yes" or
     * null, becomes null. When properties is null, every property column is reset to its default
     * instead of left as before, unlike in setAuthor and setWinner.
     */
    public void setProperties(LotProperties properties) {
        if (properties != null) {
            propIsNew = intToBoolean(parseStringInt(properties.isNew));
            propIsInStock = intToBoolean(parseStringInt(properties.in_stock));
            propBrand = properties.brand;
            propGender = getGenderInt(properties.gender);
            propSize = properties.size;
            propColor = properties.color;
            propDelivery = properties.delivery;
        }
        else {
            propIsNew = null;
            propIsInStock = null;
            propBrand = null;
            propGender = GENDER_NONE;
            propSize = null;
            propColor = null;
            propDelivery = null;
        }
    }

    /**
     * Any value other than 0 or 1, including the -1 that parseStringInt returns on failure, maps
     * to null.
     */
    private Boolean intToBoolean(int val) {
        Boolean result = null;
        if (val == 1) result = true;
        else if (val == 0) result = false;
        return result;
    }

    /**
     * Returns -1 for null or non-integer text. For example, "12" gives 12, while "12.5" or "abc"
     * gives -1.
     */
    private static int parseStringInt(String val) {
        int res = -1;
        if (val != null) {
            try {
                res = Integer.valueOf(val);
            } catch (NumberFormatException e) {}
        }
        return res;
    }

    /**
     * Logs the argument, then copies every author field into the flat author columns. Null returns
     * early and keeps the earlier values, so a later JSON null author does not erase an author
     * already set.
     */
    public void setAuthor(Author author) {
        Log.d(TAG, "setAuthor() called with: " + "author = [" + author + "]");
        if (author == null) {
            return;
        }
        this.authorName = author.author_name;
        this.authorId = author.author_id;
        this.isUserOnline = author.author_online;
        this.authorAvatar = author.author_avatar;
        this.authorUrl = author.author_url;
        this.authorOpCountNegative = author.opinion_count_negative;
        this.authorOpCountPositive = author.opinion_count_positive;
    }

    /**
     * Copies the winner into the flat winner columns; a null winner changes nothing. The price
     * string is parsed, so "250" gives a winningBid of 250 and unreadable text gives -1.
     */
    public void setWinner(Winner winner) {
        if (winner != null) {
            this.winnerName = winner.author_name;
            this.winnerUserUrl = winner.author_url;
            this.winnerId = winner.author_id;
            this.winnerAvatar = winner.author_avatar;
            this.winnerOnline = winner.author_online;
            this.winningBid = parseStringInt(winner.price);
        }
    }

    /**
     * Returns the higher of the two prices. For example, currentPrice 0 and startPrice 500 give
     * 500.
     */
    public int getCurrentDisplayPrice() {
        return Math.max(currentPrice, startPrice);
    }

    /**
     * Raw properties object from JSON with every value kept as text; setProperties converts it
     * into the prop columns.
     */
    @JsonObject
    public static class LotProperties {
        @JsonField(name = "new")
        public String isNew;
        @JsonField(name = "in_stock")
        public String in_stock;
        @JsonField(name = "brand")
        public String brand;
        @JsonField(name = "gender")
        public String gender;
        @JsonField(name = "size")
        public String size;
        @JsonField(name = "color")
        public String color;
        @JsonField(name = "delivery")
        public String delivery;
    }


    /**
     * Nested author object from JSON; setAuthor copies it into the author columns.
     */
    @JsonObject
    public static class Author {

        @JsonField(name = "author_name")
        public String author_name;
        @JsonField(name = "author_id")
        public long author_id;
        @JsonField(name = "author_url")
        public String author_url;
        @JsonField(name = "author_avatar")
        public String author_avatar;
        @JsonField(name = "author_online")
        public boolean author_online;
        @JsonField(name = "opinion_count_positive")
        public int opinion_count_positive;
        @JsonField(name = "opinion_count_negative")
        public int opinion_count_negative;

        /**
         * Its output appears in the debug log lines of setAuthor and setTmpAuthor.
         */
        @Override
        public String toString() {
            return "Author{" +
                    "author_name='" + author_name + '\'' +
                    ", author_id=" + author_id +
                    ", author_url='" + author_url + '\'' +
                    ", author_avatar='" + author_avatar + '\'' +
                    ", author_online=" + author_online +
                    ", opinion_count_positive=" + opinion_count_positive +
                    ", opinion_count_negative=" + opinion_count_negative +
                    '}';
        }
    }


    /**
     * Nested winner object from JSON. setWinner copies it into the winner columns and parses price
     * into winningBid.
     */
    @JsonObject
    public static class Winner {

        @JsonField(name = "author_name")
        public String author_name;
        @JsonField(name = "author_id")
        public long author_id;
        @JsonField(name = "author_url")
        public String author_url;
        @JsonField(name = "author_avatar")
        public String author_avatar;
        @JsonField(name = "author_online")
        public boolean author_online;
        @JsonField(name = "price")
        public String price;

    }



    /**
     * The JSON mapper calls this to create an empty item before filling it field by field.
     */
    public AuctionItem() {}

    @Override
    public String toString() {
        return "AuctionItem{" +
                "id=" + id +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", tmpUrls=" + tmpUrls +
                ", imageUrls='" + imageUrls + '\'' +
                ", images=" + images +
                ", price=" + startPrice +
                ", currentPrice=" + currentPrice +
                ", priceStep=" + priceStep +
                ", blizPrice=" + blizPrice +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", isFavorite=" + isFavorite +
                ", tmpProperties=" + tmpProperties +
                ", propIsNew=" + propIsNew +
                ", propIsInStock=" + propIsInStock +
                ", propBrand='" + propBrand + '\'' +
                ", propGender=" + propGender +
                ", propSize='" + propSize + '\'' +
                ", propColor='" + propColor + '\'' +
                ", propDelivery='" + propDelivery + '\'' +
                ", tmpAuthor=" + tmpAuthor +
                ", authorName='" + authorName + '\'' +
                ", authorId=" + authorId +
                ", isUserOnline=" + isUserOnline +
                ", authorAvatar='" + authorAvatar + '\'' +
                ", authorUrl='" + authorUrl + '\'' +
                ", authorOpCountNegative=" + authorOpCountNegative +
                ", authorOpCountPositive=" + authorOpCountPositive +
                ", advUrl='" + advUrl + '\'' +
                ", comments=" + comments +
                ", commentsCount=" + commentsCount +
                ", isUserBidForbidden=" + isUserBidForbidden +
                ", tmpWinner=" + tmpWinner +
                ", winnerId=" + winnerId +
                ", winnerName='" + winnerName + '\'' +
                ", winnerUserUrl='" + winnerUserUrl + '\'' +
                ", winnerAvatar='" + winnerAvatar + '\'' +
                ", winnerOnline=" + winnerOnline +
                ", winningBid=" + winningBid +
                '}';
    }

    LotProperties getTmpProperties() {
        throw new IllegalArgumentException();
    }

    /**
     * Called while parsing the properties key. The value is converted at once, not stored.
     */
    void setTmpProperties(LotProperties tmpProperties) {
        setProperties(tmpProperties);
    }

    Author getTmpAuthor() {
        throw new IllegalArgumentException();
    }

    /**
     * Logs, then flattens the author through setAuthor, which ignores null.
     */
    void setTmpAuthor(Author tmpAuthor) {
        Log.d(TAG, "setTmpAuthor() called with: " + "tmpAuthor = [" + tmpAuthor + "]");
        setAuthor(tmpAuthor);
    }

    Winner getTmpWinner() {
        throw new IllegalArgumentException();
    }

    /**
     * Flattens the winner through setWinner, which ignores null.
     */
    void setTmpWinner(Winner tmpWinner) {
        setWinner(tmpWinner);
    }

    public List<String> getTmpUrls() {
        throw new IllegalArgumentException();
    }

    public void setTmpUrls(List<String> tmpUrls) {
        // can't throw here like the getter because LoganSquare calls it from parseField()
        setImages(tmpUrls);
    }

    /**
     * No file descriptors are written to the Parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format, and the Parcel constructor reads in exactly this
     * order. A field that is added or moved must change both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.text);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);

        dest.writeString(this.imageUrls);
        // Both the joined string and the LotImage list travel, so either form survives the round
        // trip. A null list is read back as null, and getImages can then rebuild it from
        // imageUrls.
        dest.writeTypedList(this.images);

        dest.writeInt(this.startPrice);
        dest.writeInt(this.currentPrice);
        dest.writeInt(this.priceStep);
        dest.writeInt(this.blizPrice);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);

        // Nullable Booleans are written as -1 for null, 1 for true and 0 for false; readFromInt
        // undoes this encoding.
        dest.writeInt(propIsNew == null ? -1 : propIsNew ? 1 : 0);
        dest.writeInt(propIsInStock == null ? -1 : propIsInStock ? 1 : 0);
        dest.writeString(this.propBrand);
        dest.writeInt(this.propGender);
        dest.writeString(this.propSize);
        dest.writeString(this.propColor);
        dest.writeString(this.propDelivery);

        dest.writeString(this.authorName);
        dest.writeLong(this.authorId);
        // Primitive booleans travel as one byte, 1 or 0, and are read back as true for any nonzero
        // byte.
        dest.writeByte(this.isUserOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.authorAvatar);
        dest.writeString(this.authorUrl);
        dest.writeInt(this.authorOpCountNegative);
        dest.writeInt(this.authorOpCountPositive);
        dest.writeString(this.advUrl);
        dest.writeTypedList(this.comments);
        dest.writeInt(this.commentsCount);
        dest.writeByte(this.isUserBidForbidden ? (byte) 1 : (byte) 0);
        dest.writeLong(this.winnerId);
        dest.writeString(this.winnerName);
        dest.writeString(this.winnerUserUrl);
        dest.writeString(this.winnerAvatar);
        dest.writeByte(this.winnerOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        dest.writeInt(this.winningBid);
    }


    /**
     * Reads fields in the same order writeToParcel wrote them. A single mismatch shifts every
     * later value.
     */
    protected AuctionItem(Parcel in) {
        this.id = in.readLong();
        this.text = in.readString();
        this.title = in.readString();
        this.imageUrl = in.readString();

        this.imageUrls = in.readString();
        this.images = in.createTypedArrayList(LotImage.CREATOR);

        this.startPrice = in.readInt();
        this.currentPrice = in.readInt();
        this.priceStep = in.readInt();
        this.blizPrice = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();

        this.propIsNew = readFromInt(in.readInt());
        this.propIsInStock = readFromInt(in.readInt());
        this.propBrand = in.readString();
        this.propGender = in.readInt();
        this.propSize = in.readString();
        this.propColor = in.readString();
        this.propDelivery = in.readString();

        this.authorName = in.readString();
        this.authorId = in.readLong();
        this.isUserOnline = in.readByte() != 0;
        this.authorAvatar = in.readString();
        this.authorUrl = in.readString();
        this.authorOpCountNegative = in.readInt();
        this.authorOpCountPositive = in.readInt();

        this.advUrl = in.readString();
        this.comments = in.createTypedArrayList(AuctionComment.CREATOR);
        this.commentsCount = in.readInt();
        this.isUserBidForbidden = in.readByte() != 0;
        this.winnerId = in.readLong();
        this.winnerName = in.readString();
        this.winnerUserUrl = in.readString();
        this.winnerAvatar = in.readString();
        this.winnerOnline = in.readByte() != 0;
        this.isFavorite = in.readByte() != 0;
        this.winningBid = in.readInt();
    }

    /**
     * Decodes the tri-state written for propIsNew and propIsInStock; values other than 0 and 1
     * give null.
     */
    Boolean readFromInt(int value) {
        switch (value) {
            case 0: return false;
            case 1: return true;
            default: return null;
        }
    }

    /**
     * Android uses this to rebuild items, and arrays of items, from a Parcel.
     */
    public static final Parcelable.Creator<AuctionItem> CREATOR = new Parcelable.Creator<AuctionItem>() {
        @Override
        public AuctionItem createFromParcel(Parcel source) {
            return new AuctionItem(source);
        }

        @Override
        public AuctionItem[] newArray(int size) {
            return new AuctionItem[size];
        }
    };

    /**
     * Table and column names used by the StorIO annotations above. Many equal the JSON keys, but
     * the winner columns have their own names.
     */
    public static final String TABLE_NAME = "auction_item";

    public static final String COL_ID = "_id";
    public static final String COL_TEXT = "text";
    public static final String COL_TITLE = "title";
    public static final String COL_IMAGE_URL = "image_url";
    public static final String COL_IMAGES = "images";
    public static final String COL_STARTPRICE = "price_start";
    public static final String COL_BLIZPRICE = "blitz_price";
    public static final String COL_CURRENTPRICE = "current_price";
    public static final String COL_PRICESTEP = "lot_price";
    public static final String COL_STARTTIME = "time_start";
    public static final String COL_ENDTIME = "time_end";
    public static final String COL_IS_FAVORITE = "in_favorites";
    public static final String COL_PROPERTIES = "properties";
    public static final String COL_AUTHOR = "author";
    public static final String COL_AUTHOR_NAME = "author_name";
    public static final String COL_AUTHOR_ID = "author_id";
    public static final String COL_AUTHOR_ONLINE = "author_online";
    public static final String COL_AUTHOR_AVATAR_URL = "author_avatar";
    public static final String COL_AUTHOR_URL = "author_url";
    public static final String COL_AUTHOR_OPINION_COUNT_POSITIVE = "opinion_count_positive";
    public static final String COL_AUTHOR_OPINION_COUNT_NEGATIVE = "opinion_count_negative";
    public static final String COL_COMMENTS = "comments";
    public static final String COL_COMMENTS_COUNT = "comments_count";
    public static final String COL_ADV_URL = "advert_url";
    public static final String COL_USER_BID_FORBIDDEN = "bid_forbidden";

    public static final String COL_PROP_NEW = "new";
    public static final String COL_PROP_IN_STOCK = "in_stock";
    public static final String COL_PROP_BRAND = "brand";
    public static final String COL_PROP_GENDER = "gender";
    public static final String COL_PROP_SIZE = "size";
    public static final String COL_PROP_COLOR = "color";
    public static final String COL_PROP_DELIVERY = "delivery";

    public static final String COL_WINNER = "winner";
    public static final String COL_WINNER_ID = "winner_id";
    public static final String COL_WINNER_NAME = "winner_name";
    public static final String COL_WINNER_USER_URL = "winner_url";
    public static final String COL_WINNER_AVATAR = "winner_avatar";
    public static final String COL_WINNER_ONLINE = "winner_online";
    public static final String COL_WINNER_BID = "winner_price";
}
