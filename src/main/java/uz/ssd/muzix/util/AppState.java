/*
 * Process-wide settings and cached data kept in static fields that any code can read and write
 * directly, with no locking. The defaults are an empty search query, filter "all" and Wi-Fi-only
 * on.
 */
package uz.ssd.muzix.util;

import java.util.ArrayList;

import org.json.JSONArray;

import uz.ssd.muzix.model.Ad;
import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.model.TrackMetadata;

public class AppState {

    public static com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    public static String searchQuery = "";
    public static String filter = "all";
    public static TrackMetadata user;
    public static ArrayList<Artist> defaultCovers;
    public static ArrayList<Ad> banners;
    public static ArrayList<Folder> genres;
    /**
     * This is a boxed Long, so it is null until assigned, and unboxing it before then throws
     * NullPointerException.
     */
    public static Long lastUpdateTime;
    public static boolean nonStopPlay;
    public static boolean autoDownload;
    public static boolean onlyWifi = true;
    public static JSONArray genreIds;

    public static int MODE_WIFI = 1;
    public static int MODE_MOBILE = 2;
    public static int MODE_NO_CONNECTION = 3;
}
