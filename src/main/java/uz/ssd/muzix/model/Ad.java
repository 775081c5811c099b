package uz.ssd.muzix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dashboard banner: the image url and two caption lines.
 */
public class Ad implements Parcelable {
    private String url;
    private String title;
    private String subTitle;

    public Ad(String url, String title, String subTitle) {
        this.url = url;
        this.title = title;
        this.subTitle = subTitle;
    }

    protected Ad(Parcel in) {
        url = in.readString();
        title = in.readString();
        subTitle = in.readString();
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(subTitle);
    }
}
