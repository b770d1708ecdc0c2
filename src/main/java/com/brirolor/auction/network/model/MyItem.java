/*
 * Holds one auction item that is used in three forms: a JSON object through the LoganSquare
 * annotations, a SQLite row in "my_item" through the StorIO annotations, and an Android Parcel.
 * The column constants are shared with the StorIO resolvers, which build their queries and content
 * values from them. The JSON "id" is routed through setServerId, so the primary key and aucId both
 * take the server's id.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

@StorIOSQLiteType(table = MyItem.TABLE_NAME)
@JsonObject
public class MyItem implements Parcelable {

    /**
     * These names are the table schema that the resolvers query and write, so changing one changes
     * the columns used.
     */
    public static final String TABLE_NAME      = "my_item";
    public static final String COL_ID          = "_id";
    public static final String COL_AUC_ID      = "auc_id";
    public static final String COL_AUC_TITLE   = "auc_title";
    public static final String COL_AUC_IMAGE_URL = "auc_image_url";
    public static final String COL_AUC_COMMENTS_COUNT = "auc_comments_count";
    public static final String COL_AUC_CURRENT_PRICE = "lot_price";
    public static final String COL_AUC_STARTPRICE = "auc_price_start";
    public static final String COL_AUC_ENDTIME = "auc_time_end";
    public static final String COL_AUC_WINNING_BID = "winning_bid";
    public static final String COL_POS = "pos";
    public static final String COL_STARTTIME = "time_start";

    /**
     * Local primary key; the delete and update queries select rows by this column alone.
     */
    @StorIOSQLiteColumn(name = COL_ID, key = true)
    public long id;
    /**
     * Mapped for JSON but given no column, so it is not stored in SQLite; the Parcel code carries
     * it.
     */
    @JsonField(name = "id")
    private long serverId;
    @StorIOSQLiteColumn(name = COL_AUC_ID)
    public long aucId;
    @StorIOSQLiteColumn(name = COL_AUC_TITLE)
    @JsonField(name = "title")
    public String aucTitle;
    @StorIOSQLiteColumn(name = COL_AUC_IMAGE_URL)
    @JsonField(name = "image_url")
    public String aucImage;
    @StorIOSQLiteColumn(name = COL_AUC_STARTPRICE)
    @JsonField(name = "price_start")
    public long aucStartPrice;
    @StorIOSQLiteColumn(name = COL_AUC_CURRENT_PRICE)
    @JsonField(name = "lot_price")
    public long currentPrice;
    @StorIOSQLiteColumn(name = COL_AUC_ENDTIME)
    @JsonField(name = "time_end")
    public long aucEndTime;
    @StorIOSQLiteColumn(name = COL_AUC_COMMENTS_COUNT)
    @JsonField(name = "comments_count")
    public int aucCommentsCount;
    /**
     * Stored in SQLite and in the Parcel but not mapped for JSON.
     */
    @StorIOSQLiteColumn(name = COL_POS)
    public int pos;
    @StorIOSQLiteColumn(name = COL_STARTTIME)
    @JsonField(name = "time_start")
    public long startTime = 0L;
    /**
     * -1 is the value for an item built with the no-arg constructor; the JSON mapper and the
     * cursor mapping overwrite it.
     */
    @StorIOSQLiteColumn(name = COL_AUC_WINNING_BID)
    @JsonField(name = "winning_bid")
    public int winningBid = -1;

    /**
     * Example: JSON "id": 42 gives id = 42 and aucId = 42, while serverId keeps its old value.
     */
    public void setServerId(long id) {
        this.id = id;
        aucId = id;
    }

    public MyItem() {
    }

    /**
     * currentPrice, startTime and serverId stay 0 here.
     */
    public MyItem(long id, long aucId, String title, String aucImage,
                  long aucStartPrice, long aucEndTime, int aucCommentsCount, int pos, int winningBid) {
        this.id = id;
        this.aucId = aucId;
        this.aucTitle = title;
        this.aucImage = aucImage;
        this.aucStartPrice = aucStartPrice;
        this.aucEndTime = aucEndTime;
        this.aucCommentsCount = aucCommentsCount;
        this.pos = pos;
        this.winningBid = winningBid;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must go in the
     * same position in both.
     */
    protected MyItem(Parcel in) {
        id = in.readLong();
        serverId = in.readLong();
        aucId = in.readLong();
        aucTitle = in.readString();
        aucImage = in.readString();
        aucStartPrice = in.readLong();
        currentPrice = in.readLong();

        aucEndTime = in.readLong();
        aucCommentsCount = in.readInt();
        pos = in.readInt();
        startTime = in.readLong();
        winningBid = in.readInt();
    }

    /**
     * Example: currentPrice 0 and aucStartPrice 500 give 500; after a bid of 750, currentPrice 750
     * gives 750.
     */
    public long getCurrentDisplayPrice() {
        return Math.max(currentPrice, aucStartPrice);
    }

    /**
     * Это поле не должно сериалиться по такому имени
     */
    public long getServerId() {
        // Every call throws, so code in this class reads the serverId field directly.
        throw new IllegalAccessError();
    }

    @Override
    public String toString() {
        return "MyItem{" +
                "id=" + id +
                ", serverId=" + serverId +
                ", aucId=" + aucId +
                ", aucTitle='" + aucTitle + '\'' +
                ", aucImage='" + aucImage + '\'' +
                ", aucStartPrice=" + aucStartPrice +
                ", currentPrice=" + currentPrice +
                ", aucEndTime=" + aucEndTime +
                ", aucCommentsCount=" + aucCommentsCount +
                ", pos=" + pos +
                ", startTime=" + startTime +
                ", winningBid=" + winningBid +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only primitives and strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeLong(aucId);
        dest.writeString(aucTitle);
        dest.writeString(aucImage);
        dest.writeLong(aucStartPrice);
        dest.writeLong(currentPrice);
        dest.writeLong(aucEndTime);
        dest.writeInt(aucCommentsCount);
        dest.writeInt(pos);
        dest.writeLong(startTime);
        dest.writeInt(winningBid);
    }

    /**
     * Android uses this to rebuild MyItem instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MyItem> CREATOR = new Parcelable.Creator<MyItem>() {
        public MyItem createFromParcel(Parcel source) {return new MyItem(source);}

        public MyItem[] newArray(int size) {return new MyItem[size];}
    };

}
