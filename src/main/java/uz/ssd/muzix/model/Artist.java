package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only name and photoUrl travel through a Parcel. Both are strings, so reading them in the wrong
 * order swaps them silently instead of failing.
 */
public class Artist implements Parcelable {

    private String name;
    private String photoUrl;

    protected Artist(Parcel in) {
        name = in.readString();
        photoUrl = in.readString();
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

    public Artist(String name, String photoUrl) {
        this.name = name;
        this.photoUrl = photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photoUrl);
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
