package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcel layout is id followed by path. The Parcel constructor reads in exactly this order,
 * and writeToParcel must keep matching it.
 */
public class Folder implements Parcelable {
    protected Folder(Parcel in) {
        id = in.readInt();
        path = in.readString();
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

    private String path;


    public Folder(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
    }
}
