/*
 * Keeps downloaded tracks in offline_tracks, where track_local_path holds the file path or an
 * empty string when no file is known. Each update and delete picks a row by track_id together with
 * track_parent_id. The three read methods share the same cursor-to-Song mapping and the same
 * repair step: an empty path leads to a lookup at the expected location and a stored path when the
 * file is found, and a stored path whose file is gone is cleared. The three differ only in which
 * tracks they return: those with a file, those without, or all. updateLocalPath and clearLocalPath
 * carry out the writes of that repair and are also called through OfflineSourceStore.
 */
package uz.ssd.muzix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

import uz.ssd.muzix.model.Song;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * Reads and writes rows of offline_tracks.
 */
public class OfflineTrackStore extends AppDatabase {

    public OfflineTrackStore(Context context) {
        super(context);
    }

    /**
     * Each song becomes one row, inserted with a separate call. The local path is stored as given,
     * and an empty value is filled in later by the read methods once a file turns up.
     */
    public void insertTracks(ArrayList<Song> tracks) {
        for (int i = 0; i < tracks.size(); i++) {
            Song item = tracks.get(i);

            ContentValues values = new ContentValues();
            values.put("track_id", item.getId());
            values.put("track_name", item.getName());
            values.put("track_live_url", item.getStreamUrl());
            values.put("track_local_path", item.getLocalPath());
            values.put("track_artist_name", item.getArtistName());
            values.put("track_artist_id", item.getArtistId());
            values.put("track_thumb_url", item.getThumbUrl());
            values.put("track_parent_type", item.getParentType());
            values.put("track_parent_id", item.getParentId());

            database.insert("offline_tracks", null, values);
        }
    }

    /**
     * Reads through getTracks, so the paths are already synced: files found at the expected
     * location get a path and are deleted, while stale paths are reset to empty and skipped.
     */
    public void deleteTracks(int parentId) {
        ArrayList<Song> tracks = getTracks(parentId);
        for (int i = 0; i < tracks.size(); i++) {
            Song track = tracks.get(i);
            // After the sync a non-empty path means the file existed when the list was read.
            if (!track.getLocalPath().isEmpty()) {
                File file = new File(track.getLocalPath());
                file.delete();
            }
            // Rows are matched by track_id and parent, so the same track under other parents
            // stays.
            database.delete("offline_tracks", "track_id=? AND track_parent_id=?", new String[]{String.valueOf(track.getId()), String.valueOf(parentId)});
        }
    }

    // Tracks whose local file exists; stored paths are repaired or cleared on the way
    public ArrayList<Song> getPlayableTracks(int parentId) {
        Cursor cursor = database.rawQuery("SELECT * FROM offline_tracks WHERE track_parent_id=" + parentId, null);
        ArrayList<Song> tracks = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Song track = new Song(
                        cursor.getInt(cursor.getColumnIndex("track_id")),
                        cursor.getString(cursor.getColumnIndex("track_name")),
                        "",
                        cursor.getString(cursor.getColumnIndex("track_live_url")),
                        cursor.getString(cursor.getColumnIndex("track_local_path")),
                        cursor.getString(cursor.getColumnIndex("track_artist_name")),
                        cursor.getInt(cursor.getColumnIndex("track_artist_id")),
                        cursor.getString(cursor.getColumnIndex("track_thumb_url")),
                        cursor.getInt(cursor.getColumnIndex("track_is_liked")),
                        cursor.getString(cursor.getColumnIndex("track_parent_type")),
                        cursor.getInt(cursor.getColumnIndex("track_parent_id"))
                );
                // With no stored path, the file is looked for at <external files dir>/<parent
                // type>/<parent id>/md5(track id). For example, parent type "playlists", parent id
                // 7 and track 42 give .../playlists/7/md5("42"). OfflineSourceStore.delete removes
                // that same folder when the parent type is "playlists".
                if (track.getLocalPath().isEmpty()) {
                    File file = new File(context.getExternalFilesDir(null) + "/" + track.getParentType() + "/" + track.getParentId() + "/" + MuzixUtils.md5(String.valueOf(track.getId())));
                    if (file.exists()) {
                        track.setLocalPath(file.getPath());
                        // Saves the path it found, so later reads take the stored-path branch and
                        // skip the md5 lookup.
                        updateLocalPath(track.getParentId(), track.getId(), file.getPath());
                        tracks.add(track);
                    }
                } else {

                    File file = new File(track.getLocalPath());
                    if (file.exists()) {
                        tracks.add(track);
                    } else {
                        // The file has vanished, so the path is cleared in the row and the track
                        // is left out. Next time it is looked for at the expected location again.
                        clearLocalPath(track.getParentId(), track.getId());
                    }

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tracks;
    }

    // Tracks that have no local file yet; stored paths are repaired or cleared on the way
    public ArrayList<Song> getMissingTracks(int parentId) {
        // The mirror image of getPlayableTracks, with the same repair writes, but it keeps only
        // the rows that end up without a file.
        Cursor cursor = database.rawQuery("SELECT * FROM offline_tracks WHERE track_parent_id=" + parentId, null);
        ArrayList<Song> tracks = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Song track = new Song(
                        cursor.getInt(cursor.getColumnIndex("track_id")),
                        cursor.getString(cursor.getColumnIndex("track_name")),
                        "",
                        cursor.getString(cursor.getColumnIndex("track_live_url")),
                        cursor.getString(cursor.getColumnIndex("track_local_path")),
                        cursor.getString(cursor.getColumnIndex("track_artist_name")),
                        cursor.getInt(cursor.getColumnIndex("track_artist_id")),
                        cursor.getString(cursor.getColumnIndex("track_thumb_url")),
                        cursor.getInt(cursor.getColumnIndex("track_is_liked")),
                        cursor.getString(cursor.getColumnIndex("track_parent_type")),
                        cursor.getInt(cursor.getColumnIndex("track_parent_id"))
                );
                if (track.getLocalPath().isEmpty()) {
                    File file = new File(context.getExternalFilesDir(null) + "/" + track.getParentType() + "/" + track.getParentId() + "/" + MuzixUtils.md5(String.valueOf(track.getId())));
                    // The file is present even though no path was stored: the path is saved and
                    // the track is not counted as missing.
                    if (file.exists()) {
                        track.setLocalPath(file.getPath());
                        updateLocalPath(track.getParentId(), track.getId(), file.getPath());
                    } else {
                        tracks.add(track);
                    }
                } else {

                    File file = new File(track.getLocalPath());
                    // The stale path is cleared only in the database. The returned Song still
                    // holds the old path in memory.
                    if (!file.exists()) {
                        clearLocalPath(track.getParentId(), track.getId());
                        tracks.add(track);
                    }

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tracks;
    }

    // All tracks of the parent, with their stored paths synced to the files on disk
    public ArrayList<Song> getTracks(int parentId) {
        // Returns every row for the parent. Unlike getMissingTracks, it also resets the in-memory
        // path, so each Song matches its updated row.
        Cursor cursor = database.rawQuery("SELECT * FROM offline_tracks WHERE track_parent_id=" + parentId, null);
        ArrayList<Song> tracks = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Song track = new Song(
                        cursor.getInt(cursor.getColumnIndex("track_id")),
                        cursor.getString(cursor.getColumnIndex("track_name")),
                        "",
                        cursor.getString(cursor.getColumnIndex("track_live_url")),
                        cursor.getString(cursor.getColumnIndex("track_local_path")),
                        cursor.getString(cursor.getColumnIndex("track_artist_name")),
                        cursor.getInt(cursor.getColumnIndex("track_artist_id")),
                        cursor.getString(cursor.getColumnIndex("track_thumb_url")),
                        cursor.getInt(cursor.getColumnIndex("track_is_liked")),
                        cursor.getString(cursor.getColumnIndex("track_parent_type")),
                        cursor.getInt(cursor.getColumnIndex("track_parent_id"))
                );

                if (track.getLocalPath().isEmpty()) {
                    File file = new File(context.getExternalFilesDir(null) + "/" + track.getParentType() + "/" + track.getParentId() + "/" + MuzixUtils.md5(String.valueOf(track.getId())));
                    if (file.exists()) {
                        track.setLocalPath(file.getPath());
                        updateLocalPath(track.getParentId(), track.getId(), file.getPath());
                    }
                } else {
                    File file = new File(track.getLocalPath());
                    if (!file.exists()) {
                        track.setLocalPath("");
                        clearLocalPath(track.getParentId(), track.getId());
                    }
                }
                tracks.add(track);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tracks;
    }

    /**
     * The where clause needs both ids, so the same track stored under another parent is left
     * alone. If no row matches, nothing changes, and the affected-row count is discarded.
     */
    public void updateLocalPath(int parentId, int id, String path) {
        ContentValues cv = new ContentValues();
        cv.put("track_local_path", path);
        database.update("offline_tracks", cv, "track_id=" + id + " AND track_parent_id=" + parentId, null);
    }

    public void clearLocalPath(int parentId, int id) {
        ContentValues cv = new ContentValues();
        // An empty string is stored, not null, because every reader calls isEmpty() on this
        // column.
        cv.put("track_local_path", "");
        database.update("offline_tracks", cv, "track_id=" + id + " AND track_parent_id=" + parentId, null);
    }
}
