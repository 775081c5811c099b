package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A talent (a user who publishes music). Talent(int id) alone makes the "Все" tile, id -1.
 * genres is the server's comma-separated genre names.
 */
public class Talent implements Parcelable {
    private int id;
    private String name;
    private String about;
    private String photoUrl;
    private int liked;
    private String genres;
    private int songsCount;
    private int likeCount;

    public Talent(int id) {
        this.id = id;
    }

    public Talent(int id, String name, String about, String photoUrl, int liked, String genres, int songsCount, int likeCount) {
        this.id = id;
        this.name = name;
        this.about = about;
        this.photoUrl = photoUrl;
        this.liked = liked;
        this.genres = genres;
        this.songsCount = songsCount;
        this.likeCount = likeCount;
    }

    protected Talent(Parcel in) {
        id = in.readInt();
        name = in.readString();
        about = in.readString();
        photoUrl = in.readString();
        liked = in.readInt();
        genres = in.readString();
        songsCount = in.readInt();
        likeCount = in.readInt();
    }

    public static final Creator<Talent> CREATOR = new Creator<Talent>() {
        @Override
        public Talent createFromParcel(Parcel in) {
            return new Talent(in);
        }

        @Override
        public Talent[] newArray(int size) {
            return new Talent[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isLiked() {
        return liked == 1;
    }

    public void setLiked(boolean liked) {
        this.liked = liked ? 1 : 0;
    }

    public String getGenres() {
        return genres;
    }

    public int getSongsCount() {
        return songsCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(about);
        dest.writeString(photoUrl);
        dest.writeInt(liked);
        dest.writeString(genres);
        dest.writeInt(songsCount);
        dest.writeInt(likeCount);
    }
}
