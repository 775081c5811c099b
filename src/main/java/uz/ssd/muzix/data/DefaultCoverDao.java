/*
 * Caches default cover images in the default_covers table, one row per cover with its url and file
 * name. saveDefaultCovers replaces the table with the covers MuzixUtils.parseCovers reads from
 * JSON and returns them; loadDefaultCovers reads them back as Artist objects.
 */
package uz.ssd.muzix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class DefaultCoverDao extends AppDatabase {

    public DefaultCoverDao(Context context) {
        super(context);
    }

    /**
     * Deletes first, so after the loop the table holds exactly the parsed covers, each stamped
     * with the current AppState.lastUpdateTime; with no transaction, a failure mid-loop leaves
     * only the covers inserted so far.
     */
    public ArrayList<Artist> saveDefaultCovers(String jsonStr) {
        database.execSQL("delete from default_covers");

        ArrayList<Artist> covers = MuzixUtils.parseCovers(jsonStr);

        for (int i = 0; i < covers.size(); i++) {
            Artist dc = covers.get(i);

            ContentValues dcCV = new ContentValues();
            dcCV.put("cover_url", dc.getUrl());
            dcCV.put("cover_filename", dc.getFileName());
            dcCV.put("last_update_time", AppState.lastUpdateTime);

            database.insert("default_covers", null, dcCV);
        }

        return covers;
    }

    /**
     * Each row becomes an Artist with cover_filename as its file name and cover_url as its url,
     * the same mapping saveDefaultCovers writes.
     */
    public ArrayList<Artist> loadDefaultCovers() {
        Cursor c = database.rawQuery("SELECT * FROM default_covers", null);

        ArrayList<Artist> covers = new ArrayList<Artist>();

        // With no rows the loop is skipped and an empty list comes back.
        if (c.moveToFirst()) {
            int coverUrlColIndex = c.getColumnIndex("cover_url");
            int coverFilenameColIndex = c.getColumnIndex("cover_filename");

            do {
                covers.add(new Artist(c.getString(coverFilenameColIndex), c.getString(coverUrlColIndex)));
            } while (c.moveToNext());
        }

        c.close();

        return covers;
    }
}
