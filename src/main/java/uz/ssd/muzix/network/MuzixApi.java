/*
 * Builds and sends every call this client makes to its app server, delivering results only through
 * the caller's ServiceListener and never through return values. Each public method puts together a
 * JSON body (or none) and a URL under baseUrl into a ServerRequest, and pairs it with a ServerTask
 * that carries a numeric action id and the listener. When MuzixUtils.checkNetwork reports a
 * connection, resetQueue prunes started entries and then the task is executed. When offline, most
 * methods show a toast and park the request/task pair in two static parallel lists that every
 * instance shares, which retryPending later executes in order. The genre and playlist-cover
 * loaders answer from local DAOs first, and the banner loader falls back to its DAO when offline;
 * these cached replies are Intents carrying the same action id the network task would use.
 */
package uz.ssd.muzix.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.data.BannerDao;
import uz.ssd.muzix.data.DefaultCoverDao;
import uz.ssd.muzix.data.GenreDao;
import uz.ssd.muzix.model.Ad;
import uz.ssd.muzix.model.Artist;
import uz.ssd.muzix.model.Folder;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

/**
 * Instances hold no fields of their own. All queue state is static, so a request queued through
 * one instance can be retried or pruned through any other.
 */
public class MuzixApi {

    /**
     * Every URL is concatenated from this at call time, so a reassignment affects only later
     * calls. logout turns the "/api/" part into "/user/logout", so the value must contain "/api/"
     * for that URL to change.
     */
    public static String baseUrl = "https://app-server.example/api/";
    /**
     * Parallel to pendingTasks: entry i here is the request for task i there. Every add and remove
     * must touch both lists at the same index, or retryPending will pair tasks with the wrong
     * requests.
     */
    private static ArrayList<ServerRequest> pendingRequests = new ArrayList<>();
    /**
     * Tasks queued while offline. Entries leave only through resetQueue, and retryPending does not
     * remove them.
     */
    private static ArrayList<ServerTask> pendingTasks = new ArrayList<>();


    /**
     * Clears the requests of the pending queue that have been sent; those still waiting for the
     * connection stay until retryPending sends them
     *
     * @param action action type
     */
    private void resetQueue(int action) {
        // Prunes by task status only; the action argument plays no part in which entries go.
        if (pendingTasks != null) {
            // Walks backwards so that removing index i does not shift the indices still to be
            // visited. Example: tasks [finished, pending, running] → i=2 removed, i=1 kept, i=0
            // removed, leaving only the former index 1.
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                // RUNNING and FINISHED tasks are dropped; only tasks never started survive, which
                // are the ones queued offline and not yet retried.
                if (pendingTasks.get(i).getStatus() != AsyncTask.Status.PENDING) {
                    pendingTasks.remove(i);
                    // Same index removed from the request list to keep the two lists aligned.
                    pendingRequests.remove(i);
                }
            }
        }
    }

    /**
     * Shows toast for offline mode
     *
     * @param context context
     */
    private void showOfflineToast(Context context) {
        // Called on every offline branch that queues a request, and once by retryPending when it
        // stops early. trackPlayed and login never call it.
        Toast.makeText(context, "Отсутствует интернет соединение.", Toast.LENGTH_LONG).show();
    }

    /**
     * Add pending request
     *
     * @param request server request
     * @param task    server task
     */
    private void addPending(ServerRequest request, ServerTask task) {
        // Appended in the same order to both lists so that the index pairing holds. Nothing
        // filters duplicates: calling the same method twice while offline queues two separate
        // requests, and both run on retry.
        pendingRequests.add(request);
        pendingTasks.add(task);
    }


    /**
     * Logout
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void logout(Context context, ServiceListener serviceListener) {
        // No body. The URL comes from replacing "/api/" in baseUrl, so logout leaves the api path,
        // unlike every other call here.
        ServerRequest serverRequest = new ServerRequest(baseUrl.replace("/api/", "/user/logout"), null);
        ServerTask serverTask = new ServerTask(30, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            // resetQueue runs before execute, and the new task is not in the queue, so the prune
            // cannot touch it.
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Unlike register, login has no network check and never queues: the task is always executed at
     * once, and any offline outcome is left to ServerTask and the listener.
     */
    public void login(Context context, ServiceListener serviceListener, String email, String pass) {
        try {
            JSONObject data = new JSONObject();
            // The token is signHmac of the email. register and facebookLogin build their token the
            // same way from their identity value.
            data.put("token", MuzixUtils.signHmac(email));
            data.put("email", email);
            data.put("pass", pass);
            // Credentials go into preferences before the request is sent, so they persist even if
            // the server rejects them. If pass is null, put removes the "pass" key and
            // getString("pass") throws JSONException. The email preference is already written at
            // that point, and no request goes out.
            MuzixUtils.putPref(context, "email", data.getString("email"));
            MuzixUtils.putPref(context, "pass", data.getString("pass"));
            ServerRequest serverRequest = new ServerRequest(baseUrl + "login", data);
            ServerTask serverTask = new ServerTask(0, serviceListener);
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a play without any offline handling. With no network the request is dropped
     * silently: no toast and no queue entry.
     */
    public void trackPlayed(Context context, ServiceListener serviceListener, int id, JSONObject parent) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", id);
            // The "parent" key is left out entirely when parent is null rather than being sent as
            // a null value.
            if (parent != null) {
                data.put("parent", parent);
            }
            ServerRequest serverRequest = new ServerRequest(baseUrl + "track-played", data);
            ServerTask serverTask = new ServerTask(39, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Retries all pending requests
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void retryPending(Context context, ServiceListener serviceListener) {
        // Executes queued tasks in the order they were queued, each with its own stored request,
        // and reports through the listener each task was created with. Entries are not removed
        // here; they go only at the next online send, through resetQueue.
        if (pendingTasks != null) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                // The network is checked before each item. If it drops partway through, the loop
                // stops after one toast, and the items already executed stay started.
                if (MuzixUtils.checkNetwork(context)) {
                    try {
                        // A ServerTask can run only once. If retryPending is called again before
                        // any resetQueue, already-started entries throw IllegalStateException,
                        // which is printed and skipped so later entries still run.
                        pendingTasks.get(i).execute(pendingRequests.get(i));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    showOfflineToast(context);
                    break;
                }
            }
        }
    }

    /**
     * Search for albums
     *
     * @param context         context
     * @param serviceListener service callback
     * @param term            search term
     * @param page            page number
     * @param ids             genre ids
     */
    public void searchAlbums(Context context, ServiceListener serviceListener, String term, int page, JSONArray ids) {
        // All four search methods post to the same "search" URL and differ in "type" and action
        // id. "last" carries the page number and "limit" is fixed at 20. A null ids argument
        // removes the "genres" key instead of sending null.
        try {
            JSONObject data = new JSONObject();
            data.put("type", "album");
            data.put("query", term);
            data.put("last", page);
            data.put("limit", 20);
            data.put("genres", ids);
            // Region comes from the shared AppState.filter at call time. Only the album and track
            // searches send it.
            data.put("region", AppState.filter);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "search", data);
            // Action 8 is how the listener tells album results apart from other searches hitting
            // the same endpoint.
            ServerTask serverTask = new ServerTask(8, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Search for artists
     *
     * @param context         context
     * @param serviceListener service callback
     * @param term            search term
     * @param page            page number
     * @param ids             genre ids
     */
    public void searchArtists(Context context, ServiceListener serviceListener, String term, int page, JSONArray ids) {
        // Same body as searchAlbums without "region", so an artist search ignores AppState.filter.
        // Action 33.
        try {
            JSONObject data = new JSONObject();
            data.put("type", "artist");
            data.put("query", term);
            data.put("last", page);
            data.put("limit", 20);
            data.put("genres", ids);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "search", data);
            ServerTask serverTask = new ServerTask(33, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Search for playlists
     *
     * @param context         context
     * @param serviceListener service callback
     * @param term            search term
     * @param page            page number
     * @param ids             genre ids
     */
    public void searchPlaylists(Context context, ServiceListener serviceListener, String term, int page, JSONArray ids) {
        // Same shape as searchArtists with type "playlist", again without "region". Action 7.
        try {
            JSONObject data = new JSONObject();
            data.put("type", "playlist");
            data.put("query", term);
            data.put("last", page);
            data.put("limit", 20);
            data.put("genres", ids);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "search", data);
            ServerTask serverTask = new ServerTask(7, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Search for tracks
     *
     * @param context         context
     * @param serviceListener service callback
     * @param term            search term
     * @param page            page number
     * @param ids             genre ids
     */
    public void searchTracks(Context context, ServiceListener serviceListener, String term, int page, JSONArray ids) {
        // Track search is the one besides albums that sends AppState.filter as "region". Action 9.
        try {
            JSONObject data = new JSONObject();
            data.put("type", "track");
            data.put("query", term);
            data.put("last", page);
            data.put("limit", 20);
            data.put("genres", ids);
            data.put("region", AppState.filter);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "search", data);
            ServerTask serverTask = new ServerTask(9, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers user with email and password
     *
     * @param context         context
     * @param serviceListener service callback
     * @param email           email address
     * @param pass            password
     */
    public void register(Context context, ServiceListener serviceListener, String email, String pass) {
        // Builds the same body as login, but checks the network first and queues the request
        // offline. Credentials are stored before sending, even when the request is only queued.
        try {
            JSONObject data = new JSONObject();
            data.put("token", MuzixUtils.signHmac(email));
            data.put("email", email);
            data.put("pass", pass);
            MuzixUtils.putPref(context, "email", data.getString("email"));
            MuzixUtils.putPref(context, "pass", data.getString("pass"));
            ServerRequest serverRequest = new ServerRequest(baseUrl + "register", data);
            ServerTask serverTask = new ServerTask(1, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Update user profile
     *
     * @param context         context
     * @param serviceListener service callback
     * @param username        user display name
     * @param firstName       first name
     * @param lastName        last name
     * @param ageMin          minimum age
     * @param ageMax          maximum age
     * @param dob             date of birth
     * @param gender          gender
     * @param timezone        timezone
     */
    public void updateProfile(Context context, ServiceListener serviceListener, String username, String firstName, String lastName, int ageMin, int ageMax, String dob, String gender, String timezone) {
        // Every field is always sent. Null strings drop their keys because put removes a key given
        // a null value. ageMin and ageMax go out as given, with no check that min ≤ max.
        try {
            JSONObject data = new JSONObject();
            data.put("username", username);
            data.put("first_name", firstName);
            data.put("last_name", lastName);
            data.put("age_min", ageMin);
            data.put("age_max", ageMax);
            data.put("dob", dob);
            data.put("gender", gender);
            data.put("timezone", timezone);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "profile/update", data);
            ServerTask serverTask = new ServerTask(3, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Add tracks to playlist
     *
     * @param context         context
     * @param serviceListener service callback
     * @param id              playlist id
     * @param type            type
     * @param trackIds        track ids
     */
    public void addTracksToPlaylist(Context context, ServiceListener serviceListener, int id, String type, String trackIds) {
        // The playlist id goes into the URL path, while the body's "id" key carries the trackIds
        // string unchanged.
        try {
            JSONObject data = new JSONObject();
            data.put("id", trackIds);
            // Every occurrence of "song" is replaced, e.g. "song" → "track" and "songs" →
            // "tracks". A null type throws NullPointerException, which the JSONException catch
            // does not stop.
            data.put("type", type.replace("song", "track"));
            ServerRequest serverRequest = new ServerRequest(baseUrl + "playlist/" + id + "/add-tracks", data);
            ServerTask serverTask = new ServerTask(28, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cookie string as-is under "cookie". Action 37; queued when offline like most
     * calls.
     */
    public void checkCookie(Context context, ServiceListener serviceListener, String cookie) {
        try {
            JSONObject data = new JSONObject();
            data.put("cookie", cookie);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "cookie-check", data);
            ServerTask serverTask = new ServerTask(37, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a gift
     *
     * @param context         context
     * @param serviceListener service callback
     * @param from            sender
     * @param to              recipient
     * @param desc            description
     * @param cover           cover data
     * @param tracks          tracks array
     */
    public void addGift(Context context, ServiceListener serviceListener, String from, String to, String desc, JSONObject cover, JSONArray tracks) {
        // cover and tracks are embedded exactly as the caller built them. Nothing here checks
        // their shape. Action 25.
        try {
            JSONObject data = new JSONObject();
            data.put("from", from);
            data.put("to", to);
            data.put("description", desc);
            data.put("cover", cover);
            data.put("tracks", tracks);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "gift/add", data);
            ServerTask serverTask = new ServerTask(25, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a playlist
     *
     * @param context         context
     * @param serviceListener service callback
     * @param title           title
     * @param cover           cover data
     * @param tracks          tracks array
     * @param isPrivate       is private
     */
    public void addPlaylist(Context context, ServiceListener serviceListener, String title, JSONObject cover, JSONArray tracks, int isPrivate) {
        try {
            JSONObject data = new JSONObject();
            data.put("name", title);
            // The flag is inverted into "public": 0 sends public 1, and any other value (1, -1, 2)
            // sends public 0.
            if (isPrivate == 0) {
                data.put("public", 1);
            } else {
                data.put("public", 0);
            }

            data.put("cover", cover);
            data.put("tracks", tracks);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "playlist/add", data);
            ServerTask serverTask = new ServerTask(14, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Delete playlist
     *
     * @param context         context
     * @param serviceListener service callback
     * @param id              playlist id
     */
    public void deletePlaylist(Context context, ServiceListener serviceListener, int id) {
        // No body; the id is only in the path. Offline, the delete is queued and runs at the next
        // retryPending, possibly long after the user asked for it.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "playlist/" + id + "/delete", null);
        ServerTask serverTask = new ServerTask(15, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Logs in with facebook account
     *
     * @param context         context
     * @param serviceListener service callback
     * @param userId          user id
     * @param accessToken     access token
     * @param profile         profile data json object
     */
    public void facebookLogin(Context context, ServiceListener serviceListener, String userId, String accessToken, JSONObject profile) {
        // Reuses the login field names: userId is sent as "email" and accessToken as "pass". They
        // are stored under the same preference keys, so they overwrite any earlier email/password
        // values.
        try {
            JSONObject data = new JSONObject();
            data.put("token", MuzixUtils.signHmac(userId));
            data.put("email", userId);
            data.put("pass", accessToken);
            data.put("profile", profile);
            MuzixUtils.putPref(context, "email", data.getString("email"));
            MuzixUtils.putPref(context, "pass", data.getString("pass"));
            ServerRequest serverRequest = new ServerRequest(baseUrl + "fb-login", data);
            ServerTask serverTask = new ServerTask(6, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads banner ads
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadAds(Context context, ServiceListener serviceListener) {
        // The banner cache is read on every call, even though the online branch ignores it and
        // goes to the network.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "ads", null);
        ServerTask serverTask = new ServerTask(5, serviceListener);
        BannerDao bannerDao = new BannerDao(context);
        ArrayList<Ad> ads = bannerDao.loadBanners();
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            // A request is queued offline only when the cache is null or empty. Otherwise the
            // listener is answered synchronously.
            if (ads == null || ads.size() == 0) {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            } else {
                // The Intent imitates a network reply: action 5 matches the task's action, and the
                // cached list travels as the "data" extra.
                Intent intent = new Intent();
                intent.putExtra("action", 5);
                intent.putExtra("data", ads);
                serviceListener.onResponse(intent);
            }
        }
    }


    /**
     * Loads album data
     *
     * @param context         context
     * @param serviceListener service callback
     * @param id              album id
     */
    public void loadAlbum(Context context, ServiceListener serviceListener, int id) {
        // No body; the album id is only in the path. Action 17.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "album/" + id, null);
        ServerTask serverTask = new ServerTask(17, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Loads artist albums
     *
     * @param context         context
     * @param serviceListener service callback
     * @param artistId        artist id
     * @param last            page number
     */
    public void loadArtistAlbums(Context context, ServiceListener serviceListener, int artistId, int last) {
        // Paging goes in the body ("last", limit 20), and the artist id goes in the path. Action
        // 34.
        try {
            JSONObject data = new JSONObject();
            data.put("last", last);
            data.put("limit", 20);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "artist/" + artistId + "/album", data);
            ServerTask serverTask = new ServerTask(34, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads artist tracks
     *
     * @param context         context
     * @param serviceListener service callback
     * @param artistId        artist id
     * @param last            page number
     */
    public void loadArtistTracks(Context context, ServiceListener serviceListener, int artistId, int last) {
        // Same paging body as loadArtistAlbums, with the "track" path. Action 35.
        try {
            JSONObject data = new JSONObject();
            data.put("last", last);
            data.put("limit", 20);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "artist/" + artistId + "/track", data);
            ServerTask serverTask = new ServerTask(35, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads playlist cover data
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadPlaylistCovers(Context context, ServiceListener serviceListener) {
        // Cache first: any non-empty DefaultCoverDao result answers at once with action 18, and
        // the network is skipped even when online. The server is asked only when the cache is null
        // or empty. The request objects are built anyway.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "playlist/covers", null);
        ServerTask serverTask = new ServerTask(18, serviceListener);
        DefaultCoverDao defaultCoverDao = new DefaultCoverDao(context);
        ArrayList<Artist> list = defaultCoverDao.loadDefaultCovers();
        if (list != null && list.size() != 0) {
            Intent intent = new Intent();
            intent.putExtra("action", 18);
            intent.putExtra("data", list);
            serviceListener.onResponse(intent);
        } else if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Load genres data
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadGenres(Context context, ServiceListener serviceListener) {
        // Cache first, like loadPlaylistCovers. A non-empty GenreDao list answers immediately with
        // action 29, and the request is built only on a cache miss.
        GenreDao genreDao = new GenreDao(context);
        ArrayList<Folder> list = genreDao.loadGenres();
        if (list != null && list.size() != 0) {
            Intent intent = new Intent();
            intent.putExtra("action", 29);
            intent.putExtra("data", list);
            serviceListener.onResponse(intent);
        } else {
            ServerRequest serverRequest = new ServerRequest(baseUrl + "genres", null);
            ServerTask serverTask = new ServerTask(29, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        }
    }


    /**
     * Loads gift data
     *
     * @param context         context
     * @param serviceListener service callback
     * @param key             gift key
     */
    public void loadGift(Context context, ServiceListener serviceListener, String key) {
        // The key is appended to the path as given, with no encoding. Action 22.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "gift/" + key, null);
        ServerTask serverTask = new ServerTask(22, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Loads user bookmarked albums
     *
     * @param context         context
     * @param serviceListener service callback
     * @param userId          user id
     */
    public void loadAlbumBookmarks(Context context, ServiceListener serviceListener, int userId) {
        // Action 27. loadPlaylistBookmarks differs only by the last path segment and action 26.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "user/" + userId + "/bookmarks/album", null);
        ServerTask serverTask = new ServerTask(27, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Loads user bookmarked playlists
     *
     * @param context         context
     * @param serviceListener service callback
     * @param userId          user id
     */
    public void loadPlaylistBookmarks(Context context, ServiceListener serviceListener, int userId) {
        // Action 26 lets the listener tell these playlist bookmarks apart from album bookmarks.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "user/" + userId + "/bookmarks/playlist", null);
        ServerTask serverTask = new ServerTask(26, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Loads all gifts sent to the current user
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadGiftsTo(Context context, ServiceListener serviceListener) {
        // No user id in the URL, unlike the bookmark and playlist loaders. Action 23.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "gifts/to", null);
        ServerTask serverTask = new ServerTask(23, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Loads all playlists of the user
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadUserPlaylists(Context context, ServiceListener serviceListener) {
        // Reads AppState.user.getId() while building the URL, so AppState.user must be set first
        // or this throws NullPointerException. loadMyPlaylists hits the same URL; only the action
        // id (21 here, 42 there) tells the two results apart.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "user/" + AppState.user.getId() + "/playlists", null);
        ServerTask serverTask = new ServerTask(21, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Loads single playlist data
     *
     * @param context         context
     * @param serviceListener service callback
     * @param id              playlist id
     */
    public void loadPlaylist(Context context, ServiceListener serviceListener, int id) {
        // No body; the playlist id is only in the path. Action 16.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "playlist/" + id, null);
        ServerTask serverTask = new ServerTask(16, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Loads all playlists for current user
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadMyPlaylists(Context context, ServiceListener serviceListener) {
        // Same request as loadUserPlaylists, with the same AppState.user requirement, but action
        // 42.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "user/" + AppState.user.getId() + "/playlists", null);
        ServerTask serverTask = new ServerTask(42, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }


    /**
     * Fetches one talent entry by the given artist id. Action 32.
     */
    public void loadTalent(Context context, ServiceListener serviceListener, int artistId) {
        ServerRequest serverRequest = new ServerRequest(baseUrl + "talent/" + artistId, null);
        ServerTask serverTask = new ServerTask(32, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }

    /**
     * Loads talent list
     *
     * @param context         context
     * @param serviceListener service callback
     * @param page            page number
     */
    public void loadTalents(Context context, ServiceListener serviceListener, int page) {
        // Pages by "last" like the other lists, but with a limit of 10 instead of 20. Action 31.
        try {
            JSONObject data = new JSONObject();
            data.put("last", page);
            data.put("limit", 10);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "talents", data);
            ServerTask serverTask = new ServerTask(31, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads default album list
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadDefaultAlbums(Context context, ServiceListener serviceListener) {
        // A fixed first page: empty query, "last" 0, limit 10. The region is the literal "zar" and
        // not AppState.filter. Action 11.
        try {
            JSONObject data = new JSONObject();
            data.put("type", "album");
            data.put("query", "");
            data.put("last", 0);
            data.put("limit", 10);
            data.put("region", "zar");
            ServerRequest serverRequest = new ServerRequest(baseUrl + "search", data);
            ServerTask serverTask = new ServerTask(11, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads default playlist list
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadDefaultPlaylists(Context context, ServiceListener serviceListener) {
        // Same fixed first page as loadDefaultAlbums, with type "playlist" and no "region" key.
        // Action 10.
        try {
            JSONObject data = new JSONObject();
            data.put("type", "playlist");
            data.put("query", "");
            data.put("last", 0);
            data.put("limit", 10);
            ServerRequest serverRequest = new ServerRequest(baseUrl + "search", data);
            ServerTask serverTask = new ServerTask(10, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads default album list for UZBEK
     *
     * @param context         context
     * @param serviceListener service callback
     */
    public void loadDefaultAlbumsUzb(Context context, ServiceListener serviceListener) {
        // Identical to loadDefaultAlbums except for region "uzb" and action 36, so both lists can
        // be requested side by side and routed apart.
        try {
            JSONObject data = new JSONObject();
            data.put("type", "album");
            data.put("query", "");
            data.put("last", 0);
            data.put("limit", 10);
            data.put("region", "uzb");
            ServerRequest serverRequest = new ServerRequest(baseUrl + "search", data);
            ServerTask serverTask = new ServerTask(36, serviceListener);
            if (MuzixUtils.checkNetwork(context)) {
                resetQueue(serverTask.action);
                serverTask.execute(serverRequest);
            } else {
                showOfflineToast(context);
                addPending(serverRequest, serverTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Add to bookmarks
     *
     * @param context         context
     * @param serviceListener service callback
     * @param type            type
     * @param id              id
     */
    public void addBookmark(Context context, ServiceListener serviceListener, String type, int id) {
        // Both type and id go into the path unencoded, with no body. Action 19; queued when
        // offline.
        ServerRequest serverRequest = new ServerRequest(baseUrl + "bookmark/" + type + "/" + id, null);
        ServerTask serverTask = new ServerTask(19, serviceListener);
        if (MuzixUtils.checkNetwork(context)) {
            resetQueue(serverTask.action);
            serverTask.execute(serverRequest);
        } else {
            showOfflineToast(context);
            addPending(serverRequest, serverTask);
        }
    }
}
