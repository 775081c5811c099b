/*
 * Holds one track: its stream URL, an optional local path, artist, thumbnail, a favorite flag and
 * the parent type and id it was listed under. It parcels all of these and can be changed after
 * creation through setters for the stream URL, local path, parent and favorite flag. Lists pass
 * Song objects by reference, so a setter call is seen by every list and holder of that instance.
 */
package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Eleven fields are parcelled. The Parcel constructor, writeToParcel and the public constructor
 * all list them in the same order: id, name, duration, streamUrl, localPath, artistName, artistId,
 * thumbUrl, favorite, parentType, parentId.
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

    public String getStreamUrl() {
        return streamUrl;
    }

    private String streamUrl;

    /**
     * duration is only stored and parcelled; no method of this class reads it.
     */
    private String duration;

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    private String name;

    public int getParentId() {
        return parentId;
    }

    private String localPath;
    private int parentId;

    private String parentType;

    public String getArtistName() {
        return artistName;
    }

    private String artistName;

    public int getArtistId() {
        return artistId;
    }

    private int artistId;

    public String getParentType() {
        return parentType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    private String thumbUrl;

    /**
     * Kept as an int so it can go through writeInt. Example: a favorite of 2 passed to the
     * constructor makes isFavorite return false, because only 1 counts.
     */
    private int favorite;

    public Song(int id, String name, String duration, String streamUrl, String localPath, String artistName, int artistId, String thumbUrl, int favorite, String parentType, int parentId) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.streamUrl = streamUrl;
        this.localPath = localPath;
        this.artistName = artistName;
        this.artistId = artistId;
        this.thumbUrl = thumbUrl;
        this.favorite = favorite;
        this.parentType = parentType;
        this.parentId = parentId;
    }

    /**
     * Reads each field with the reader that matches how it was written: ints with readInt and
     * strings with readString. Swapping one int read for a string read shifts every field after
     * it.
     */
    protected Song(Parcel in) {
        id = in.readInt();
        name = in.readString();
        duration = in.readString();
        streamUrl = in.readString();
        localPath = in.readString();
        artistName = in.readString();
        artistId = in.readInt();
        thumbUrl = in.readString();
        favorite = in.readInt();
        parentType = in.readString();
        parentId = in.readInt();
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

    public void setFavorite(boolean favorite) {
        // Normalises the flag to 1 or 0, so setFavorite(true) followed by isFavorite() is always
        // true.
        this.favorite = favorite ? 1 : 0;
    }

    public void setStreamUrl(String streamUrl) {
        // Replaces the stream URL in place. Whatever value is set here is also what writeToParcel
        // sends on.
        this.streamUrl = streamUrl;
    }

    public void setLocalPath(String localPath) {
        // localPath may be null, and writeString and readString carry a null through the Parcel
        // unchanged.
        this.localPath = localPath;
    }

    public void setParentId(int parentId) {
        // setParentId and setParentType are separate calls. A caller that moves a song to a new
        // parent has to call both so the pair stays consistent.
        this.parentId = parentId;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(duration);
        dest.writeString(streamUrl);
        dest.writeString(localPath);
        dest.writeString(artistName);
        dest.writeInt(artistId);
        dest.writeString(thumbUrl);
        dest.writeInt(favorite);
        dest.writeString(parentType);
        dest.writeInt(parentId);
    }
}
