package uz.ssd.muzix.util;

import java.util.ArrayList;

import org.json.JSONArray;

import uz.ssd.muzix.model.Ad;
import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.model.TrackMetadata;

/**
 * Process-wide state held in static fields; values live as long as the class is loaded and are
 * shared by every caller.
 */
public class AppState {

    public static com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
    public static String searchQuery = "";
    public static String filter = "all";
    public static TrackMetadata player;
    public static ArrayList<Artist> playlists;
    public static ArrayList<Ad> albums;
    public static ArrayList<Folder> songs;
    public static Long lastPlayedId;
    public static boolean isSearching;
    public static boolean isRefreshing;
    public static boolean showHints = true;
    public static JSONArray queue;

    /**
     * Plain ints, not constants, so any code can reassign them at runtime.
     */
    public static int MODE_SONGS = 1;
    public static int MODE_ALBUMS = 2;
    public static int MODE_ARTISTS = 3;
}
