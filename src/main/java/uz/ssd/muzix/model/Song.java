package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Eleven fields are parcelled. The Parcel constructor, writeToParcel and the public constructor
 * all list them in the same order: id, filePath, artist, title, album, genre, duration, lyrics,
 * favorite, coverUrl, trackNumber.
 */
public class Song implements Parcelable {
    public int getId() {
        return id;
    }

    private int id;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    private String title;

    private String artist;

    public String getAlbum() {
        return album;
    }

    public String getFilePath() {
        return filePath;
    }

    private String filePath;

    public int getTrackNumber() {
        return trackNumber;
    }

    private String album;
    private int trackNumber;

    private String coverUrl;

    public String getGenre() {
        return genre;
    }

    private String genre;

    public int getDuration() {
        return duration;
    }

    private int duration;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLyrics() {
        return lyrics;
    }

    private String lyrics;

    /**
     * An int flag. Only 1 means favorite. A raw value such as 2 passed to the constructor is kept
     * but reads as false.
     */
    private int favorite;

    public Song(int id, String filePath, String artist, String title, String album, String genre, int duration, String lyrics, int favorite, String coverUrl, int trackNumber) {
        this.id = id;
        this.filePath = filePath;
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.genre = genre;
        this.duration = duration;
        this.lyrics = lyrics;
        this.favorite = favorite;
        this.coverUrl = coverUrl;
        this.trackNumber = trackNumber;
    }

    protected Song(Parcel in) {
        id = in.readInt();
        filePath = in.readString();
        artist = in.readString();
        title = in.readString();
        album = in.readString();
        genre = in.readString();
        duration = in.readInt();
        lyrics = in.readString();
        favorite = in.readInt();
        coverUrl = in.readString();
        trackNumber = in.readInt();
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public boolean isFavorite() {
        return favorite == 1;
    }

    /**
     * Normalises the flag to 0 or 1, so it round-trips through the Parcel unchanged.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(filePath);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeInt(duration);
        dest.writeString(lyrics);
        dest.writeInt(favorite);
        dest.writeString(coverUrl);
        dest.writeInt(trackNumber);
    }
}
