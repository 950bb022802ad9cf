/*
 * STAND-IN for the music REST API server (src/main/java/.../rest/API.java), which can't be had.
 * A small HTTP server on 127.0.0.1 that answers every endpoint of API.java from a data file
 * (stubs/api/catalog.json): it filters by the query's ids, searches names, honours "top" limits
 * and runs the token handshake of auth/Auth. Test scope only: the app never links to it.
 *
 * Data file -> answers: ids are strings of digits; image, mp3 and share URLs are not in the file
 * but built from the ids (images and mp3 under this server's url(), which does not serve their
 * bytes). A song names its album by title, and an album's "slug" is that same title
 * (FragmentSearch finds a song's album by comparing the two).
 *
 * Auth: GET /get-public-key.secure gives {"key": Base64 X.509 RSA-2048 public key}; POST
 * /get-token.secure with form fields c, m, e gives {"token": "..."} only when c decrypts
 * (RSA/ECB/PKCS1Padding) to m (400 when c or m is missing or c is not Base64, 403 otherwise).
 * The endpoints the app calls through RestAuthClient (every *.json one but ad-list.json and
 * wdg-ads-list.json) answer 401 without a header "Token" holding a token issued here; those two,
 * upgrade.admin and the *.secure ones need no token.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.*;

import javax.crypto.Cipher;

public class ApiServer {

    /** The *.json endpoints that the app calls through RestClient, without a token. */
    private static final Set<String> NO_TOKEN = new HashSet<>(Arrays.asList("/ad-list.json", "/wdg-ads-list.json"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final JsonObject catalog;
    private final Map<String, JsonObject> artists = new LinkedHashMap<>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();
    private final KeyPair keyPair;
    private final HttpServer server;
    private final String url;

    public static ApiServer start(int port, File catalog) {
        try {
            return new ApiServer(port, catalog);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("API stand-in not started", e);
        }
    }

    private ApiServer(int port, File file) throws IOException, GeneralSecurityException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            catalog = gson.fromJson(reader, JsonObject.class);
        }
        index("artists", artists);
        index("albums", albums);
        index("songs", songs);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private void index(String section, Map<String, JsonObject> map) {
        for (JsonElement e : catalog.getAsJsonArray(section)) {
            map.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /* ---------- HTTP ---------- */

    /** An answer other than 200, with its status. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement body;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".json") && !NO_TOKEN.contains(path)
                    && !tokens.contains(exchange.getRequestHeaders().getFirst("Token"))) {
                throw new Status(401, "token required");
            }
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                query.putAll(form(readBody(exchange.getRequestBody())));
            }
            body = answer(path, query);
        } catch (Status s) {
            code = s.code;
            JsonObject error = new JsonObject();
            error.addProperty("error", s.getMessage());
            body = error;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
            case "/top.json":
                return wrap("songs", songsById(catalog.getAsJsonArray("top")));
            case "/genres.json":
                return wrap("genres", copies("genres", "genre"));
            case "/genre-artists-songs.json": {
                JsonArray artistList = new JsonArray();
                JsonArray songList = new JsonArray();
                for (JsonObject a : artists.values()) {
                    if (str(a, "genreId").equals(q.get("genreid"))) {
                        artistList.add(wrap("artist", artist(a)));
                        for (JsonObject s : songs.values()) {
                            if (str(s, "artistId").equals(str(a, "id"))) songList.add(song(s, false));
                        }
                    }
                }
                JsonObject data = wrap("artists", artistList);
                data.add("songs", songList);
                return data;
            }
            case "/song-detail.json": {
                JsonArray list = new JsonArray();
                if (songs.containsKey(q.get("id"))) list.add(song(songs.get(q.get("id")), true));
                return wrap("songs", list);
            }
            case "/artists.json": {
                JsonArray list = new JsonArray();
                for (JsonObject a : artists.values()) list.add(artist(a));
                return wrap("artists", list);
            }
            case "/artist.json": {
                JsonObject a = artists.get(q.get("id"));
                if (a == null) throw new Status(404, "no artist " + q.get("id"));
                return wrap("artist", artist(a));
            }
            case "/artist-songs.json": {
                JsonArray list = new JsonArray();
                for (JsonObject s : songs.values()) {
                    if (str(s, "artistId").equals(q.get("artistid"))) list.add(song(s, false));
                }
                return wrap("songs", limit(list, q));
            }
            case "/albums.json": {
                JsonArray list = new JsonArray();
                for (JsonObject a : albums.values()) {
                    if (str(a, "artistId").equals(q.get("artistid"))) list.add(wrap("album", album(a)));
                }
                return wrap("data", list);
            }
            case "/album-songs.json": {
                JsonArray list = new JsonArray();
                for (JsonObject s : songs.values()) {
                    if (str(s, "albumId").equals(q.get("albumid"))) list.add(song(s, false));
                }
                return wrap("songs", list);
            }
            case "/full-search.json":
            case "/music-search.json":
                return search(q);
            case "/playlist.json":
                return wrap("playlists", copies("playlists", "playlist"));
            case "/playlist-songs.json":
                for (JsonElement e : catalog.getAsJsonArray("playlists")) {
                    if (str(e.getAsJsonObject(), "id").equals(q.get("playlistid"))) {
                        return wrap("songs", songsById(e.getAsJsonObject().getAsJsonArray("songs")));
                    }
                }
                return wrap("songs", new JsonArray());
            case "/upgrade.admin":
                return catalog.get("upgrade");
            case "/ad-list.json":
                return wrap("apps", copies("apps", "app"));
            case "/wdg-ads-list.json":
                return wrap("ads", copies("ads", "ad"));
            case "/get-public-key.secure": {
                JsonObject key = new JsonObject();
                key.addProperty("key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
                return key;
            }
            case "/get-token.secure":
                return token(q.get("c"), q.get("m"));
            default:
                throw new Status(404, "no endpoint " + path);
        }
    }

    /* ---------- Search and auth ---------- */

    /** Case-insensitive "contains" over song, artist and album names; "top" limits each list. */
    private JsonObject search(Map<String, String> q) {
        // The app sends spaces as '+'
        String text = q.containsKey("q") ? q.get("q").replace('+', ' ').trim().toLowerCase(Locale.ROOT) : "";
        JsonArray songList = new JsonArray();
        JsonArray artistList = new JsonArray();
        JsonArray albumList = new JsonArray();
        if (!text.isEmpty()) {
            for (JsonObject s : songs.values()) {
                if (matches(s, "song", text)) songList.add(song(s, false));
            }
            for (JsonObject a : artists.values()) {
                if (matches(a, "artist", text)) artistList.add(artist(a));
            }
            for (JsonObject a : albums.values()) {
                if (matches(a, "album", text)) albumList.add(album(a));
            }
        }
        JsonObject data = wrap("songs", limit(songList, q));
        data.add("artists", limit(artistList, q));
        data.add("albums", limit(albumList, q));
        return data;
    }

    private static boolean matches(JsonObject o, String field, String text) {
        return str(o, field).toLowerCase(Locale.ROOT).contains(text);
    }

    private JsonObject token(String c, String m) {
        if (c == null || m == null) throw new Status(400, "c and m required");
        byte[] cipherText;
        try {
            // MIME decoder: Android's Base64.DEFAULT breaks lines
            cipherText = Base64.getMimeDecoder().decode(c);
        } catch (IllegalArgumentException e) {
            throw new Status(400, "c is not Base64");
        }
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            plain = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new Status(403, "c does not decrypt");
        }
        if (!plain.equals(m)) throw new Status(403, "c does not match m");
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    /* ---------- Output shapes (what the app's pojo classes parse) ---------- */

    private JsonObject song(JsonObject s, boolean withLyrics) {
        String id = str(s, "id");
        JsonObject album = albums.get(str(s, "albumId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("song", str(s, "song"));
        o.addProperty("artist", str(artists.get(str(s, "artistId")), "artist"));
        o.addProperty("artistId", str(s, "artistId"));
        if (album != null) o.addProperty("album", str(album, "album"));
        o.addProperty("duration", str(s, "duration"));
        // the song's picture is its album cover, or its artist's picture when it has no album
        o.addProperty("image1", album != null ? image("album", str(album, "id")) : image("artist", str(s, "artistId")));
        o.addProperty("mp3", url + "mp3/" + id + ".mp3");
        o.addProperty("url", "/cancion/" + id + "/" + slug(str(s, "song")));
        if (withLyrics && s.has("lyrics")) o.addProperty("lyrics", str(s, "lyrics"));
        return o;
    }

    private JsonObject artist(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("artist", str(a, "artist"));
        o.addProperty("image", image("artist", str(a, "id")));
        if (a.has("image7") && a.get("image7").getAsBoolean()) {
            o.addProperty("image7", url + "img/artist/" + str(a, "id") + "-7.jpg");
        }
        return o;
    }

    private JsonObject album(JsonObject a) {
        int count = 0;
        for (JsonObject s : songs.values()) {
            if (str(s, "albumId").equals(str(a, "id"))) count++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("album", str(a, "album"));
        o.addProperty("artist", str(artists.get(str(a, "artistId")), "artist"));
        o.addProperty("image", image("album", str(a, "id")));
        o.addProperty("slug", str(a, "album"));
        o.addProperty("songs", count);
        if (a.has("releaseDate")) o.addProperty("releaseDate", str(a, "releaseDate"));
        return o;
    }

    /** Copies of a catalogue section (genres, playlists, apps, ads) with their image URL added. */
    private JsonArray copies(String section, String kind) {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray(section)) {
            JsonObject o = gson.fromJson(e, JsonObject.class);
            o.remove("songs"); // a playlist's song ids: playlist-songs.json gives its songs
            o.addProperty("image", image(kind, str(o, "id")));
            list.add(o);
        }
        return list;
    }

    private JsonArray songsById(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) list.add(song(songs.get(id.getAsString()), false));
        return list;
    }

    /** Image at size 1: the app swaps the "-1.jpg" suffix for the size it loads. */
    private String image(String kind, String id) {
        return url + "img/" + kind + "/" + id + "-1.jpg";
    }

    /* ---------- Helpers ---------- */

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** The first "top" items when the query has a number "top". */
    private static JsonArray limit(JsonArray list, Map<String, String> q) {
        int top;
        try {
            top = Integer.parseInt(q.get("top"));
        } catch (NumberFormatException e) {
            return list;
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < top; i++) out.add(list.get(i));
        return out;
    }

    /** A field as text, "" when absent (so comparisons with a missing id never match). */
    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String slug(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** Decodes "a=1&b=2" (query string or form body). */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new Status(400, "bad encoding");
            }
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
