package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An album as the server lists it. Album(int id) alone makes the "Все" tile of a row: -1 for
 * foreign albums, -2 for Uzbek ones. songs stays null until the album's tracks are loaded.
 */
public class Album implements Parcelable {
    private int id;
    private String title;
    private String artist;
    private String coverUrl;
    private int liked;
    private ArrayList<Song> songs;

    public Album(int id) {
        this.id = id;
    }

    public Album(int id, String title, String artist, String coverUrl, int liked, ArrayList<Song> songs) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.coverUrl = coverUrl;
        this.liked = liked;
        this.songs = songs;
    }

    protected Album(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        coverUrl = in.readString();
        liked = in.readInt();
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isLiked() {
        return liked == 1;
    }

    public void setLiked(boolean liked) {
        this.liked = liked ? 1 : 0;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(coverUrl);
        dest.writeInt(liked);
        dest.writeTypedList(songs);
    }
}
