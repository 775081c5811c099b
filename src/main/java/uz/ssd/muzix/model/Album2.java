package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An album with its song list. year, trackCount and label are parcelled along with the other
 * fields.
 */
public class Album2 implements Parcelable {
    private int id;
    private String title;
    private int year;
    private String artist;
    private int trackCount;
    private String cover;
    private String genre;
    private String label;
    private String description;
    private ArrayList<Song> songs;

    public Album2(int id, String title, int year, String artist, int trackCount, String cover, String genre, String label, String description, ArrayList<Song> songs) {
        this.id = id;
        this.title = title;
        this.year = year;
        this.artist = artist;
        this.trackCount = trackCount;
        this.cover = cover;
        this.genre = genre;
        this.label = label;
        this.description = description;
        this.songs = songs;
    }

    /**
     * The read order must mirror writeToParcel: int, string, int, string, int, then four strings
     * and finally the song list. Reordering either side corrupts every field after the change.
     */
    protected Album2(Parcel in) {
        id = in.readInt();
        title = in.readString();
        year = in.readInt();
        artist = in.readString();
        trackCount = in.readInt();
        cover = in.readString();
        genre = in.readString();
        label = in.readString();
        description = in.readString();
        // A null list written with writeTypedList comes back as null here, not as an empty list.
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    public static final Creator<Album2> CREATOR = new Creator<Album2>() {
        @Override
        public Album2 createFromParcel(Parcel in) {
            return new Album2(in);
        }

        @Override
        public Album2[] newArray(int size) {
            return new Album2[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getGenre() {
        return genre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArtist() {
        return artist;
    }

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in this album.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(year);
        dest.writeString(artist);
        dest.writeInt(trackCount);
        dest.writeString(cover);
        dest.writeString(genre);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeTypedList(songs);
    }
}
