/*
 * Stand-in for the Muzix backend (MuzixApi.baseUrl), which can't be had: a small working server
 * written from the app's requests (gaps/core.md section 4) and the parsers' keys (CONTRACT.md).
 * Catalogue from catalog.json, users/sessions/playlists/likes/gifts/plays in memory. Every answer
 * is built from that data and the request; media (WAV tones, PNG placeholders) is generated.
 *
 *   java stubserver.MuzixServer [port=8089] [catalog=stubs/server/catalog.json]   (-Dmuzix.signKey=...)
 *   MuzixServer s = MuzixServer.start(0); MuzixApi.baseUrl = s.baseUrl(); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MuzixServer {

    public static final String DEFAULT_CATALOG = "stubs/server/catalog.json";
    public static final String DEFAULT_SIGN_KEY = "muzix-sign-key";
    private static final String[] PROFILE_KEYS =
            {"username", "first_name", "last_name", "age_min", "age_max", "dob", "gender", "picture", "timezone"};
    private static final byte[] PNG_MAGIC = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /** An error answer {error_code, error_message}; code 404 without a message means no such route (HTTP 404). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static final class User {
        int id;
        String email, pass, fbId;
        final JSONObject profile = new JSONObject();
        final Set<String> likes = new LinkedHashSet<>();   // "type:id"
    }

    private static final class Playlist {
        int id, authorId;   // authorId 0 = catalogue
        String name, thumb;
        boolean pub = true;
        final List<Integer> tracks = new ArrayList<>();
    }

    private static final class Gift {
        int id, fromUid;
        String key, from, to, desc, cover, created;
        List<Integer> tracks;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String signKey;
    private final SecureRandom random = new SecureRandom();

    private final JSONArray genres, covers, banners;
    private final Map<Integer, JSONObject> artists = new LinkedHashMap<>(), albums = new LinkedHashMap<>(),
            tracks = new LinkedHashMap<>(), talents = new LinkedHashMap<>();

    private final Map<Integer, Playlist> playlists = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Gift> gifts = new LinkedHashMap<>();
    private final Map<Integer, Integer> plays = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private int nextPlaylistId = 1000;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        MuzixServer s = start(port, args.length > 1 ? args[1] : null, System.getProperty("muzix.signKey", DEFAULT_SIGN_KEY));
        System.out.println("Muzix stand-in server: " + s.baseUrl());
    }

    public static MuzixServer start(int port) throws IOException, JSONException {
        return start(port, null, DEFAULT_SIGN_KEY);
    }

    /** catalogPath null: -Dmuzix.catalog, else stubs/server/catalog.json, else /catalog.json on the class path. */
    public static MuzixServer start(int port, String catalogPath, String signKey) throws IOException, JSONException {
        MuzixServer s = new MuzixServer(port, new JSONObject(readCatalog(catalogPath)), signKey);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private static String readCatalog(String path) throws IOException {
        if (path == null) path = System.getProperty("muzix.catalog");
        Path p = Paths.get(path != null ? path : DEFAULT_CATALOG);
        if (Files.exists(p)) return Files.readString(p);
        if (path == null) {
            try (InputStream in = MuzixServer.class.getResourceAsStream("/catalog.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        throw new FileNotFoundException("catalogue not found: " + p.toAbsolutePath());
    }

    private MuzixServer(int port, JSONObject cat, String signKey) throws IOException, JSONException {
        this.signKey = signKey;
        genres = cat.getJSONArray("genres");
        covers = cat.getJSONArray("covers");
        banners = cat.getJSONArray("banners");
        for (JSONObject a : objects(cat.getJSONArray("artists"))) artists.put(a.getInt("id"), a);
        for (JSONObject a : objects(cat.getJSONArray("albums"))) {
            albums.put(a.getInt("id"), a);
            for (JSONObject t : objects(a.getJSONArray("tracks"))) tracks.put(t.getInt("id"), t.put("album_id", a.getInt("id")));
        }
        for (JSONObject t : objects(cat.getJSONArray("talents"))) talents.put(t.getInt("id"), t);
        for (JSONObject o : objects(cat.getJSONArray("playlists"))) {
            Playlist p = new Playlist();
            p.id = o.getInt("id");
            p.name = o.getString("name");
            p.thumb = "/media/image/playlist-" + p.id + ".png";
            p.tracks.addAll(ints(o.getJSONArray("tracks")));
            playlists.put(p.id, p);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "muzix-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, new String(in, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Cookie"), base);
            }
            if (answer == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);   // fixed length: Content-Length
        ex.getResponseBody().write(body);
    }

    private JSONObject answer(String path, String text, String cookie, String base) throws JSONException {
        try {
            JSONObject body = text.isBlank() ? new JSONObject() : new JSONObject(text);
            if (path.equals("/user/logout")) {
                sessions.remove(sid(cookie));
                return new JSONObject().put("error_code", 0);
            }
            if (!path.startsWith("/api/")) return null;
            JSONObject data = route(path.substring("/api/".length()), body, sid(cookie), base);
            JSONObject answer = new JSONObject().put("error_code", 0);
            return data == null ? answer : answer.put("data", data);
        } catch (Fail f) {
            return f.code == 404 && f.getMessage() == null ? null
                    : new JSONObject().put("error_code", f.code).put("error_message", f.getMessage());
        } catch (JSONException e) {
            return new JSONObject().put("error_code", 400).put("error_message", "Неверный запрос: " + e.getMessage());
        }
    }

    /** The session id of a Cookie header "sid=<hex>" (other cookies in the header are skipped). */
    private static String sid(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                part = part.trim();
                if (part.startsWith("sid=")) return part.substring(4);
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- routes

    private JSONObject route(String route, JSONObject b, String sid, String base) throws JSONException {
        switch (route) {
            case "login": return login(b);
            case "register": return register(b);
            case "fb-login": return fbLogin(b);
        }
        User u = sessions.get(sid);
        if (u == null) throw new Fail(403, "Сессия истекла. Войдите снова.");
        String[] s = route.split("/");
        switch (route) {
            case "cookie-check": return signedIn(u, "sid=" + sid);
            case "profile/update": return updateProfile(u, b);
            case "ads": return list("ads", objects(banners), x -> new JSONObject().put("url", base + "/media/image/" + x.getString("image"))
                    .put("title", x.getString("title")).put("sub_title", x.getString("sub_title")));
            case "playlist/covers": return list("covers", strings(covers), f -> new JSONObject().put("url", base + "/media/image/" + f).put("filename", f));
            case "genres": return list("genres", objects(genres), g -> new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name")));
            case "search": return search(u, b, base);
            case "talents": return list("talents", page(new ArrayList<>(talents.values()), b, 10), t -> talentJson(u, t, base));
            case "playlist/add": return addPlaylist(u, b);
            case "gift/add": return addGift(u, b);
            case "gifts/to": return list("gifts", gifts.values().stream().filter(g -> g.to.equalsIgnoreCase(u.profile.optString("username", "\0"))).toList(),
                    g -> giftJson(u, g, base));
            case "track-played": return trackPlayed(b);
        }
        if (is(s, "talent", "#")) {
            JSONObject t = found(talents.get(num(s[1])), "Исполнитель не найден");
            int artist = t.getInt("artist_id");
            return talentJson(u, t, base)
                    .put("albums", array(albumsWhere(a -> a.getInt("artist_id") == artist), a -> albumJson(u, a, base, false)))
                    .put("playlists", array(playlistsWhere(p -> p.pub && p.tracks.stream().anyMatch(id -> artistOf(tracks.get(id)) == artist)),
                            p -> playlistJson(u, p, base, false)));
        }
        if (is(s, "artist", "#", "album") || is(s, "artist", "#", "track")) {
            int artist = num(s[1]);
            found(artists.get(artist), "Исполнитель не найден");
            return s[2].equals("album")
                    ? list("albums", page(albumsWhere(a -> a.getInt("artist_id") == artist), b, 20), a -> albumJson(u, a, base, false))
                    : list("tracks", page(tracksWhere(t -> artistOf(t) == artist), b, 20), t -> trackJson(u, t, base));
        }
        if (is(s, "album", "#")) return albumJson(u, found(albums.get(num(s[1])), "Альбом не найден"), base, true);
        if (is(s, "playlist", "#")) return playlistJson(u, visible(u, num(s[1])), base, true);
        if (is(s, "playlist", "#", "delete")) {
            Playlist p = own(u, num(s[1]));
            playlists.remove(p.id);
            for (User o : users.values()) o.likes.remove("playlist:" + p.id);
            return null;
        }
        if (is(s, "playlist", "#", "add-tracks")) return addTracks(u, own(u, num(s[1])), b);
        if (is(s, "bookmark", "*", "#")) return bookmark(u, s[1], num(s[2]));
        if (is(s, "user", "#", "playlists")) {
            int uid = num(s[1]);
            return list("playlists", playlistsWhere(p -> p.authorId == uid && (p.pub || uid == u.id)), p -> playlistJson(u, p, base, false));
        }
        if (is(s, "user", "#", "bookmarks", "playlist") || is(s, "user", "#", "bookmarks", "album")) {
            User o = users.get(num(s[1]));
            Set<String> likes = o == null ? Set.of() : o.likes;
            return s[3].equals("playlist")
                    ? list("playlists", playlistsWhere(p -> likes.contains("playlist:" + p.id) && (p.pub || p.authorId == u.id)), p -> playlistJson(u, p, base, false))
                    : list("albums", albumsWhere(a -> likes.contains("album:" + a.getInt("id"))), a -> albumJson(u, a, base, false));
        }
        if (is(s, "gift", "*")) return new JSONObject().put("gift", giftJson(u, found(gifts.get(s[1]), "Подарок не найден"), base));
        throw new Fail(404, null);
    }

    private JSONObject login(JSONObject b) throws JSONException {
        String email = signedEmail(b);
        User u = byEmail(email);
        if (u == null || !u.pass.equals(b.optString("pass"))) throw new Fail(401, "Неверный e-mail или пароль");
        return signedIn(u, newSession(u));
    }

    private JSONObject register(JSONObject b) throws JSONException {
        String email = signedEmail(b), pass = b.optString("pass");
        if (!email.contains("@")) throw new Fail(400, "Укажите e-mail");
        if (pass.length() < 6) throw new Fail(400, "Пароль должен содержать не менее 6 символов");
        if (byEmail(email) != null) throw new Fail(409, "Этот e-mail уже зарегистрирован");
        User u = newUser(email, pass);
        return new JSONObject().put("user_id", u.id).put("cookie", newSession(u));
    }

    /** Signs in the account of this Facebook id (pass), else links the account of this e-mail, else creates one. */
    private JSONObject fbLogin(JSONObject b) throws JSONException {
        String email = signedEmail(b), fbId = b.optString("pass");
        if (fbId.isEmpty()) throw new Fail(400, "Нет Facebook id");
        User u = users.values().stream().filter(x -> fbId.equals(x.fbId)).findFirst().orElse(byEmail(email));
        if (u == null) u = newUser(email, fbId);
        u.fbId = fbId;
        JSONObject p = b.optJSONObject("profile");
        for (String k : PROFILE_KEYS) {
            if (p != null && p.has(k) && !u.profile.has(k)) u.profile.put(k, p.get(k));
        }
        return signedIn(u, newSession(u));
    }

    private String signedEmail(JSONObject b) {
        String email = b.optString("email").trim();
        if (email.isEmpty() || !hmac(email).equalsIgnoreCase(b.optString("token"))) throw new Fail(400, "Неверная подпись запроса");
        return email;
    }

    private String hmac(String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private User byEmail(String email) {
        return users.values().stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private User newUser(String email, String pass) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.pass = pass;
        users.put(u.id, u);
        return u;
    }

    private String newSession(User u) {
        byte[] id = new byte[16];
        random.nextBytes(id);
        String sid = HexFormat.of().formatHex(id);
        sessions.put(sid, u);
        return "sid=" + sid;
    }

    /** data of login / fb-login / cookie-check: the profile is {} until the user has a username. */
    private JSONObject signedIn(User u, String cookie) throws JSONException {
        JSONObject profile = new JSONObject();
        if (u.profile.has("username")) {
            for (String k : PROFILE_KEYS) {
                boolean age = k.startsWith("age_");
                profile.put(k, age ? u.profile.optInt(k, k.equals("age_min") ? 0 : 99) : u.profile.optString(k, ""));
            }
        }
        return new JSONObject().put("user_id", u.id).put("cookie", cookie).put("profile", profile);
    }

    private JSONObject updateProfile(User u, JSONObject b) throws JSONException {
        String name = b.optString("username").trim();
        if (name.isEmpty()) throw new Fail(400, "Укажите Ваш логин");
        for (User o : users.values()) {
            if (o != u && name.equalsIgnoreCase(o.profile.optString("username"))) throw new Fail(409, "Этот логин уже занят");
        }
        for (String k : PROFILE_KEYS) {
            if (b.has(k)) u.profile.put(k, b.get(k));
        }
        u.profile.put("username", name);
        return null;
    }

    private JSONObject search(User u, JSONObject b, String base) throws JSONException {
        String q = b.optString("query").trim().toLowerCase(Locale.ROOT);
        String region = b.optString("region", "all");
        Set<Integer> wanted = new LinkedHashSet<>(ints(b.optJSONArray("genres")));
        Predicate<String> text = name -> q.isEmpty() || name.toLowerCase(Locale.ROOT).contains(q);
        Predicate<JSONObject> inRegion = a -> region.isEmpty() || region.equals("all") || region.equals(a.optString("region"));
        Predicate<Set<Integer>> inGenres = g -> wanted.isEmpty() || g.stream().anyMatch(wanted::contains);
        switch (b.optString("type")) {
            case "track":
                return list("tracks", page(tracksWhere(t -> (text.test(t.getString("name")) || text.test(artistName(artistOf(t))))
                        && inRegion.test(albumOf(t)) && inGenres.test(Set.of(albumOf(t).getInt("genre_id")))), b, 20), t -> trackJson(u, t, base));
            case "album":
                return list("albums", page(albumsWhere(a -> (text.test(a.getString("name")) || text.test(artistName(a.getInt("artist_id"))))
                        && inRegion.test(a) && inGenres.test(Set.of(a.getInt("genre_id")))), b, 20), a -> albumJson(u, a, base, false));
            case "artist":
                return list("artists", page(objectsWhere(artists, a -> text.test(a.getString("name"))
                        && inGenres.test(genresOf(albumsWhere(x -> x.getInt("artist_id") == a.getInt("id"))))), b, 20), a -> artistJson(a, base));
            case "playlist":
                return list("playlists", page(playlistsWhere(p -> p.pub && text.test(p.name)
                        && inGenres.test(genresOf(p.tracks.stream().map(id -> albumOf(tracks.get(id))).toList()))), b, 20), p -> playlistJson(u, p, base, false));
            default:
                throw new Fail(400, "Неизвестный тип поиска: " + b.optString("type"));
        }
    }

    private JSONObject addPlaylist(User u, JSONObject b) throws JSONException {
        String name = b.optString("name").trim();
        if (name.isEmpty()) throw new Fail(400, "Укажите название плейлиста");
        Playlist p = new Playlist();
        p.name = name;
        p.authorId = u.id;
        p.pub = b.optInt("public", 1) == 1;
        p.thumb = cover(b.optJSONObject("cover"));
        for (int id : ints(b.optJSONArray("tracks"))) {
            found(tracks.get(id), "Композиция не найдена: " + id);
            if (!p.tracks.contains(id)) p.tracks.add(id);
        }
        p.id = nextPlaylistId++;
        playlists.put(p.id, p);
        return new JSONObject().put("id", p.id);
    }

    /** Adds the tracks of the source {type, id: "<id>[,<id>...]"} that the playlist lacks. */
    private JSONObject addTracks(User u, Playlist p, JSONObject b) throws JSONException {
        String type = b.optString("type");
        List<Integer> add = new ArrayList<>();
        for (String part : b.optString("id").split(",")) {
            int id = num(part.trim());
            switch (type) {
                case "track": found(tracks.get(id), "Композиция не найдена"); add.add(id); break;
                case "album": add.addAll(ints(found(albums.get(id), "Альбом не найден").getJSONArray("tracks"), "id")); break;
                case "playlist": add.addAll(visible(u, id).tracks); break;
                case "gift": add.addAll(found(gifts.values().stream().filter(g -> g.id == id).findFirst().orElse(null), "Подарок не найден").tracks); break;
                default: throw new Fail(400, "Неизвестный тип: " + type);
            }
        }
        for (int id : add) {
            if (!p.tracks.contains(id)) p.tracks.add(id);
        }
        return new JSONObject().put("id", p.id).put("track_count", p.tracks.size());
    }

    private JSONObject bookmark(User u, String type, int id) throws JSONException {
        switch (type) {
            case "playlist": visible(u, id); break;
            case "album": found(albums.get(id), "Альбом не найден"); break;
            case "track": found(tracks.get(id), "Композиция не найдена"); break;
            case "user": found(talents.get(id), "Исполнитель не найден"); break;
            default: throw new Fail(400, "Неизвестный тип: " + type);
        }
        String key = type + ":" + id;
        boolean liked = u.likes.add(key) || !u.likes.remove(key);
        return new JSONObject().put("type", type).put("id", id).put("is_liked", liked);
    }

    private JSONObject addGift(User u, JSONObject b) throws JSONException {
        Gift g = new Gift();
        g.from = b.optString("from").trim();
        g.to = b.optString("to").trim();
        if (g.from.isEmpty() || g.to.isEmpty()) throw new Fail(400, "Укажите имена отправителя и получателя");
        g.tracks = ints(b.optJSONArray("tracks"));
        if (g.tracks.isEmpty()) throw new Fail(400, "Необходимо выбрать композиции для подарка");
        for (int id : g.tracks) found(tracks.get(id), "Композиция не найдена: " + id);
        g.cover = cover(b.optJSONObject("cover"));
        g.desc = b.optString("description");
        g.fromUid = u.id;
        g.id = gifts.size() + 1;
        byte[] key = new byte[6];
        random.nextBytes(key);
        g.key = HexFormat.of().formatHex(key);
        g.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        gifts.put(g.key, g);
        return new JSONObject().put("id", g.id).put("url", g.key);
    }

    private JSONObject trackPlayed(JSONObject b) throws JSONException {
        int id = b.optInt("id", -1);
        found(tracks.get(id), "Композиция не найдена");
        return new JSONObject().put("id", id).put("plays", plays.merge(id, 1, Integer::sum));
    }

    /** {default: <cover filename>} or {type: "png", file: <base64>}: the image's path on this server. */
    private String cover(JSONObject c) {
        if (c == null) throw new Fail(400, "Создайте обложку");
        if (c.has("default")) {
            String f = c.optString("default");
            if (!strings(covers).contains(f)) throw new Fail(400, "Неизвестная обложка: " + f);
            return "/media/image/" + f;
        }
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(c.optString("file"));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), PNG_MAGIC)) throw new Fail(400, "Обложка должна быть PNG");
        uploads.add(png);
        return "/media/upload/" + (uploads.size() - 1) + ".png";
    }

    // ---------------------------------------------------------------- lookups

    private Playlist visible(User u, int id) {
        Playlist p = playlists.get(id);
        if (p == null || !(p.pub || p.authorId == u.id)) throw new Fail(404, "Плейлист не найден");
        return p;
    }

    private Playlist own(User u, int id) {
        Playlist p = playlists.get(id);
        if (p == null || p.authorId != u.id) throw new Fail(404, "Плейлист не найден");
        return p;
    }

    private static <T> T found(T item, String message) {
        if (item == null) throw new Fail(404, message);
        return item;
    }

    private JSONObject albumOf(JSONObject track) { return albums.get(track.optInt("album_id")); }

    private int artistOf(JSONObject track) { return albumOf(track).optInt("artist_id"); }

    private String artistName(int id) { return artists.containsKey(id) ? artists.get(id).optString("name") : ""; }

    private static Set<Integer> genresOf(List<JSONObject> albums) {
        Set<Integer> g = new LinkedHashSet<>();
        for (JSONObject a : albums) g.add(a.optInt("genre_id"));
        return g;
    }

    private List<JSONObject> albumsWhere(Check<JSONObject> c) { return objectsWhere(albums, c); }

    private List<JSONObject> tracksWhere(Check<JSONObject> c) { return objectsWhere(tracks, c); }

    private static List<JSONObject> objectsWhere(Map<Integer, JSONObject> map, Check<JSONObject> c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : map.values()) {
            try {
                if (c.test(o)) out.add(o);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private List<Playlist> playlistsWhere(Predicate<Playlist> c) { return playlists.values().stream().filter(c).toList(); }

    private static boolean liked(User u, String type, int id) { return u.likes.contains(type + ":" + id); }

    // ---------------------------------------------------------------- item JSON (CONTRACT.md keys)

    private JSONObject trackJson(User u, JSONObject t, String base) throws JSONException {
        int id = t.getInt("id");
        JSONObject a = albumOf(t);
        return new JSONObject().put("id", id).put("name", t.getString("name")).put("duration", "0:0" + seconds(id))
                .put("url", base + "/media/track/" + id + ".wav").put("artist_name", artistName(a.getInt("artist_id")))
                .put("artist_id", a.getInt("artist_id")).put("thumb_url", base + "/media/image/album-" + a.getInt("id") + ".png")
                .put("is_liked", liked(u, "track", id)).put("plays", plays.getOrDefault(id, 0));
    }

    private JSONArray tracksJson(User u, List<Integer> ids, String base) throws JSONException {
        return array(ids.stream().map(tracks::get).toList(), t -> trackJson(u, t, base));
    }

    private JSONObject albumJson(User u, JSONObject a, String base, boolean withTracks) throws JSONException {
        int id = a.getInt("id");
        JSONObject o = new JSONObject().put("id", id).put("name", a.getString("name")).put("year", a.getString("year"))
                .put("thumb_url", base + "/media/image/album-" + id + ".png").put("artist_name", artistName(a.getInt("artist_id")))
                .put("artist_id", a.getInt("artist_id")).put("is_liked", liked(u, "album", id)).put("region", a.getString("region"));
        return withTracks ? o.put("tracks", tracksJson(u, ints(a.getJSONArray("tracks"), "id"), base)) : o;
    }

    private JSONObject playlistJson(User u, Playlist p, String base, boolean withTracks) throws JSONException {
        User author = users.get(p.authorId);
        JSONObject o = new JSONObject().put("id", p.id).put("name", p.name).put("thumb_url", base + p.thumb)
                .put("author_name", author == null ? "Muzix" : author.profile.optString("username", author.email))
                .put("author_id", p.authorId).put("is_liked", liked(u, "playlist", p.id)).put("public", p.pub ? 1 : 0);
        return withTracks ? o.put("tracks", tracksJson(u, p.tracks, base)) : o;
    }

    private JSONObject artistJson(JSONObject a, String base) throws JSONException {
        return new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name"))
                .put("photo_url", base + "/media/image/artist-" + a.getInt("id") + ".png");
    }

    private JSONObject talentJson(User u, JSONObject t, String base) throws JSONException {
        int id = t.getInt("id"), artist = t.getInt("artist_id");
        List<String> names = new ArrayList<>();
        for (int g : genresOf(albumsWhere(a -> a.getInt("artist_id") == artist))) {
            for (JSONObject genre : objects(genres)) if (genre.getInt("id") == g) names.add(genre.getString("name"));
        }
        long likes = t.optInt("likes") + users.values().stream().filter(x -> liked(x, "user", id)).count();
        return new JSONObject().put("id", id).put("name", artistName(artist)).put("bio", t.optString("bio"))
                .put("photo", base + "/media/image/talent-" + id + ".png").put("is_liked", liked(u, "user", id))
                .put("genres", String.join(",", names)).put("track_count", tracksWhere(x -> artistOf(x) == artist).size())
                .put("likes_count", likes);
    }

    private JSONObject giftJson(User u, Gift g, String base) throws JSONException {
        User to = users.values().stream().filter(x -> g.to.equalsIgnoreCase(x.profile.optString("username"))).findFirst().orElse(null);
        return new JSONObject().put("id", g.id).put("url", g.key).put("from_uid", g.fromUid).put("to_uid", to == null ? 0 : to.id)
                .put("from_name", g.from).put("to_name", g.to).put("desc", g.desc).put("created_date", g.created)
                .put("cover_url", base + g.cover).put("tracks", tracksJson(u, g.tracks, base));
    }

    // ---------------------------------------------------------------- small helpers

    private interface Check<T> { boolean test(T t) throws JSONException; }

    private interface ToJson<T> { JSONObject apply(T t) throws JSONException; }

    private static <T> JSONArray array(List<T> items, ToJson<T> f) throws JSONException {
        JSONArray a = new JSONArray();
        for (T item : items) a.put(f.apply(item));
        return a;
    }

    private static <T> JSONObject list(String name, List<T> items, ToJson<T> f) throws JSONException {
        return new JSONObject().put(name, array(items, f));
    }

    /** "last" is an item offset, "limit" the page size. */
    private static <T> List<T> page(List<T> all, JSONObject b, int limit) {
        int from = Math.min(Math.max(b.optInt("last", 0), 0), all.size());
        return all.subList(from, Math.min(all.size(), from + Math.max(b.optInt("limit", limit), 0)));
    }

    private static boolean is(String[] s, String... pattern) {
        if (s.length != pattern.length) return false;
        for (int i = 0; i < s.length; i++) {
            boolean ok = pattern[i].equals("#") ? s[i].matches("-?\\d{1,9}") : pattern[i].equals("*") ? !s[i].isEmpty() : pattern[i].equals(s[i]);
            if (!ok) return false;
        }
        return true;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Неверный id: " + s);
        }
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    /** Ints of an array of numbers or numeric strings; with a key, of that key of each object. */
    private static List<Integer> ints(JSONArray a, String... key) throws JSONException {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(key.length > 0 ? a.getJSONObject(i).getInt(key[0]) : num(a.get(i).toString()));
        }
        return out;
    }

    // ---------------------------------------------------------------- media

    private void media(HttpExchange ex, String name) throws IOException {
        String[] s = name.split("/");
        if (s.length == 2 && s[0].equals("track") && s[1].matches("\\d{1,9}\\.\\w+") && tracks.containsKey(num(s[1].replaceAll("\\..*", "")))) {
            send(ex, 200, "audio/wav", wav(num(s[1].replaceAll("\\..*", ""))));
        } else if (s.length == 2 && s[0].equals("image") && s[1].matches("[\\w-]+\\.png")) {
            send(ex, 200, "image/png", png(s[1]));
        } else if (s.length == 2 && s[0].equals("upload") && s[1].matches("\\d{1,9}\\.png")) {
            int n = num(s[1].replace(".png", ""));
            byte[] png;
            synchronized (this) {
                png = n < uploads.size() ? uploads.get(n) : null;
            }
            if (png != null) send(ex, 200, "image/png", png);
            else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static int seconds(int trackId) { return 1 + trackId % 2; }

    /** A 1-2 s 16-bit mono 8 kHz sine tone; the pitch steps a semitone per track id. */
    static byte[] wav(int trackId) {
        int rate = 8000, n = rate * seconds(trackId);
        double freq = 220 * Math.pow(2, (trackId % 24) / 12.0);
        ByteBuffer w = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        w.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            double fade = Math.min(1, Math.min(i, n - i) / 400.0);
            w.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 12000 * fade));
        }
        return w.array();
    }

    /** A 64x64 PNG of one colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 64, h = name.hashCode();
        byte[] row = new byte[1 + 3 * size];
        for (int x = 0; x < size; x++) {
            row[1 + 3 * x] = (byte) (64 + (h & 0x7f));
            row[2 + 3 * x] = (byte) (64 + ((h >> 8) & 0x7f));
            row[3 + 3 * x] = (byte) (64 + ((h >> 16) & 0x7f));
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(PNG_MAGIC);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        ByteBuffer c = ByteBuffer.allocate(12 + data.length);
        c.putInt(data.length).put(t).put(data).putInt((int) crc.getValue());
        out.write(c.array(), 0, c.capacity());
    }
}
