package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A default playlist cover: its file name and image URL.
 * Only fileName and url travel through a Parcel. Both are strings, so reading them in the wrong
 * order swaps them silently instead of failing.
 */
public class Artist implements Parcelable {

    private String fileName;
    private String url;

    protected Artist(Parcel in) {
        fileName = in.readString();
        url = in.readString();
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public Artist(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(url);
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
