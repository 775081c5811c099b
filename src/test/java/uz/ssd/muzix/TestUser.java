/*
 * Creates accounts and talks to the server over plain HTTP, bypassing the app, so tests can set up
 * state and check what the app sent. register makes a complete account, and start hands its
 * session to the app through preferences and follows the launch. Every other request goes through
 * the static post.
 */
package uz.ssd.muzix;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import stubhost.AppHost;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.util.MuzixUtils;

/** A user registered on the replacement server, and the app started as that user. */
final class TestUser {

    /**
     * Appended after nanoTime so that two users made in the same nanosecond still get different
     * names.
     */
    private static final AtomicInteger count = new AtomicInteger();

    final String email;
    /**
     * Shared by every user; start saves it so the app can log in again when its cookie is
     * rejected.
     */
    final String pass = "secret1";
    final String username;
    final int id;
    final String cookie;

    private TestUser(String email, String username, int id, String cookie) {
        this.email = email;
        this.username = username;
        this.id = id;
        this.cookie = cookie;
    }

    /** Registers a new user with a full profile, straight on the server. */
    static TestUser register() throws Exception {
        AppHost.start();
        String name = "user" + System.nanoTime() + count.incrementAndGet();
        String email = name + "@mail.test";
        JSONObject data = post("register", null, new JSONObject().put("token", MuzixUtils.signHmac(email))
                .put("email", email).put("pass", "secret1")).getJSONObject("data");
        String cookie = data.getString("cookie");
        // A filled-in profile makes a launch go to the dashboard instead of the profile form that
        // an account without a profile gets.
        post("profile/update", cookie, new JSONObject().put("username", name).put("first_name", "Ali")
                .put("last_name", "Valiev").put("age_min", 0).put("age_max", 99).put("dob", "1990-01-01")
                .put("gender", "male").put("timezone", "+05:00"));
        return new TestUser(email, name, data.getInt("user_id"), cookie);
    }

    /** Starts the app with this user's saved session and follows it to the dashboard. */
    DashBoardActivity start() throws Exception {
        // All three are written before the launch, which reads them when it starts.
        MuzixUtils.putPref(RuntimeEnvironment.getApplication(), "cookie", cookie);
        MuzixUtils.putPref(RuntimeEnvironment.getApplication(), "email", email);
        MuzixUtils.putPref(RuntimeEnvironment.getApplication(), "pass", pass);
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        Activity next = AppHost.follow(10000);
        return (DashBoardActivity) next;
    }

    /** Sends one request to the server as this user (or with no session) and returns its JSON. */
    static JSONObject post(String path, String cookie, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MuzixApi.baseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null cookie sends the request with no session, as register and login need.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            // A null body still sends an empty body, because output is enabled.
            out.write((body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next return the whole response, and an empty response becomes {};
        // an HTTP error status makes getInputStream throw, which fails the caller.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    JSONObject post(String path, JSONObject body) throws Exception {
        return post(path, cookie, body);
    }

    /** The ids of what this user likes of a type ("playlist" or "album"), as the server holds them, e.g. "[3,6]". */
    String likes(String type) {
        try {
            // Sent with an empty body; the list's key is the type plus s, e.g. playlists.
            return ids(post("user/" + id + "/bookmarks/" + type, null).getJSONObject("data").getJSONArray(type + "s"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The ids of the items of a server list, e.g. "[1,4]". */
    static String ids(JSONArray items) throws Exception {
        StringBuilder ids = new StringBuilder("[");
        for (int i = 0; i < items.length(); i++) {
            ids.append(i > 0 ? "," : "").append(items.getJSONObject(i).getInt("id"));
        }
        return ids.append("]").toString();
    }
}
