/*
 * Opens one SQLite database file named ssdmuzixdb at schema version 2 and keeps its handle in a
 * static field shared by every instance and subclass, so the DAOs that extend this class all run
 * their SQL on the same connection. The first construction opens the handle with
 * getWritableDatabase, which makes the platform helper call onCreate for a new file or onUpgrade
 * for a file at an older version. clearTables empties all twelve tables but keeps their schema.
 * close shuts the shared handle for every holder at once, and a later construction reopens it.
 */
package uz.ssd.muzix.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the _ID and _COUNT column-name constants, and every table
 * below names its key _id to match _ID.
 */
public class AppDatabase extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Static, so one handle serves every instance of this class and of each DAO subclass; it stays
     * null until the first constructor runs, and subclasses use it directly.
     */
    protected static SQLiteDatabase database;
    /**
     * Stored for subclass use; none of the SQL in this class reads it.
     */
    protected Context context;

    public AppDatabase(Context context) {
        // A null factory means the default cursor factory. Opening a file stored at a lower
        // version calls onUpgrade with that old version and 2.
        super(context, "ssdmuzixdb", null, 2);

        this.context = context;

        // Opens only when there is no handle yet or the shared one has been closed, for example by
        // close on any instance; otherwise the new instance reuses the open handle instead of
        // replacing it.
        if (database == null || !database.isOpen()) {
            // This open is where onCreate or onUpgrade runs, so the schema exists before any DAO
            // method touches the handle; if the file cannot be opened, the exception leaves the
            // constructor.
            database = getWritableDatabase();
        }
    }

    /**
     * Removes every row from each of the twelve tables onCreate makes and leaves the tables in
     * place. Each delete is its own statement outside any transaction, so an exception partway
     * leaves the earlier tables already emptied.
     */
    public void clearTables() {
        database.execSQL("delete from user");
        database.execSQL("delete from playlists");
        database.execSQL("delete from tracks");
        database.execSQL("delete from albums");
        database.execSQL("delete from gifts");
        database.execSQL("delete from artists");
        database.execSQL("delete from banners");
        database.execSQL("delete from default_covers");
        database.execSQL("delete from genres");
        database.execSQL("delete from talents");
        database.execSQL("delete from offline_source");
        database.execSQL("delete from offline_tracks");
    }

    @Override
    public void close() {
        // Closes the static handle, so it affects every instance and DAO at once; the check makes
        // a second call, or a call before any open, do nothing.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Runs once, when getWritableDatabase finds no database file, and builds all twelve tables.
     * Each keys rows on _id INTEGER PRIMARY KEY, which in SQLite is the rowid, so an insert that
     * leaves _id out gets the next number. Every table except user, offline_source and
     * offline_tracks has a last_update_time TEXT column, which BannerDao, DefaultCoverDao and
     * GenreDao fill from AppState.lastUpdateTime.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds user_id, profile fields and a cookie string; age is kept as a min and max pair
        // rather than one value, and dateOfBirth is TEXT.
        db.execSQL("CREATE TABLE user("
                + "_id INTEGER PRIMARY KEY, "
                + "user_id INTEGER, "
                + "email TEXT, "
                + "userName TEXT, "
                + "firstName TEXT, "
                + "lastName TEXT, "
                + "age_min INTEGER, "
                + "age_max INTEGER, "
                + "dateOfBirth TEXT, "
                + "gender TEXT, "
                + "photo TEXT, "
                + "timeZone TEXT, "
                + "cookie TEXT"
                + ")"
        );

        // An insert that leaves pl_is_offline out stores 0, while pl_is_liked has no default and
        // stays null when left out.
        db.execSQL("CREATE TABLE playlists("
                + "_id INTEGER PRIMARY KEY, "
                + "pl_id INTEGER, "
                + "pl_name TEXT, "
                + "pl_thumb_url TEXT, "
                + "pl_author_name TEXT, "
                + "pl_author_id INTEGER, "
                + "pl_is_liked INTEGER, "
                + "pl_is_offline INTEGER DEFAULT 0, "
                + "last_update_time TEXT "
                + ")"
        );

        // Each row records a parent type and parent id next to its own track_id; nothing makes
        // track_id unique, so the same track can sit in several rows. track_duration is TEXT.
        db.execSQL("CREATE TABLE tracks("
                + "_id INTEGER PRIMARY KEY, "
                + "track_id INTEGER, "
                + "track_name TEXT, "
                + "track_duration TEXT, "
                + "track_live_url TEXT, "
                + "track_local_path TEXT, "
                + "track_artist_name TEXT, "
                + "track_artist_id INTEGER, "
                + "track_thumb_url TEXT, "
                + "track_is_liked INTEGER, "
                + "track_parent_type TEXT, "
                + "track_parent_id INTEGER, "
                + "last_update_time TEXT "
                + ")"
        );

        // album_is_offline defaults to 0 in the same way as pl_is_offline; album_year and
        // album_duration are TEXT.
        db.execSQL("CREATE TABLE albums("
                + "_id INTEGER PRIMARY KEY, "
                + "album_id INTEGER, "
                + "album_name TEXT, "
                + "album_duration TEXT, "
                + "album_year TEXT, "
                + "album_thumb_url TEXT, "
                + "album_artist_name TEXT, "
                + "album_artist_id INTEGER, "
                + "album_is_liked INTEGER, "
                + "album_region TEXT, "
                + "album_is_offline INTEGER DEFAULT 0, "
                + "last_update_time TEXT "
                + ")"
        );

        // Sender and receiver are each kept as an id and name pair, and gift_created_date is TEXT.
        db.execSQL("CREATE TABLE gifts("
                + "_id INTEGER PRIMARY KEY, "
                + "gift_id INTEGER, "
                + "gift_url TEXT, "
                + "gift_from_uid INTEGER, "
                + "gift_to_uid INTEGER, "
                + "gift_from_name TEXT, "
                + "gift_to_name TEXT, "
                + "gift_desc TEXT, "
                + "gift_created_date TEXT, "
                + "gift_cover_url TEXT, "
                + "last_update_time TEXT "
                + ")"
        );

        db.execSQL("CREATE TABLE artists("
                + "_id INTEGER PRIMARY KEY, "
                + "artist_id INTEGER, "
                + "artist_name TEXT, "
                + "artist_photo_url TEXT, "
                + "last_update_time TEXT "
                + ")"
        );

        db.execSQL("CREATE TABLE banners("
                + "_id INTEGER PRIMARY KEY, "
                + "banner_url TEXT, "
                + "banner_title TEXT, "
                + "banner_sub_title TEXT, "
                + "last_update_time TEXT "
                + ")"
        );

        db.execSQL("CREATE TABLE default_covers("
                + "_id INTEGER PRIMARY KEY, "
                + "cover_url TEXT, "
                + "cover_filename TEXT, "
                + "last_update_time TEXT "
                + ")"
        );

        db.execSQL("CREATE TABLE genres("
                + "_id INTEGER PRIMARY KEY, "
                + "genre_id INTEGER, "
                + "genre_name TEXT, "
                + "last_update_time TEXT "
                + ")"
        );

        // talent_genres and talent_playlists are single TEXT columns, so any list they hold must
        // be packed into one string by the writer.
        db.execSQL("CREATE TABLE talents("
                + "_id INTEGER PRIMARY KEY, "
                + "talent_id INTEGER, "
                + "talent_a_id INTEGER, "
                + "talent_name TEXT, "
                + "talent_bio TEXT, "
                + "talent_photo TEXT, "
                + "talent_is_liked INTEGER, "
                + "talent_genres TEXT, "
                + "talent_track_count INTEGER, "
                + "talent_likes_count INTEGER, "
                + "talent_playlists TEXT, "
                + "last_update_time TEXT "
                + ")"
        );

        // Mirrors the playlist columns under an os_ prefix, but has no offline flag and no
        // last_update_time.
        db.execSQL("CREATE TABLE offline_source("
                + "_id INTEGER PRIMARY KEY, "
                + "os_id INTEGER, "
                + "os_name TEXT, "
                + "os_thumb_url TEXT, "
                + "os_author_name TEXT, "
                + "os_author_id INTEGER, "
                + "os_is_liked INTEGER)"
        );

        // Same columns as tracks minus track_duration and last_update_time.
        db.execSQL("CREATE TABLE offline_tracks("
                + "_id INTEGER PRIMARY KEY, "
                + "track_id INTEGER, "
                + "track_name TEXT, "
                + "track_live_url TEXT, "
                + "track_local_path TEXT, "
                + "track_artist_name TEXT, "
                + "track_artist_id INTEGER, "
                + "track_thumb_url TEXT, "
                + "track_is_liked INTEGER, "
                + "track_parent_type TEXT, "
                + "track_parent_id INTEGER"
                + ")"
        );
    }

    /**
     * Called from getWritableDatabase when the stored version is below 2, with oldVersion the
     * stored number and newVersion 2.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-1 file is handled: it gets every table onCreate makes except user, which
        // stays as the version-1 file has it. Any other old version falls through with no schema
        // change, and the helper still records version 2 afterwards.
        if (oldVersion == 1) {
            // These statements repeat the onCreate definitions word for word, so a column change
            // has to be made in both places for new and upgraded databases to match.
            db.execSQL("CREATE TABLE playlists("
                            + "_id INTEGER PRIMARY KEY, "
                            + "pl_id INTEGER, "
                            + "pl_name TEXT, "
                            + "pl_thumb_url TEXT, "
                            + "pl_author_name TEXT, "
                            + "pl_author_id INTEGER, "
                            + "pl_is_liked INTEGER, "
                            + "pl_is_offline INTEGER DEFAULT 0, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE tracks("
                            + "_id INTEGER PRIMARY KEY, "
                            + "track_id INTEGER, "
                            + "track_name TEXT, "
                            + "track_duration TEXT, "
                            + "track_live_url TEXT, "
                            + "track_local_path TEXT, "
                            + "track_artist_name TEXT, "
                            + "track_artist_id INTEGER, "
                            + "track_thumb_url TEXT, "
                            + "track_is_liked INTEGER, "
                            + "track_parent_type TEXT, "
                            + "track_parent_id INTEGER, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE albums("
                            + "_id INTEGER PRIMARY KEY, "
                            + "album_id INTEGER, "
                            + "album_name TEXT, "
                            + "album_duration TEXT, "
                            + "album_year TEXT, "
                            + "album_thumb_url TEXT, "
                            + "album_artist_name TEXT, "
                            + "album_artist_id INTEGER, "
                            + "album_is_liked INTEGER, "
                            + "album_region TEXT, "
                            + "album_is_offline INTEGER DEFAULT 0, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE gifts("
                            + "_id INTEGER PRIMARY KEY, "
                            + "gift_id INTEGER, "
                            + "gift_url TEXT, "
                            + "gift_from_uid INTEGER, "
                            + "gift_to_uid INTEGER, "
                            + "gift_from_name TEXT, "
                            + "gift_to_name TEXT, "
                            + "gift_desc TEXT, "
                            + "gift_created_date TEXT, "
                            + "gift_cover_url TEXT, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE artists("
                            + "_id INTEGER PRIMARY KEY, "
                            + "artist_id INTEGER, "
                            + "artist_name TEXT, "
                            + "artist_photo_url TEXT, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE banners("
                            + "_id INTEGER PRIMARY KEY, "
                            + "banner_url TEXT, "
                            + "banner_title TEXT, "
                            + "banner_sub_title TEXT, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE default_covers("
                            + "_id INTEGER PRIMARY KEY, "
                            + "cover_url TEXT, "
                            + "cover_filename TEXT, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE genres("
                            + "_id INTEGER PRIMARY KEY, "
                            + "genre_id INTEGER, "
                            + "genre_name TEXT, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE talents("
                            + "_id INTEGER PRIMARY KEY, "
                            + "talent_id INTEGER, "
                            + "talent_a_id INTEGER, "
                            + "talent_name TEXT, "
                            + "talent_bio TEXT, "
                            + "talent_photo TEXT, "
                            + "talent_is_liked INTEGER, "
                            + "talent_genres TEXT, "
                            + "talent_track_count INTEGER, "
                            + "talent_likes_count INTEGER, "
                            + "talent_playlists TEXT, "
                            + "last_update_time TEXT "
                            + ")"
            );

            db.execSQL("CREATE TABLE offline_source("
                            + "_id INTEGER PRIMARY KEY, "
                            + "os_id INTEGER, "
                            + "os_name TEXT, "
                            + "os_thumb_url TEXT, "
                            + "os_author_name TEXT, "
                            + "os_author_id INTEGER, "
                            + "os_is_liked INTEGER)"
            );

            db.execSQL("CREATE TABLE offline_tracks("
                            + "_id INTEGER PRIMARY KEY, "
                            + "track_id INTEGER, "
                            + "track_name TEXT, "
                            + "track_live_url TEXT, "
                            + "track_local_path TEXT, "
                            + "track_artist_name TEXT, "
                            + "track_artist_id INTEGER, "
                            + "track_thumb_url TEXT, "
                            + "track_is_liked INTEGER, "
                            + "track_parent_type TEXT, "
                            + "track_parent_id INTEGER"
                            + ")"
            );
        }
    }
}
