/*
 * Holds one auction comment and carries the annotations from which the JSON mapper and the SQLite
 * resolvers in this package take their keys and columns. An instance is filled from the server's
 * JSON, from a row of the auction_comment table, or locally by createLocalSendingComment for a
 * comment the user is posting. It can also pass between Android components as a Parcelable. The
 * field sets differ by channel: status is stored in SQLite and parcelled but has no JSON key, and
 * winner is in JSON and the parcel but has no column.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.brirolor.auction.Application;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

@StorIOSQLiteType(table = AuctionComment.TABLE_NAME)
@JsonObject
public class AuctionComment implements Parcelable {
    /**
     * Column names double as the JSON keys of the matching fields, except COL_ID, which is "_id"
     * in the table but "id" in JSON.
     */
    public static final String COL_ID = "_id";
    public static final String COL_AUCTION_ID = "auction_id";
    public static final String COL_TEXT = "text";
    public static final String COL_PARENT_ID = "parent_id";
    public static final String COL_TIMESTAMP = "date";
    public static final String COL_AUTHOR_ID = "author_id";
    public static final String COL_AUTHOR_NAME = "author_name";
    public static final String COL_AUTHOR_URL = "author_url";
    public static final String COL_AUTHOR_AVATAR_URL = "author_avatar";
    public static final String COL_AUTHOR_ONLINE = "author_online";
    public static final String COL_IS_BID = "is_bid";
    public static final String COL_STATUS = "status";
    public static final String TABLE_NAME = "auction_comment";


    /**
     * Values kept in status. Only createLocalSendingComment sets COMMENT_STATUS_SENDIING in this
     * class; every other way of building an instance starts from COMMENT_STATUS_SENT.
     */
    public static final int COMMENT_STATUS_SENT = 0;
    public static final int COMMENT_STATUS_SENDIING = 1;
    public static final int COMMENT_STATUS_ERROR = 2;

    /**
     * Comment ID
     */
    @StorIOSQLiteColumn(name = COL_ID, key = true)
    @JsonField(name = "id")
    public long id;

    /**
     * Id of the auction the comment belongs to. The delete and update queries key on id, not on
     * this value.
     */
    @StorIOSQLiteColumn(name = COL_AUCTION_ID)
    @JsonField(name = "auction_id")
    public long auctionId;

    /**
     * Comment text
     */
    @StorIOSQLiteColumn(name = COL_TEXT)
    @JsonField(name = "text")
    public String text;

    /**
     * Parent (thread) comment id
     */
    @StorIOSQLiteColumn(name = COL_PARENT_ID)
    @JsonField(name = "parent_id")
    public long parentId;

    /**
     * Comment timestamp
     */
    @StorIOSQLiteColumn(name = COL_TIMESTAMP)
    @JsonField(name = "date")
    public long timestamp;


    /**
     * Comment author id
     */
    @StorIOSQLiteColumn(name = COL_AUTHOR_ID)
    @JsonField(name = "author_id")
    public long authorId;


    /**
     * Comment author name
     */
    @StorIOSQLiteColumn(name = COL_AUTHOR_NAME)
    @JsonField(name = "author_name")
    public String authorName;


    /**
     * Comment author url
     */
    @StorIOSQLiteColumn(name = COL_AUTHOR_URL)
    @JsonField(name = "author_url")
    public String authorUrl;


    /**
     * Comment author avatar url
     */
    @StorIOSQLiteColumn(name = COL_AUTHOR_AVATAR_URL)
    @JsonField(name = "author_avatar")
    public String authorAvatar;

    /**
     * Comment author is online
     */
    @StorIOSQLiteColumn(name = COL_AUTHOR_ONLINE)
    @JsonField(name = "author_online")
    public boolean isAuthorOnline;

    /**
     * Has a JSON key but no column, so a comment read back from the database has winner false.
     */
    @JsonField(name = "winner")
    public boolean winner = false;

    /**
     * is comment a bid?
     */
    @StorIOSQLiteColumn(name = COL_IS_BID)
    @JsonField(name = "is_bid")
    public boolean isBid = false;

    /**
     * Local send state, one of the COMMENT_STATUS_ values; it is stored in the table but never
     * sent in JSON.
     */
    @StorIOSQLiteColumn(name = COL_STATUS)
    public int status = COMMENT_STATUS_SENT;


    /**
     * Used by the JSON mapper, the cursor resolver and createLocalSendingComment, which build an
     * empty instance and then fill its fields.
     */
    public AuctionComment() {
    }

    /**
     * Leaves auctionId, authorId, isAuthorOnline, isBid and winner at their defaults, and status
     * at COMMENT_STATUS_SENT.
     */
    public AuctionComment(long id, String text, long parentId,
                          long timestamp, String authorName, String authorUrl, String authorAvatar) {
        this.id = id;
        this.text = text;
        this.parentId = parentId;
        this.timestamp = timestamp;
        this.authorName = authorName;
        this.authorUrl = authorUrl;
        this.authorAvatar = authorAvatar;

    }

    @Override
    public String toString() {
        return "AuctionComment{" +
                "id=" + id +
                ", auctionId=" + auctionId +
                ", text='" + text + '\'' +
                ", parentId=" + parentId +
                ", timestamp=" + timestamp +
                ", authorId=" + authorId +
                ", authorName='" + authorName + '\'' +
                ", authorUrl='" + authorUrl + '\'' +
                ", authorAvatar='" + authorAvatar + '\'' +
                ", isAuthorOnline=" + isAuthorOnline +
                ", winner=" + winner +
                ", isBid=" + isBid +
                ", status=" + status +
                '}';
    }

    /**
     * Builds the placeholder shown while a new comment is being posted. An id of -1 marks it as
     * having no server id yet, the author fields come from the current user via Application, and
     * status is COMMENT_STATUS_SENDIING.
     */
    public static AuctionComment createLocalSendingComment(String text, boolean isBid, long auctionId, long parentCommentId) {
        AuctionComment newComment = new AuctionComment();
        newComment.id = -1;
        newComment.auctionId = auctionId;
        newComment.parentId = parentCommentId;

        newComment.authorAvatar = Application.getUserAvatar();
        newComment.isAuthorOnline = true;
        newComment.authorName = Application.getUserName();
        newComment.authorUrl = null;

        newComment.text = text;
        newComment.isBid = isBid;
        // Stores the timestamp in whole seconds, so 3500 ms becomes 3.
        newComment.timestamp = System.currentTimeMillis()/1000;
        newComment.status = COMMENT_STATUS_SENDIING;

        return newComment;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method without the other shifts every later read.
     */
    protected AuctionComment(Parcel in) {
        id = in.readLong();
        auctionId = in.readLong();
        text = in.readString();
        parentId = in.readLong();
        timestamp = in.readLong();
        authorId = in.readLong();
        authorName = in.readString();
        authorUrl = in.readString();
        authorAvatar = in.readString();
        // Booleans travel as one byte each, and any nonzero byte means true.
        isAuthorOnline = in.readByte() != 0;
        winner = in.readByte() != 0;
        isBid = in.readByte() != 0;
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(auctionId);
        dest.writeString(text);
        dest.writeLong(parentId);
        dest.writeLong(timestamp);
        dest.writeLong(authorId);
        dest.writeString(authorName);
        dest.writeString(authorUrl);
        dest.writeString(authorAvatar);
        dest.writeByte((byte) (isAuthorOnline ? 1 : 0));
        dest.writeByte((byte) (winner ? 1 : 0));
        dest.writeByte((byte) (isBid ? 1 : 0));
        dest.writeInt(status);
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and arrays on the receiving
     * side.
     */
    public static final Parcelable.Creator<AuctionComment> CREATOR = new Parcelable.Creator<AuctionComment>() {
        @Override
        public AuctionComment createFromParcel(Parcel in) {
            return new AuctionComment(in);
        }

        @Override
        public AuctionComment[] newArray(int size) {
            return new AuctionComment[size];
        }
    };

}
