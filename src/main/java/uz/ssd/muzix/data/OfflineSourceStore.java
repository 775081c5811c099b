/*
 * Stores downloaded playlists as rows of offline_source and passes their songs to
 * OfflineTrackStore, whose rows point back through track_parent_id to os_id. Each read rebuilds a
 * Playlist from one row and then attaches the tracks from one OfflineTrackStore query: those with
 * a file, those without one, or all of them. Those track queries also repair or clear stored local
 * paths, so even counting can write to offline_tracks. Deleting removes the tracks and their files
 * first, then the source row, then the source's folder on external storage.
 */
package uz.ssd.muzix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

import uz.ssd.muzix.model.Playlist;

public class OfflineSourceStore extends AppDatabase{

    public OfflineSourceStore(Context context) {
        super(context);
    }

    /**
     * Writes the source row, storing the liked flag as 1 or 0, and then inserts every song through
     * OfflineTrackStore. Each song keeps its own parent type and id, so it is read back under this
     * source only when its getParentId() equals source.getId(). getSongs() must not be null,
     * because insertTracks calls size() on it.
     */
    public void insert(Playlist source) {
        ContentValues values = new ContentValues();
        values.put("os_id", source.getId());
        values.put("os_name", source.getName());
        values.put("os_thumb_url", source.getCoverUrl());
        values.put("os_author_name", source.getAuthorName());
        values.put("os_author_id", source.getAuthorId());
        values.put("os_is_liked", source.isLiked() ? 1 : 0);

        database.insert("offline_source", null, values);
        OfflineTrackStore store = new OfflineTrackStore(context);
        store.insertTracks(source.getSongs());
    }

    /**
     * Order of steps: every track row and its file for this parent, then the source row, then the
     * folder <external files dir>/playlists/<parentId>. Because deleteTracks reads through
     * getTracks, a file that has no stored path but sits at the expected location is deleted too.
     */
    public void delete(int parentId) {
        OfflineTrackStore store = new OfflineTrackStore(context);
        store.deleteTracks(parentId);
        database.delete("offline_source", "os_id=" + parentId, null);
        File file = new File(context.getExternalFilesDir(null) + "/playlists/" + parentId);
        // File.delete() cannot remove a directory that still has entries, so the children are
        // deleted one by one before the folder itself.
        if (file.isDirectory()) {
            String[] children = file.list();
            for (String child : children) {
                new File(file, child).delete();
            }
            file.delete();
        }
    }

    /**
     * Every row is rebuilt with null and 0 as the last two constructor arguments, and its songs
     * come from getPlayableTracks. For example, a source with three tracks and no files on disk
     * gets an empty song list and is skipped.
     */
    public ArrayList<Playlist> getAll() {
        Cursor cursor = database.rawQuery("SELECT * FROM offline_source", null);
        OfflineTrackStore trackStore = new OfflineTrackStore(context);
        ArrayList<Playlist> sources = new ArrayList<>();
        // An empty table makes moveToFirst() return false, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Playlist source = new Playlist(
                        cursor.getInt(cursor.getColumnIndex("os_id")),
                        cursor.getString(cursor.getColumnIndex("os_name")),
                        cursor.getString(cursor.getColumnIndex("os_thumb_url")),
                        cursor.getString(cursor.getColumnIndex("os_author_name")),
                        cursor.getInt(cursor.getColumnIndex("os_author_id")),
                        cursor.getInt(cursor.getColumnIndex("os_is_liked")),
                        null,
                        0
                );
                source.setSongs(trackStore.getPlayableTracks(source.getId()));
                // Only sources with at least one playable track are listed
                if (source.getSongs().size() > 0) {
                    sources.add(source);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return sources;
    }

    /**
     * Counts the tracks whose file exists on disk. It returns 0 both when none exist and when
     * there is no offline_source row with this id, even if tracks are stored under that parent id.
     */
    public int getPlayableTrackCount(int id) {
        Cursor cursor = database.rawQuery("SELECT * FROM offline_source WHERE os_id=" + id, null);
        OfflineTrackStore trackStore = new OfflineTrackStore(context);
        Playlist source = null;
        if (cursor.moveToFirst()) {

            source = new Playlist(
                    cursor.getInt(cursor.getColumnIndex("os_id")),
                    cursor.getString(cursor.getColumnIndex("os_name")),
                    cursor.getString(cursor.getColumnIndex("os_thumb_url")),
                    cursor.getString(cursor.getColumnIndex("os_author_name")),
                    cursor.getInt(cursor.getColumnIndex("os_author_id")),
                    cursor.getInt(cursor.getColumnIndex("os_is_liked")),
                    null,
                    0
            );
            source.setSongs(trackStore.getPlayableTracks(source.getId()));
        }
        cursor.close();

        if (source != null) {
            return source.getSongs().size();
        }
        return 0;
    }

    /**
     * Returns null when no row matches. Otherwise the Playlist carries only the tracks that still
     * have no local file, as getMissingTracks returns them, and not its whole track list.
     */
    public Playlist getSource(int id) {
        Cursor cursor = database.rawQuery("SELECT * FROM offline_source WHERE os_id=" + id, null);
        OfflineTrackStore trackStore = new OfflineTrackStore(context);
        Playlist source = null;
        if (cursor.moveToFirst()) {

            source = new Playlist(
                    cursor.getInt(cursor.getColumnIndex("os_id")),
                    cursor.getString(cursor.getColumnIndex("os_name")),
                    cursor.getString(cursor.getColumnIndex("os_thumb_url")),
                    cursor.getString(cursor.getColumnIndex("os_author_name")),
                    cursor.getInt(cursor.getColumnIndex("os_author_id")),
                    cursor.getInt(cursor.getColumnIndex("os_is_liked")),
                    null,
                    0
            );
            source.setSongs(trackStore.getMissingTracks(source.getId()));
        }
        cursor.close();
        return source;
    }

    /**
     * Counts every stored track of the source, with or without a file, and syncs their stored
     * paths along the way. It returns 0 when the source row is absent.
     */
    public int getTrackCount(int id) {
        Cursor cursor = database.rawQuery("SELECT * FROM offline_source WHERE os_id=" + id, null);
        OfflineTrackStore trackStore = new OfflineTrackStore(context);
        Playlist source = null;
        if (cursor.moveToFirst()) {
            source = new Playlist(
                    cursor.getInt(cursor.getColumnIndex("os_id")),
                    cursor.getString(cursor.getColumnIndex("os_name")),
                    cursor.getString(cursor.getColumnIndex("os_thumb_url")),
                    cursor.getString(cursor.getColumnIndex("os_author_name")),
                    cursor.getInt(cursor.getColumnIndex("os_author_id")),
                    cursor.getInt(cursor.getColumnIndex("os_is_liked")),
                    null,
                    0
            );
            source.setSongs(trackStore.getTracks(source.getId()));
        }
        cursor.close();
        if (source != null) {
            return source.getSongs().size();
        }
        return 0;
    }

    // True when every stored track of the source has a local file
    public Boolean isComplete(int parentId) {
        OfflineTrackStore store = new OfflineTrackStore(context);
        // Worked example: 5 stored tracks, 3 of them on disk, gives 5 == 3, so the result is
        // false. A parent with no track rows gives 0 == 0, which is true, and the source row
        // itself is never checked.
        int trackCount = store.getTracks(parentId).size();
        int playableTrackCount = store.getPlayableTracks(parentId).size();
        return trackCount == playableTrackCount;
    }

    /**
     * Only checks that the source row is present, so this can be true while the source has no
     * tracks.
     */
    public boolean exists(int id) {
        Cursor cursor = database.rawQuery("SELECT * FROM offline_source WHERE os_id=" + id, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Delegates to OfflineTrackStore, which changes only the row that matches both the track id
     * and the parent id.
     */
    public void updateTrackPath(int parentId, int id, String path) {
        OfflineTrackStore store = new OfflineTrackStore(context);
        store.updateLocalPath(parentId, id, path);

    }

    public void clearTrackPath(int parentId, int id) {
        OfflineTrackStore store = new OfflineTrackStore(context);
        store.clearLocalPath(parentId, id);

    }

}
