/*
 * Models one chat message and carries it through three representations: JSON through the
 * LoganSquare annotations, a row of the "message" SQLite table through the StorIO annotations and
 * the resolvers, and an Android Parcel through writeToParcel and the Parcel constructor. The COL_
 * constants give the column names, and the DELETE and PUT resolvers build their queries from
 * TABLE_NAME and COL_ID. isNew exists only in the database and the parcel. prevMessageId exists
 * only in JSON and the parcel. The parcel reads fields back strictly in the order they were
 * written.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

@StorIOSQLiteType(table = Message.TABLE_NAME)
@JsonObject
public class Message implements Parcelable {

    /**
     * The StorIO type annotation and the delete and put resolvers all use this name to pick the
     * table.
     */
    public static final String TABLE_NAME = "message";

    /**
     * "_id" is the key column. The same value travels under the JSON key "id".
     */
    public static final String COL_ID = "_id";
    public static final String COL_THREAD_ID = "thread_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_ORDER_STATUS = "order_status";
    public static final String COL_TEXT = "text";
    public static final String COL_DATE = "date";
    public static final String COL_AUTHOR_NAME = "author_name";
    public static final String COL_AUTHOR_URL = "author_url";
    public static final String COL_AUTHOR_AVATAR = "author_avatar";
    public static final String COL_OBJECTID = "object_id";
    public static final String COL_AUTHOR_ONLINE = "author_online";
    public static final String COL_SELL_IMAGE_URL = "used_image_url";
    public static final String COL_SELL_LOCATION = "used_location";
    public static final String COL_SELL_PRICE = "used_price";
    public static final String COL_SELL_TITLE = "used_title";
    public static final String COL_SELL_URL = "used_url";
    public static final String COL_IMG = "image_url";
    public static final String COL_PREVIEW_IMG = "preview_url";
    public static final String COL_IS_READED = "is_readed";
    /**
     * This column has no JSON counterpart, so the server never supplies it.
     */
    public static final String COL_IS_NEW = "is_new";
    public static final String COL_AUCTION_ID = "item_auc";
    public static final String COL_SP_ID = "item_sp";
    public static final String COL_STATUS = "status";

    /**
     * These are the values held in status. A new Message starts as MESSAGE_STATUS_SENT.
     */
    public static final int MESSAGE_STATUS_SENT = 0;
    public static final int MESSAGE_STATUS_SENDIING = 1;
    public static final int MESSAGE_STATUS_ERROR = 2;
    public static final int MESSAGE_STATUS_CANCELLED = 3;

    /**
     * These are the values held in orderStatus. NOT_ORDER (-100) is the default for a message that
     * is not part of an order, and isSellMessage treats both it and QUESTION as not a sale.
     */
    public static final int ORDER_STATUS_NOT_ORDER = -100;
    public static final int ORDER_STATUS_REJECTED = -1;
    public static final int ORDER_STATUS_QUESTION = 0;
    public static final int ORDER_STATUS_NEW = 1;
    public static final int ORDER_STATUS_CONFIRMED = 10;
    public static final int ORDER_STATUS_CONFIRMED_WITH_REVIEW = 40;

    /**
     * key = true makes id the row key. The resolvers match rows with "_id = ?" on this value.
     */
    @StorIOSQLiteColumn(key = true, name = COL_ID)
    @JsonField(name = "id")
    public long id;

    @StorIOSQLiteColumn(name = COL_THREAD_ID)
    @JsonField(name = "thread_id")
    public long threadId;

    @StorIOSQLiteColumn(name = COL_USER_ID)
    @JsonField(name = "user_id")
    public long userId;

    /**
     * The field is a long even though the constants are ints. It starts at NOT_ORDER so that a
     * JSON payload without order_status is not mistaken for QUESTION (0).
     */
    @StorIOSQLiteColumn(name = COL_ORDER_STATUS)
    @JsonField(name = "order_status")
    public long orderStatus = ORDER_STATUS_NOT_ORDER;

    @StorIOSQLiteColumn(name = COL_TEXT)
    @JsonField(name = "text")
    public String text;

    @StorIOSQLiteColumn(name = COL_DATE)
    @JsonField(name = "date")
    public long date;

    @StorIOSQLiteColumn(name = COL_AUTHOR_NAME)
    @JsonField(name = "author_name")
    public String authorName;

    @StorIOSQLiteColumn(name = COL_AUTHOR_URL)
    @JsonField(name = "author_url")
    public String authorUrl;

    @StorIOSQLiteColumn(name = COL_AUTHOR_AVATAR)
    @JsonField(name = "author_avatar")
    public String authorAvatar;

    @StorIOSQLiteColumn(name = COL_OBJECTID)
    @JsonField(name = "object_id")
    public long objectId;

    @StorIOSQLiteColumn(name = COL_AUTHOR_ONLINE)
    @JsonField(name = "author_online")
    public boolean authorOnline;

    /**
     * There is no JsonField here, so JSON parsing never sets isNew. It keeps whatever value the
     * code assigns and is persisted in the database and the parcel.
     */
    @StorIOSQLiteColumn(name = COL_IS_NEW)
    public boolean isNew = false;

    @StorIOSQLiteColumn(name = COL_SELL_IMAGE_URL)
    @JsonField(name = "used_image_url")
    public String sellImageUrl;

    @StorIOSQLiteColumn(name = COL_SELL_LOCATION)
    @JsonField(name = "used_location")
    public String sellLocation;

    @StorIOSQLiteColumn(name = COL_SELL_PRICE)
    @JsonField(name = "used_price")
    public String sellPrice;

    @StorIOSQLiteColumn(name = COL_SELL_TITLE)
    @JsonField(name = "used_title")
    public String sellTitle;

    @StorIOSQLiteColumn(name = COL_SELL_URL)
    @JsonField(name = "used_url")
    public String sellUrl;

    @StorIOSQLiteColumn(name = COL_IMG)
    @JsonField(name = "image_url")
    public String imgUrl;

    @StorIOSQLiteColumn(name = COL_PREVIEW_IMG)
    @JsonField(name = "preview_url")
    public String imgPrevUrl;

    /**
     * Defaults to SENT, so a parsed message with no "status" key counts as sent.
     */
    @StorIOSQLiteColumn(name = COL_STATUS)
    @JsonField(name = "status")
    public int status = MESSAGE_STATUS_SENT;

    @StorIOSQLiteColumn(name = COL_IS_READED)
    @JsonField(name = "is_readed")
    public boolean isReaded = false;

    @StorIOSQLiteColumn(name = COL_AUCTION_ID)
    @JsonField(name = "item_auc")
    public long autionId;

    @StorIOSQLiteColumn(name = COL_SP_ID)
    @JsonField(name = "item_sp")
    public long spId;

    /**
     * There is no StorIOSQLiteColumn here. Messages read back from the database therefore always
     * carry the default -1, and only JSON and parcels preserve other values.
     */
    @JsonField(name = "prev_message_id")
    public long prevMessageId = -1;

    /**
     * The JSON mapper and the cursor resolver both need this no-arg constructor: they create an
     * empty instance and then assign fields, so the field initializers supply the defaults.
     */
    public Message() {
    }

    /**
     * A message counts as a sale when it has a sell URL or an order status other than NOT_ORDER
     * and QUESTION. For example, orderStatus 1 (NEW) or -1 (REJECTED) gives true, while -100 or 0
     * with a null sellUrl gives false.
     */
    public boolean isSellMessage() {
        return (sellUrl != null || (orderStatus != ORDER_STATUS_NOT_ORDER
                && orderStatus != ORDER_STATUS_QUESTION));
    }

    /**
     * Only the full image URL decides this. A preview URL alone does not make a message an image.
     */
    public boolean isImage() {
        return (imgUrl != null);
    }

    @Override
    public String toString() {
        // Covers every field, including isNew and prevMessageId. Null strings appear as 'null'
        // inside the quotes.
        return "Message{" +
                "id=" + id +
                ", threadId=" + threadId +
                ", userId=" + userId +
                ", orderStatus=" + orderStatus +
                ", text='" + text + '\'' +
                ", date=" + date +
                ", authorName='" + authorName + '\'' +
                ", authorUrl='" + authorUrl + '\'' +
                ", authorAvatar='" + authorAvatar + '\'' +
                ", objectId=" + objectId +
                ", authorOnline=" + authorOnline +
                ", isNew=" + isNew +
                ", sellImageUrl='" + sellImageUrl + '\'' +
                ", sellLocation='" + sellLocation + '\'' +
                ", sellPrice='" + sellPrice + '\'' +
                ", sellTitle='" + sellTitle + '\'' +
                ", sellUrl='" + sellUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgPrevUrl='" + imgPrevUrl + '\'' +
                ", status=" + status +
                ", isReaded=" + isReaded +
                ", autionId=" + autionId +
                ", spId=" + spId +
                ", prevMessageId=" + prevMessageId +
                '}';
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Message(Parcel). Adding, removing or
        // reordering a field on one side only would shift every value read after it.
        dest.writeLong(this.id);
        dest.writeLong(this.threadId);
        dest.writeLong(this.userId);
        dest.writeLong(this.orderStatus);
        dest.writeString(this.text);
        dest.writeLong(this.date);
        dest.writeString(this.authorName);
        dest.writeString(this.authorUrl);
        dest.writeString(this.authorAvatar);
        dest.writeLong(this.objectId);
        // Booleans are written as a single byte, 1 or 0.
        dest.writeByte(this.authorOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeString(this.sellImageUrl);
        dest.writeString(this.sellLocation);
        dest.writeString(this.sellPrice);
        dest.writeString(this.sellTitle);
        dest.writeString(this.sellUrl);
        dest.writeString(this.imgUrl);
        dest.writeString(this.imgPrevUrl);
        dest.writeInt(this.status);
        dest.writeByte(this.isReaded ? (byte) 1 : (byte) 0);
        dest.writeLong(this.autionId);
        dest.writeLong(this.spId);
        dest.writeLong(this.prevMessageId);
    }

    /**
     * Mirrors writeToParcel field for field. Any nonzero byte reads as true.
     */
    protected Message(Parcel in) {
        this.id = in.readLong();
        this.threadId = in.readLong();
        this.userId = in.readLong();
        this.orderStatus = in.readLong();
        this.text = in.readString();
        this.date = in.readLong();
        this.authorName = in.readString();
        this.authorUrl = in.readString();
        this.authorAvatar = in.readString();
        this.objectId = in.readLong();
        this.authorOnline = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.sellImageUrl = in.readString();
        this.sellLocation = in.readString();
        this.sellPrice = in.readString();
        this.sellTitle = in.readString();
        this.sellUrl = in.readString();
        this.imgUrl = in.readString();
        this.imgPrevUrl = in.readString();
        this.status = in.readInt();
        this.isReaded = in.readByte() != 0;
        this.autionId = in.readLong();
        this.spId = in.readLong();
        this.prevMessageId = in.readLong();
    }

    /**
     * Android needs this static CREATOR to rebuild Message instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            // The array comes back filled with nulls. Android fills in the elements afterwards.
            return new Message[size];
        }
    };
}
