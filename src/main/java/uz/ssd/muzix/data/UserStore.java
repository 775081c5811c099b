package uz.ssd.muzix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import uz.ssd.muzix.model.TrackMetadata;

/**
 * Holds the signed-in user in the user table as a single row.
 */
public class UserStore extends AppDatabase {


    public UserStore(Context context) {
        super(context);
    }

    // Forgets the signed-in user
    public void clear() {
        database.execSQL("delete from user");
    }


    public void saveUser(TrackMetadata user) {
        // All rows are deleted first, so the table keeps at most one user. There is no
        // transaction, so a failed insert leaves the table empty.
        database.execSQL("delete from user");
        ContentValues values = new ContentValues();
        values.put("user_id", user.getId());
        values.put("email",user.getArtist());
        values.put("userName",user.getLyricsUrl());
        values.put("firstName",user.getGenre());
        values.put("lastName", user.getTitle());
        values.put("age_min", user.getYear());
        values.put("age_max", user.getDuration());
        values.put("dateOfBirth", user.getAlbum());
        values.put("gender", user.getCoverUrl());
        values.put("photo", user.getSubtitle());
        values.put("timeZone", user.getLabel());
        values.put("cookie", user.getComment());
        database.insert("user", null, values);
    }

    /**
     * Returns null when no user is stored. If several rows exist, the loop leaves the last one
     * read.
     */
    public TrackMetadata getUser() {
        Cursor cursor = database.rawQuery("SELECT * FROM user", null);
        TrackMetadata user = null;
        if (cursor.moveToFirst()) {
            do {
                user = new TrackMetadata(cursor.getInt(cursor.getColumnIndex("user_id")));
                user.setArtist(cursor.getString(cursor.getColumnIndex("email")));
                user.setLyricsUrl(cursor.getString(cursor.getColumnIndex("userName")));
                user.setLyricsUrl(cursor.getString(cursor.getColumnIndex("userName")));
                user.setGenre(cursor.getString(cursor.getColumnIndex("firstName")));
                user.setTitle(cursor.getString(cursor.getColumnIndex("lastName")));
                user.setYear(cursor.getInt(cursor.getColumnIndex("age_min")));
                user.setDuration(cursor.getInt(cursor.getColumnIndex("age_max")));
                user.setAlbum(cursor.getString(cursor.getColumnIndex("dateOfBirth")));
                user.setCoverUrl(cursor.getString(cursor.getColumnIndex("gender")));
                user.setSubtitle(cursor.getString(cursor.getColumnIndex("photo")));
                user.setLabel(cursor.getString(cursor.getColumnIndex("timeZone")));
                user.setComment(cursor.getString(cursor.getColumnIndex("cookie")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return user;
    }
}
