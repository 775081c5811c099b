package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A genre: its id and name.
 * The Parcel layout is id followed by name. The Parcel constructor reads in exactly this order,
 * and writeToParcel must keep matching it.
 */
public class Folder implements Parcelable {
    protected Folder(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    public int getId() {
        return id;
    }

    private int id;

    private String name;


    public Folder(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
