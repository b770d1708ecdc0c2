package com.brirolor.auction.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.File;

/**
 * A lot photo: url and thumbUrl come relative to the host, name is the server file name sent back
 * in the images list. localFile is the picked file while it is uploaded.
 */
@JsonObject
public class PhotoAddedInfo implements Parcelable {

    public static final Creator<PhotoAddedInfo> CREATOR = new Creator<PhotoAddedInfo>() {
        @Override
        public PhotoAddedInfo createFromParcel(Parcel source) {
            return new PhotoAddedInfo(source);
        }

        @Override
        public PhotoAddedInfo[] newArray(int size) {
            return new PhotoAddedInfo[size];
        }
    };

    @JsonField(name = "url")
    public String url;

    @JsonField(name = "thumb_url")
    public String thumbUrl;

    @JsonField(name = "name")
    public String name;

    public File localFile;

    public PhotoAddedInfo() {
    }

    public PhotoAddedInfo(String url, String thumbUrl, String name) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.name = name;
    }

    protected PhotoAddedInfo(Parcel in) {
        this.url = in.readString();
        this.thumbUrl = in.readString();
        this.name = in.readString();
        String path = in.readString();
        this.localFile = path == null ? null : new File(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.name);
        dest.writeString(this.localFile == null ? null : this.localFile.getAbsolutePath());
    }

    @Override
    public String toString() {
        return "PhotoAddedInfo{" +
                "url='" + url + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", name='" + name + '\'' +
                ", localFile=" + localFile +
                '}';
    }
}
