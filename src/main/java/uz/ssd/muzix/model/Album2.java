/*
 * Carries a gift record (its key, sender, recipient, message, cover and songs) between Android
 * components as a Parcelable. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, so a new field has to go into the same position in both. After
 * construction, setSongs is the only way to change the record.
 */
package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A gift with its song list; MuzixApi.loadGift looks it up by its key. senderId, recipientId and
 * createdDate are parcelled along with the other fields.
 */
public class Album2 implements Parcelable {
    private int id;
    private String key;
    private int senderId;
    private String senderName;
    private int recipientId;
    private String recipientName;
    private String message;
    private String createdDate;
    private String coverUrl;
    private ArrayList<Song> songs;

    public Album2(int id, String key, int senderId, String senderName, int recipientId, String recipientName, String message, String createdDate, String coverUrl, ArrayList<Song> songs) {
        this.id = id;
        this.key = key;
        this.senderId = senderId;
        this.senderName = senderName;
        this.recipientId = recipientId;
        this.recipientName = recipientName;
        this.message = message;
        this.createdDate = createdDate;
        this.coverUrl = coverUrl;
        this.songs = songs;
    }

    protected Album2(Parcel in) {
        id = in.readInt();
        key = in.readString();
        senderId = in.readInt();
        senderName = in.readString();
        recipientId = in.readInt();
        recipientName = in.readString();
        message = in.readString();
        createdDate = in.readString();
        coverUrl = in.readString();
        // createTypedArrayList rebuilds each entry with Song.CREATOR and pairs with
        // writeTypedList. A null list written as null comes back as null rather than as an empty
        // list.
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

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getId() {
        return id;
    }

    public String getRecipientName() {
        return recipientName;
    }

    /**
     * Returns the stored list itself, so changes made by a caller also change this album and what
     * it writes to a Parcel later.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }

    public String getKey() {
        return key;
    }

    /**
     * Replaces the reference outright. A later writeToParcel writes whatever list was set last,
     * including null.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeInt(senderId);
        dest.writeString(senderName);
        dest.writeInt(recipientId);
        dest.writeString(recipientName);
        dest.writeString(message);
        dest.writeString(createdDate);
        dest.writeString(coverUrl);
        // Must stay last, matching the final read in the Parcel constructor.
        dest.writeTypedList(songs);
    }
}
