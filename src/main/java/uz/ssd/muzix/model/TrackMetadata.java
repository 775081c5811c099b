package uz.ssd.muzix.model;

/**
 * A mutable holder filled through setters. The constructor sets only id, so the ints stay 0 and
 * the strings null until set. Unlike the other models it is not Parcelable.
 */
public class TrackMetadata {
    private int id;

    public TrackMetadata(int id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    private int duration;

    private String comment;

    private int year;

    public int getYear() {
        return year;
    }

    public String getComment() {
        return comment;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public String getLyricsUrl() {
        return lyricsUrl;
    }


    private String lyricsUrl;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    private String album;
    private String artist;
    private String genre;
    private String coverUrl;
    private String title;
    private String subtitle;
    private String label;


}
