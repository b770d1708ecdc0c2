/*
 * Opinion holds one opinion entry and serves as three things at once: a LoganSquare JSON model, a
 * StorIO SQLite row and a Parcelable. Image URLs are kept in two forms. One is the LotImage list;
 * the other is the comma-joined imageUrls string stored in the images column. setImages fills both
 * from a URL list, and getImages rebuilds the list from the string when only the column was
 * loaded. filter and ownerId exist only in the database, not in JSON. canDelete compares the
 * author and owner with the current user id and checks the OpinionsData filter codes.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.brirolor.auction.Application;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteColumn;
import com.pushtorefresh.storio.sqlite.annotations.StorIOSQLiteType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@StorIOSQLiteType(table = Opinion.TABLE_NAME)
@JsonObject
public class Opinion implements Parcelable {

    //<editor-fold desc="DB columns">
    public static final String TABLE_NAME = "opinion";
    public static final String COL_ID = "_id";
    public static final String COL_DATE = "date";
    public static final String COL_THREAD_ID = "thread_id";
    public static final String COL_IMAGES = "images";
    public static final String COL_TEXT = "text";
    public static final String COL_NEGATIVE = "negative";
    /**
     * Holds one of the OpinionsData FILTER_* codes. It has no JSON key, so the value is set
     * outside the JSON mapper.
     */
    public static final String COL_FILTER = "filter";
    public static final String COL_MESSAGE_ID = "message_id";
    public static final String COL_USER_ONWER_OPIN_ID = "owner_user_id";
    public static final String COL_AUTHOR_ID = "user_id";
    public static final String COL_AUTHOR_NAME = "user_name";
    public static final String COL_AUTHOR_AVATAR_URL = "user_avatar";
    public static final String COL_AUTHOR_URL = "user_url";
    public static final String COL_AUTHOR_ONLINE = "user_online";
    //</editor-fold>

    @StorIOSQLiteColumn(name = COL_IMAGES)
    String imageUrls = null;

    /**
     * Under the JSON key "images", the generated mapper does not touch this field. It passes the
     * parsed list to setTmpUrls instead.
     */
    @JsonField(name = COL_IMAGES)
    List<String> tmpUrls;

    /**
     * Starts null. setImages builds it, or getImages rebuilds it from imageUrls after a database
     * load.
     */
    private List<LotImage> images;


    /**
     * setImages copies the current id into each LotImage, so images built before id is assigned
     * carry the earlier value, which is 0 by default.
     */
    @StorIOSQLiteColumn(key = true, name = COL_ID)
    @JsonField(name = "id")
    public long id;

    @StorIOSQLiteColumn(name = COL_TEXT)
    @JsonField(name = COL_TEXT)
    public String text;

    @StorIOSQLiteColumn(name = COL_FILTER)
    public int filter;

    @StorIOSQLiteColumn(name = COL_MESSAGE_ID)
    @JsonField(name = COL_MESSAGE_ID)
    public long messageId;

    @StorIOSQLiteColumn(name = COL_DATE)
    @JsonField(name = COL_DATE)
    public long date;

    // 0 - positive, 1 - negative
    @StorIOSQLiteColumn(name = COL_NEGATIVE)
    @JsonField(name = COL_NEGATIVE)
    public boolean isNegative = false;

    // -1 when the opinion does not belong to a thread
    @StorIOSQLiteColumn(name = COL_THREAD_ID)
    @JsonField(name = COL_THREAD_ID)
    public long thread_id = -1L;

    @StorIOSQLiteColumn(name = COL_AUTHOR_NAME)
    @JsonField(name = COL_AUTHOR_NAME)
    public String authorName;

    @StorIOSQLiteColumn(name = COL_AUTHOR_ID)
    @JsonField(name = COL_AUTHOR_ID)
    public long authorId;

    @StorIOSQLiteColumn(name = COL_AUTHOR_ONLINE)
    @JsonField(name = COL_AUTHOR_ONLINE)
    public boolean isUserOnline;

    @StorIOSQLiteColumn(name = COL_AUTHOR_AVATAR_URL)
    @JsonField(name = COL_AUTHOR_AVATAR_URL)
    public String authorAvatar;

    @StorIOSQLiteColumn(name = COL_AUTHOR_URL)
    @JsonField(name = COL_AUTHOR_URL)
    public String authorUrl;

    @StorIOSQLiteColumn(name = COL_USER_ONWER_OPIN_ID)
    public long ownerId;

    /**
     * The JSON mapper and the get resolver both create instances through this constructor and then
     * set fields directly.
     */
    public Opinion() {
    }

    public List<String> getTmpUrls() {throw new IllegalAccessError();}

    /**
     * The JSON mapper calls this for the "images" key. The work is done in setImages.
     */
    public void setTmpUrls(List<String> urls) {
        setImages(urls);
    }

    /**
     * Example: ["a", "b"] gives two LotImages and imageUrls "a,b". An empty list gives an empty
     * images list and a null imageUrls. A null argument changes nothing.
     */
    public void setImages(List<String> imgUrls) {
        if (imgUrls != null) {
            images = new ArrayList<>(imgUrls.size());

            // for sqlite
            StringBuilder imageUrlsBuilder = new StringBuilder();
            for (String url: imgUrls) {
                images.add(new LotImage(url, id));
                imageUrlsBuilder.append(url).append(",");
            }
            // An empty builder means the list was empty, so the column is stored as null rather
            // than an empty string. Otherwise the trailing comma is cut off.
            imageUrls = imageUrlsBuilder.length() > 0
                    ? imageUrlsBuilder.substring(0, imageUrlsBuilder.length() - 1)
                    : null;
        }
    }

    /**
     * Returns the cached list if there is one. If not, it splits the stored column on commas and
     * caches the result through setImages. With neither available, it returns an empty list.
     */
    public List<LotImage> getImages() {
        List<LotImage> imagesList;
        if (images != null) {
            imagesList = images;
        }
        else if (imageUrls != null) {
            // split sql to urls
            setImages(Arrays.asList(imageUrls.split(",")));
            imagesList = images;
        }
        else {
            // This empty list is not stored, so each call returns a new one, and items added to it
            // are lost.
            imagesList = new ArrayList<>();
        }
        return imagesList;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any change must be made in
     * both places.
     */
    protected Opinion(Parcel in) {
        imageUrls = in.readString();
        images = in.createTypedArrayList(LotImage.CREATOR);
        id = in.readLong();
        text = in.readString();
        filter = in.readInt();
        messageId = in.readLong();
        date = in.readLong();
        // Booleans travel as a single byte: 1 for true and 0 for false.
        isNegative = in.readByte() != 0;
        thread_id = in.readLong();
        authorName = in.readString();
        authorId = in.readLong();
        isUserOnline = in.readByte() != 0;
        authorAvatar = in.readString();
        authorUrl = in.readString();
        ownerId = in.readLong();
    }

    //<editor-fold desc="Parcelable implementation">
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrls);
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(images);
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeInt(filter);
        dest.writeLong(messageId);
        dest.writeLong(date);
        dest.writeByte((byte) (isNegative ? 1 : 0));
        dest.writeLong(thread_id);
        dest.writeString(authorName);
        dest.writeLong(authorId);
        dest.writeByte((byte) (isUserOnline ? 1 : 0));
        dest.writeString(authorAvatar);
        dest.writeString(authorUrl);
        dest.writeLong(ownerId);
    }

    /**
     * Android needs this static CREATOR to rebuild an Opinion from a Parcel.
     */
    public static final Parcelable.Creator<Opinion> CREATOR = new Parcelable.Creator<Opinion>() {
        @Override
        public Opinion createFromParcel(Parcel in) {
            return new Opinion(in);
        }

        @Override
        public Opinion[] newArray(int size) {
            return new Opinion[size];
        }
    };
    //</editor-fold>

    public boolean canDelete() {
        // There are three ways to return true. The first is when the current user is the author.
        // The second is when the current user is the owner and filter is FILTER_ALL_OUT (10). The
        // third is when filter is 11 or 12, whatever the ids are. Example: with filter 10, ownerId
        // equal to the user and a different authorId, the result is true; with filter 0, only an
        // authorId match gives true.
        return authorId == Application.getUserId_2()
                || (ownerId == Application.getUserId_2()
                && filter == OpinionsData.FILTER_ALL_OUT)
                || filter == OpinionsData.FILTER_NEGATIVE_OUT
                || filter == OpinionsData.FILTER_POSITIVE_OUT;
    }

    @Override
    public String toString() {
        return "Opinion{" +
                "imageUrls='" + imageUrls + '\'' +
                ", images=" + images +
                ", id=" + id +
                ", text='" + text + '\'' +
                ", filter=" + filter +
                ", messageId=" + messageId +
                ", date=" + date +
                ", isNegative=" + isNegative +
                ", thread_id=" + thread_id +
                ", authorName='" + authorName + '\'' +
                ", authorId=" + authorId +
                ", isUserOnline=" + isUserOnline +
                ", authorAvatar='" + authorAvatar + '\'' +
                ", authorUrl='" + authorUrl + '\'' +
                '}';
    }
}
