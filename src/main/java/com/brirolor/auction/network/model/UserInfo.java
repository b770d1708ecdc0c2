/*
 * Holds a user's public profile as the JSON responses give it: id, name, avatar URLs, online
 * status and opinion counts. The fields are filled through LoganSquare, and the object passes
 * between Android components as a Parcelable. Only userId, userName, userImageUrl and isUserOnline
 * go into the Parcel, so an unparceled copy has userImageBigUrl null and both opinion counts at
 * -1.
 */
package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class UserInfo extends BasicData implements Parcelable {

    @JsonField(name = "id")
    public long userId;

    @JsonField(name = "name")
    public String userName;

    @JsonField(name = "avatar")
    public String userImageUrl;

    @JsonField(name = "avatar_original")
    public String userImageBigUrl;

    @JsonField(name = "online")
    public boolean isUserOnline;

    /**
     * -1 remains when the JSON has no such key, and unparceled copies also keep it.
     */
    @JsonField(name = "opinion_count_positive")
    public int opinionPositive = -1;

    @JsonField(name = "opinion_count_negative")
    public int opinionNegative = -1;

    public UserInfo() {
    }

    /**
     * Leaves userImageBigUrl null and both opinion counts at -1.
     */
    public UserInfo(long userId, String userName, String userImageUrl, boolean isUserOnline) {
        this.userId = userId;
        this.userName = userName;
        this.userImageUrl = userImageUrl;
        this.isUserOnline = isUserOnline;
    }

    /**
     * isUserOnline is read back from one byte, where any non-zero value means true, matching the 1
     * or 0 that writeToParcel writes.
     */
    protected UserInfo(Parcel in) {
        userId = in.readLong();
        userName = in.readString();
        userImageUrl = in.readString();
        isUserOnline = in.readByte() != 0;
    }

    /**
     * Builds the profile address from userName, not userId; a null name puts the text "null" into
     * the path.
     */
    public String getUserProfileUrl() {
        return "https://auction.example/users/" + userName + "/";
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userImageUrl='" + userImageUrl + '\'' +
                ", userImageBigUrl='" + userImageBigUrl + '\'' +
                ", isUserOnline=" + isUserOnline +
                ", opinionPositive=" + opinionPositive +
                ", opinionNegative=" + opinionNegative +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: id, name, avatar, then the online
        // byte.
        dest.writeLong(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userImageUrl);
        dest.writeByte(this.isUserOnline ? (byte) 1 : (byte) 0);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
