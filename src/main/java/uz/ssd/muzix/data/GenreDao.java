/*
 * Caches the genre list in the genres table as id and name pairs: saveGenres replaces the table
 * with what MuzixUtils.parseGenres reads from JSON and returns that list, and loadGenres rebuilds
 * Folder objects from the stored rows.
 */
package uz.ssd.muzix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class GenreDao extends AppDatabase {

    public GenreDao(Context context) {
        super(context);
    }

    /**
     * The table is wiped first, so ids from an earlier save never linger next to the new set; ids
     * go into an INTEGER column and names into TEXT.
     */
    public ArrayList<Folder> saveGenres(String jsonStr) {
        database.execSQL("delete from genres");

        ArrayList<Folder> genres = MuzixUtils.parseGenres(jsonStr);

        for (int i = 0; i < genres.size(); i++) {
            Folder genre = genres.get(i);

            ContentValues genreCV = new ContentValues();
            genreCV.put("genre_id", genre.getId());
            genreCV.put("genre_name", genre.getName());
            genreCV.put("last_update_time", AppState.lastUpdateTime);

            database.insert("genres", null, genreCV);
        }

        return genres;
    }

    public ArrayList<Folder> loadGenres() {
        Cursor c = database.rawQuery("SELECT * FROM genres", null);

        ArrayList<Folder> genres = new ArrayList<>();

        // Returns an empty list when the table has no rows.
        if (c.moveToFirst()) {
            int genreIdColIndex = c.getColumnIndex("genre_id");
            int genreNameColIndex = c.getColumnIndex("genre_name");

            do {
                // Rebuilds each Folder from genre_id and genre_name, which saveGenres fills from
                // getId and getName.
                genres.add(new Folder(c.getInt(genreIdColIndex), c.getString(genreNameColIndex)));
            } while (c.moveToNext());
        }

        c.close();

        return genres;
    }
}
