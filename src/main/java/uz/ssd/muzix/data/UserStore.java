/*
 * Holds the signed-in user's profile in the user table, mapped to and from TrackMetadata. saveUser
 * empties the table before inserting, so afterwards the table holds only the newly saved user,
 * while getUser returns null when the table is empty.
 */
package uz.ssd.muzix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import uz.ssd.muzix.model.TrackMetadata;

public class UserStore extends AppDatabase {


    public UserStore(Context context) {
        super(context);
    }

    // Forgets the signed-in user
    public void clear() {
        // Deletes every row, so getUser returns null afterwards.
        database.execSQL("delete from user");
    }


    public void saveUser(TrackMetadata user) {
        // Clearing first keeps earlier accounts from piling up as extra rows.
        database.execSQL("delete from user");
        ContentValues values = new ContentValues();
        values.put("user_id", user.getId());
        values.put("email",user.getEmail());
        values.put("userName",user.getUserName());
        values.put("firstName",user.getFirstName());
        values.put("lastName", user.getLastName());
        values.put("age_min", user.getAgeMin());
        values.put("age_max", user.getAgeMax());
        values.put("dateOfBirth", user.getDateOfBirth());
        values.put("gender", user.getGender());
        values.put("photo", user.getPicture());
        values.put("timeZone", user.getTimeZone());
        values.put("cookie", user.getCookie());
        database.insert("user", null, values);
    }

    public TrackMetadata getUser() {
        Cursor cursor = database.rawQuery("SELECT * FROM user", null);
        TrackMetadata user = null;
        // When the table holds several rows, each pass replaces user, so the last row returned
        // wins. An empty table skips the loop and returns null.
        if (cursor.moveToFirst()) {
            do {
                user = new TrackMetadata(cursor.getInt(cursor.getColumnIndex("user_id")));
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                user.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                user.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                // The age bounds are read as ints and all other fields as strings, in the same
                // column names saveUser writes.
                user.setAgeMin(cursor.getInt(cursor.getColumnIndex("age_min")));
                user.setAgeMax(cursor.getInt(cursor.getColumnIndex("age_max")));
                user.setDateOfBirth(cursor.getString(cursor.getColumnIndex("dateOfBirth")));
                user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                user.setPicture(cursor.getString(cursor.getColumnIndex("photo")));
                user.setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
                user.setCookie(cursor.getString(cursor.getColumnIndex("cookie")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return user;
    }
}
