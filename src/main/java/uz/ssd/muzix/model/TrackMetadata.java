/*
 * Holds a user's id, profile text fields, age range and session cookie, with no validation and no
 * derived values. Every getter returns the stored field as it is. id is set only by the
 * constructor and has no setter; every other field can be replaced at any time, and instances are
 * shared by reference, so every holder of an instance sees a change.
 */
package uz.ssd.muzix.model;

/**
 * The signed-in user's profile and session cookie.
 * A mutable holder filled through setters. The constructor sets only id, so the ints stay 0 and
 * the strings null until set. Unlike the other models it is not Parcelable.
 */
public class TrackMetadata {
    private int id;

    public TrackMetadata(int id) {
        this.id = id;
    }

    public int getAgeMax() {
        return ageMax;
    }

    /**
     * ageMax and ageMin are set independently, and the class never compares them.
     */
    private int ageMax;

    /**
     * Stored exactly as given; nothing here parses, checks or clears the cookie.
     */
    private String cookie;

    private int ageMin;

    public int getAgeMin() {
        return ageMin;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * dateOfBirth is kept as an unparsed String, so its format is whatever the caller supplied.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }


    private String userName;

    public void setAgeMax(int ageMax) {
        this.ageMax = ageMax;
    }

    public void setAgeMin(int ageMin) {
        this.ageMin = ageMin;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * These fields have no initialiser and keep returning null from their getters until their
     * setters are called.
     */
    private String dateOfBirth;
    private String email;
    private String firstName;
    private String gender;
    private String lastName;
    private String picture;
    private String timeZone;


}
