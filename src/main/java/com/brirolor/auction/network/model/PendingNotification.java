/*
 * Represents one notification waiting to be shown. It is stored as a row of the
 * pending_notification SQLite table through StorIO, read from JSON via LoganSquare, and passed
 * between Android components as a Parcelable. It can also be built from an Event or a Message. The
 * COL_ constants name the columns that the annotations and the resolvers share.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

@StorIOSQLiteType(table = PendingNotification.TABLE_NAME)
@JsonObject
public class PendingNotification implements Parcelable {

    /**
     * Marks the absence of a lot; lotId starts at this value and keeps it unless the Event
     * constructor sets a positive object id.
     */
    public static final int NO_ID_VAL = -1;
    /**
     * userId given to every notification built from an Event, which sets them apart from ones
     * built from a Message.
     */
    public static final int EVENT_USER_ID = -100;
    public static final String TABLE_NAME = "pending_notification";
    public static final String COL_ID = "_id";
    public static final String COL_THREAD_ID = "thread_id";
    public static final String COL_LOT_ID = "lot_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_TEXT = "text";
    public static final String COL_DATE = "date";
    public static final String COL_AUTHOR_NAME = "author_name";

    /**
     * Primary key; the delete and update queries match rows on this column.
     */
    @StorIOSQLiteColumn(key = true, name = COL_ID)
    @JsonField(name = "id")
    public long id;

    @StorIOSQLiteColumn(name = COL_THREAD_ID)
    @JsonField(name = "thread_id")
    public long threadId;

    /**
     * Stored and parceled, but carries no JSON mapping.
     */
    @StorIOSQLiteColumn(name = COL_LOT_ID)
    public long lotId = NO_ID_VAL;

    @StorIOSQLiteColumn(name = COL_USER_ID)
    @JsonField(name = "user_id")
    public long userId;

    @StorIOSQLiteColumn(name = COL_TEXT)
    @JsonField(name = "text")
    public String text;

    @StorIOSQLiteColumn(name = COL_DATE)
    @JsonField(name = "date")
    public long date;

    @StorIOSQLiteColumn(name = COL_AUTHOR_NAME)
    @JsonField(name = "author_name")
    public String authorName;

    public PendingNotification() {
    }

    /**
     * Reads in writeToParcel's order: id, threadId, lotId, userId, text, date, authorName.
     */
    protected PendingNotification(Parcel in) {
        id = in.readLong();
        threadId = in.readLong();
        lotId = in.readLong();
        userId = in.readLong();
        text = in.readString();
        date = in.readLong();
        authorName = in.readString();
    }

    /**
     * threadId and authorName keep their defaults here, 0 and null.
     */
    public PendingNotification(Event event) {
        id = event.id;
        userId = EVENT_USER_ID;
        text = event.text;
        date = event.timestamp;
        // Only addComment and newBid events with a positive objectId set lotId. For example,
        // objectId 57 with actionType newBid gives lotId 57, while objectId 0 or any other action
        // leaves NO_ID_VAL.
        if (event.objectId > 0
                && ("addComment".equals(event.actionType) || "newBid".equals(event.actionType))) {
            this.lotId = event.objectId;
        }
    }

    /**
     * lotId keeps NO_ID_VAL for notifications built from a message.
     */
    public PendingNotification(Message msg) {
        id = msg.id;
        threadId = msg.threadId;
        userId = msg.userId;
        text = msg.text;
        date = msg.date;
        authorName = msg.authorName;
    }

    @Override
    public String toString() {
        return "PendingNotification{" +
                "id=" + id +
                ", threadId=" + threadId +
                ", lotId=" + lotId +
                ", userId=" + userId +
                ", text='" + text + '\'' +
                ", date=" + date +
                ", authorName='" + authorName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order; changing one without the other shifts every
        // later field.
        dest.writeLong(this.id);
        dest.writeLong(this.threadId);
        dest.writeLong(this.lotId);
        dest.writeLong(this.userId);
        dest.writeString(this.text);
        dest.writeLong(this.date);
        dest.writeString(this.authorName);
    }

    public static final Creator<PendingNotification> CREATOR = new Creator<PendingNotification>() {
        @Override
        public PendingNotification createFromParcel(Parcel source) {
            return new PendingNotification(source);
        }

        @Override
        public PendingNotification[] newArray(int size) {
            return new PendingNotification[size];
        }
    };
}
