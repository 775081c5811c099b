/*
 * Holds a playlist's name, cover, author, like state and songs, and parcels them. Playlist(int)
 * sets only id, which leaves name, coverUrl and authorName null, authorId, liked and sortOrder 0,
 * and songs null. Such an instance still parcels, because writeString and writeTypedList both
 * accept null. sortOrder has no getter: it is set only by the full constructor and otherwise just
 * travels through the Parcel.
 */
package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The Parcel layout is id, name, coverUrl, authorName, authorId, liked, songs, sortOrder. The
 * songs list sits in the middle, so misplacing it on one side corrupts sortOrder.
 */
public class Playlist implements Parcelable {
    protected Playlist(Parcel in) {
        id = in.readInt();
        name = in.readString();
        coverUrl = in.readString();
        authorName = in.readString();
        authorId = in.readInt();
        liked = in.readInt();
        // Reads with Song.CREATOR, so the layout here has to match what Song.writeToParcel writes
        // for every entry.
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

    public int getAuthorId() {
        return authorId;
    }

    private int authorId;

    public String getAuthorName() {
        return authorName;
    }

    /**
     * Builds an id-only instance. Example: new Playlist(5).isLiked() is false, and toString gives
     * "Плейлист 'null'".
     */
    public Playlist(int id) {
        this.id = id;
    }

    private String authorName;

    @Override
    public int describeContents() {
        return 0;
    }

    public Playlist(int id, String name, String coverUrl, String authorName, int authorId, int liked, ArrayList<Song> songs, int sortOrder) {
        this.id = id;
        this.name = name;
        this.coverUrl = coverUrl;
        this.authorName = authorName;
        this.authorId = authorId;
        this.liked = liked;
        this.songs = songs;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    private int id;

    private String name;

    private String coverUrl;

    /**
     * Kept as an int so it can travel through Parcel.writeInt. Only 1 counts as liked.
     */
    private int liked;


    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Returns the live list, not a copy, so callers that edit it change this playlist.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }

    public boolean isLiked() {
        return liked == 1;
    }

    public void setLiked(boolean liked) {
        // Stores true as 1 and false as 0, so isLiked reads back exactly what was set, both
        // directly and after a Parcel round trip.
        this.liked = liked ? 1 : 0;
    }

    private ArrayList<Song> songs;

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public String toString() {
        // Builds the text from getName, so a null name appears as the word null inside the quotes.
        return "Плейлист '" + getName() + "'";
    }

    private int sortOrder;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(authorName);
        dest.writeInt(authorId);
        dest.writeInt(liked);
        dest.writeTypedList(songs);
        // sortOrder comes after the variable-length song list, so the reader reaches it only if
        // every Song entry was read with the same layout it was written with.
        dest.writeInt(sortOrder);
    }
}
