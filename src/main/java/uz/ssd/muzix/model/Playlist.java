package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The Parcel layout is id, name, description, cover, trackCount, shuffled, songs, sortOrder. The
 * songs list sits in the middle, so misplacing it on one side corrupts sortOrder.
 */
public class Playlist implements Parcelable {
    protected Playlist(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        cover = in.readString();
        trackCount = in.readInt();
        shuffled = in.readInt();
        songs = in.createTypedArrayList(Song.CREATOR);
        sortOrder = in.readInt();
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public int getTrackCount() {
        return trackCount;
    }

    private int trackCount;

    public String getCover() {
        return cover;
    }

    /**
     * This constructor sets only the id. Strings and songs stay null and the ints stay 0, so
     * toString shows the name as null.
     */
    public Playlist(int id) {
        this.id = id;
    }

    private String cover;

    @Override
    public int describeContents() {
        return 0;
    }

    public Playlist(int id, String name, String description, String cover, int trackCount, int shuffled, ArrayList<Song> songs, int sortOrder) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.cover = cover;
        this.trackCount = trackCount;
        this.shuffled = shuffled;
        this.songs = songs;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    private int id;

    private String name;

    private String description;

    /**
     * Kept as an int so it can travel through Parcel.writeInt. Only 1 counts as shuffled.
     */
    private int shuffled;


    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public boolean isShuffled() {
        return shuffled == 1;
    }

    /**
     * Writes back only 0 or 1.
     */
    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled ? 1 : 0;
    }

    private ArrayList<Song> songs;

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public String toString() {
        return "Плейлист '" + getName() + "'";
    }

    private int sortOrder;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(cover);
        dest.writeInt(trackCount);
        dest.writeInt(shuffled);
        dest.writeTypedList(songs);
        dest.writeInt(sortOrder);
    }
}
