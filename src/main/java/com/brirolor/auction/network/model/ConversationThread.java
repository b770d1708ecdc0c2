/*
 * Represents one conversation thread in three forms: it is filled from JSON by LoganSquare, stored
 * as a row in the "conversation" SQLite table through the StorIO resolvers, and passed between
 * Android components as a Parcelable. After JSON parsing, the avatar URL is given an https scheme.
 * The write order in writeToParcel must mirror the read order in the Parcel constructor.
 * isMessagingForbidden comes only from JSON: it has no column and is not parcelled.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;
import com.brirolor.auction.util.EqualsUtil;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

@StorIOSQLiteType(table = ConversationThread.TABLE_NAME)
@JsonObject
public class ConversationThread implements Parcelable {

    /**
     * The JSON parser and the get resolver build instances through this constructor, then assign
     * the public fields directly.
     */
    public ConversationThread() {
    }

    @OnJsonParseComplete
    public void onParceComplete() {
        if (userAvatarUrl != null && !userAvatarUrl.startsWith("http")) {
            userAvatarUrl = "https://" + userAvatarUrl;
        }
    }

    /**
     * Leaves userId at 0 and isMessagingForbidden at false.
     */
    public ConversationThread(long id, boolean isRead, long lastMessageTimestamp, String lastMessageText, String userName, boolean userOnline, String userAvatarUrl) {
        this.id = id;
        this.isRead = isRead;
        this.lastMessageTimestamp = lastMessageTimestamp;
        this.lastMessageText = lastMessageText;
        this.userName = userName;
        this.userOnline = userOnline;
        this.userAvatarUrl = userAvatarUrl;
    }

    /**
     * The delete, get and put resolvers all use this table name.
     */
    public static final String TABLE_NAME = "conversation";

    /**
     * The key column: update and delete queries match a row by this column bound to id.
     */
    public static final String COL_ID = "_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_MESSAGE_FORBIDDEN = "message_forbidden";
    public static final String COL_IS_READ = "is_read";
    public static final String COL_LAST_MESSAGE_DATE = "last_message_date";
    public static final String COL_LAST_MESSAGE_TEXT = "last_message_text";
    public static final String COL_USER_NAME = "user_name";
    public static final String COL_USER_ONLINE = "user_online";
    public static final String COL_USER_AVATAR_URL = "user_avatar_url";
    public static final String COL_NOT_READ_USER = "not_read_user";

    /**
     * Marked as the key, so a put of an existing id updates that row instead of adding another.
     */
    @JsonField(name = "id")
    @StorIOSQLiteColumn(name = COL_ID, key = true)
    public long id;

    @JsonField(name = "user_id")
    @StorIOSQLiteColumn(name = COL_USER_ID)
    public long userId;

    /**
     * Has no column annotation, so it is neither saved to nor loaded from the table.
     */
    @JsonField(name = "message_forbidden")
    public boolean isMessagingForbidden;

    @JsonField(name = "is_read")
    @StorIOSQLiteColumn(name = COL_IS_READ)
    public boolean isRead;

    @JsonField(name = "last_message_date")
    @StorIOSQLiteColumn(name = COL_LAST_MESSAGE_DATE)
    public long lastMessageTimestamp;

    @JsonField(name = "last_message_text")
    @StorIOSQLiteColumn(name = COL_LAST_MESSAGE_TEXT)
    public String lastMessageText;

    @JsonField(name = "user_name")
    @StorIOSQLiteColumn(name = COL_USER_NAME)
    public String userName;

    @JsonField(name = "user_online")
    @StorIOSQLiteColumn(name = COL_USER_ONLINE)
    public boolean userOnline;

    /**
     * Set in its final https form by onParceComplete after JSON parsing.
     */
    @JsonField(name = "user_avatar_url")
    @StorIOSQLiteColumn(name = COL_USER_AVATAR_URL)
    public String userAvatarUrl;

    @Override
    public String toString() {
        return "ConversationThread{" +
                "id=" + id +
                ", userId=" + userId +
                ", isRead=" + isRead +
                ", lastMessageTimestamp=" + lastMessageTimestamp +
                ", lastMessageText='" + lastMessageText + '\'' +
                ", userName='" + userName + '\'' +
                ", userOnline=" + userOnline +
                ", userAvatarUrl='" + userAvatarUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as one byte, 1 or 0. The field order here is the contract the Parcel
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastMessageTimestamp);
        dest.writeString(this.lastMessageText);
        dest.writeString(this.userName);
        dest.writeByte(this.userOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.userAvatarUrl);
    }

    /**
     * Must read in exactly the write order. Swapping two reads would shift every later value into
     * the wrong field.
     */
    protected ConversationThread(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.isRead = in.readByte() != 0;
        this.lastMessageTimestamp = in.readLong();
        this.lastMessageText = in.readString();
        this.userName = in.readString();
        this.userOnline = in.readByte() != 0;
        this.userAvatarUrl = in.readString();
    }

    public static final Creator<ConversationThread> CREATOR = new Creator<ConversationThread>() {
        @Override
        public ConversationThread createFromParcel(Parcel source) {
            return new ConversationThread(source);
        }

        @Override
        public ConversationThread[] newArray(int size) {
            return new ConversationThread[size];
        }
    };

    /**
     * Compares only id, userId, isRead, timestamp and avatar URL. Two threads that differ only in
     * name, text or online state are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ConversationThread) {
            ConversationThread other = (ConversationThread) o;
            return EqualsUtil.areEqual(id, other.id) &&
                    EqualsUtil.areEqual(userId, other.userId) &&
                    EqualsUtil.areEqual(isRead, other.isRead) &&
                    EqualsUtil.areEqual(lastMessageTimestamp, other.lastMessageTimestamp) &&
                    EqualsUtil.areEqual(userAvatarUrl, other.userAvatarUrl);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds each long to an int by XORing its high and low halves. For example, id = 1L<<32
        // gives 0x100000001, which casts to 1. Only the fields used by equals feed the hash.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (isRead ? 1 : 0);
        result = 31 * result + (int) (lastMessageTimestamp ^ (lastMessageTimestamp >>> 32));
        result = 31 * result + (userAvatarUrl != null ? userAvatarUrl.hashCode() : 0);
        return result;
    }
}
