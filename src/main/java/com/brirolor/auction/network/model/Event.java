/*
 * Holds an auction notification record that moves along three paths. LoganSquare fills it from
 * JSON through the JsonField annotations, StorIO stores it in the "event" table through the column
 * annotations, and Parcelable passes it between Android components. Most fields carry both a JSON
 * key and a column name. headerDate and headerPos have neither and travel only through the Parcel.
 * tmpisread exists only for JSON and is folded into the stored boolean isRead. Equality and
 * grouping each compare a chosen subset of fields.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

@JsonObject
@StorIOSQLiteType(table = Event.TABLE_NAME)
public class Event implements Parcelable {

    /**
     * The generated resolvers write the literal "event" rather than this constant, so the two must
     * stay equal.
     */
    public static final String TABLE_NAME = "event";

    /**
     * Starting value for id, thread_id and recepientId. isSellEvent compares thread_id against it
     * to tell whether the event has a thread.
     */
    public static final int NO_ID_VAL = -1;

    /**
     * These column names match the JSON keys one for one, except "_id", whose JSON key is "id".
     */
    public static final String COL_ID = "_id";
    public static final String COL_ISREAD = "is_read";
    public static final String COL_CLASSTYPE = "class";
    public static final String COL_TEXT = "text";
    public static final String COL_URL = "url";
    public static final String COL_OBJECTID = "object_id";
    public static final String COL_OBJECTNAME = "object_name";
    public static final String COL_ACTIONTYPE = "action";
    public static final String COL_TIMESTAMP = "date";
    public static final String COL_MESSAGE_ID = "message_id";
    public static final String COL_THREAD_ID = "thread_id";
    public static final String COL_RECEPIENT_ID = "recipient_id";
    public static final String COL_USED_TITLE = "used_title";
    public static final String ACTION_LOT_WINNER = "lotWinner";
    public static final String ACTION_LOT_ACTIVATED = "activate";
    public static final String ACTION_NEW_ORDER = "newOrder";
    public static final String ACTION_UPDATE_ORDER = "updateOrder";

    public static final String ACTION_INCOMING_PAYMENT = "paymentFromUser";
    public static final String ACTION_DEPOSITED = "paymentClub";
    public static final String ACTION_PAYMENT = "payment";
    public static final String ACTION_REFUND = "paymentReturn";

    public static final String ACTION_WARNING_ONE = "warningOneClub";
    public static final String ACTION_WARNING_TWO = "warningTwoClub";
    public static final String ACTION_WARNING_THREE = "warningThreeClub";
    public static final String ACTION_WARNING_FOUR = "warningFourClub";

    public static final String ACTION_ADD_COMMENT = "addComment";
    public static final String ACTION_NEW_BID = "newBid";
    public static final String ACTION_PAYMENT_CLUB = "paymentClub";
    public static final String ACTION_NEW_OPINION = "addOpinion";


    /**
     * Rebuilds an Event through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @StorIOSQLiteColumn(name = COL_ID, key = true)
    @JsonField(name = "id")
    public long id = NO_ID_VAL;

    /**
     * headerDate and headerPos are carried only by the Parcel, equals and toString. Neither JSON
     * nor the database holds them, so a save and reload leaves them null and 0.
     */
    public String headerDate;

    public long headerPos;

    @StorIOSQLiteColumn(name = COL_THREAD_ID)
    @JsonField(name = "thread_id")
    public long thread_id = NO_ID_VAL;

    @StorIOSQLiteColumn(name = COL_RECEPIENT_ID)
    @JsonField(name = "recipient_id")
    public long recepientId = NO_ID_VAL;

    /**
     * JSON-only: the mapper routes is_read through setTmpisread, which stores the result in isRead
     * rather than here.
     */
    @JsonField(name = "is_read")
    private Integer tmpisread;

    /**
     * Persisted as is_read. It is set from JSON through setIsRead and from the database through a
     * 1/0 integer.
     */
    @StorIOSQLiteColumn(name = COL_ISREAD)
    public boolean isRead;

    @StorIOSQLiteColumn(name = COL_CLASSTYPE)
    @JsonField(name = "class")
    public String classType;

    @StorIOSQLiteColumn(name = COL_TEXT)
    @JsonField(name = "text")
    public String text;

    @StorIOSQLiteColumn(name = COL_URL)
    @JsonField(name = "url")
    public String url;

    @StorIOSQLiteColumn(name = COL_OBJECTID)
    @JsonField(name = "object_id")
    public long objectId;

    @StorIOSQLiteColumn(name = COL_OBJECTNAME)
    @JsonField(name = "object_name")
    public String objectName;

    @StorIOSQLiteColumn(name = COL_ACTIONTYPE)
    @JsonField(name = "action")
    public String actionType;

    @StorIOSQLiteColumn(name = COL_TIMESTAMP)
    @JsonField(name = "date")
    public long timestamp;

    @StorIOSQLiteColumn(name = COL_MESSAGE_ID)
    @JsonField(name = "message_id")
    public long messageId;

    @StorIOSQLiteColumn(name = COL_USED_TITLE)
    @JsonField(name = "used_title")
    public String used_title;

    public Event() {

    }

    /**
     * The read order here mirrors writeToParcel exactly. Reordering one side without the other
     * shifts every later value into the wrong field.
     */
    protected Event(Parcel in) {
        this.id = in.readLong();
        this.isRead = in.readByte() != 0;
        this.classType = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.objectId = in.readLong();
        this.objectName = in.readString();
        this.actionType = in.readString();
        this.timestamp = in.readLong();
        this.messageId = in.readLong();
        this.thread_id = in.readLong();
        this.used_title = in.readString();
        this.headerDate = in.readString();
        this.headerPos = in.readLong();
    }

    public void setIsRead(Integer isRead) {
        // The null check comes first so the unboxing is guarded. 1 gives true, while 0, 2 and null
        // all give false.
        this.isRead = isRead != null && isRead == 1;
    }

    public boolean isSellEvent() {
        // True when thread_id differs from -1 and classType is exactly "used". classType must be
        // non-null here, since equals is called on it.
        return this.thread_id != NO_ID_VAL && classType.equals("used");
    }

    public boolean isSameGroup (Event ev) {
        // Two events share a group when they are the same instance, or when they share class and
        // object id. Because && binds tighter than ||, ev != null guards the field comparisons,
        // but this.classType must be non-null. Example: two "used" events with objectId 7 group
        // together even if their ids differ.
        return this == ev
                || ev != null
                && classType.equals(ev.classType)
                && objectId == ev.objectId;
    }

    @Override
    public boolean equals(Object event) {
        if (this == event) return true;
        if (event == null || getClass() != event.getClass()) return false;

        Event event1 = (Event) event;

        // messageId, thread_id, recepientId and used_title are left out, so events that differ
        // only in those fields are equal.
        return id == event1.id
                && isRead == event1.isRead
                && objectId == event1.objectId
                && timestamp == event1.timestamp
                && headerPos == event1.headerPos
                && !(classType != null ? !classType.equals(event1.classType) : event1.classType != null)
                && !(text != null ? !text.equals(event1.text) : event1.text != null)
                && !(url != null ? !url.equals(event1.url) : event1.url != null)
                && !(objectName != null ? !objectName.equals(event1.objectName) : event1.objectName != null)
                && !(actionType != null ? !actionType.equals(event1.actionType) : event1.actionType != null)
                && !(headerDate != null ? !headerDate.equals(event1.headerDate) : event1.headerDate != null);

    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal events always get equal hashes.
        // Each long is folded to an int by xoring its high and low 32 bits.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (isRead ? 1 : 0);
        result = 31 * result + (classType != null ? classType.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (int) (objectId ^ (objectId >>> 32));
        result = 31 * result + (objectName != null ? objectName.hashCode() : 0);
        result = 31 * result + (actionType != null ? actionType.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", isRead=" + isRead +
                ", classType='" + classType + '\'' +
                ", text='" + text + '\'' +
                ", url='" + url + '\'' +
                ", objectId=" + objectId +
                ", objectName='" + objectName + '\'' +
                ", actionType='" + actionType + '\'' +
                ", timestamp=" + timestamp +
                ", messageId=" + messageId +
                ", thread_id=" + thread_id +
                ", used_title='" + used_title + '\'' +
                ", headerDate='" + headerDate + '\'' +
                ", headerPos=" + headerPos +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. isRead goes as a single byte, 1 or 0.
        dest.writeLong(this.id);
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeString(this.classType);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeLong(this.objectId);
        dest.writeString(this.objectName);
        dest.writeString(this.actionType);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.messageId);
        dest.writeLong(this.thread_id);
        dest.writeString(this.used_title);
        dest.writeString(this.headerDate);
        dest.writeLong(this.headerPos);
    }

    Integer getTmpisread() {
        throw new IllegalArgumentException();
    }

    /**
     * Funnels the JSON is_read value into isRead through setIsRead's null-safe conversion.
     */
    void setTmpisread(Integer tmpisread) {
        this.setIsRead(tmpisread);
    }


}
