package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist of the search results: id, name and photo URL.
 * The Parcel constructor must read id, name and photoUrl in the same order
 * writeToParcel writes them. A mismatch shifts or misreads every later field.
 */
public class Genre implements Parcelable {
    protected Genre(Parcel in) {
        id = in.readInt();
        name = in.readString();
        photoUrl = in.readString();
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    public int getId() {
        return id;
    }

    private int id;


    public String getName() {
        return name;
    }

    private String name;


    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    private String photoUrl;

    public Genre(int id, String name, String photoUrl) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(photoUrl);
    }
}
