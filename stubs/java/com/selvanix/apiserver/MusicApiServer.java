// Stand-in for the music HTTP API (spark.api.music.example, reached through UrlUtils.API_HOST),
// which is not available here. Serves GET /api on 127.0.0.1 from its own catalogue: it checks the
// app key and the request's md5 sign, refuses unknown access tokens with HTTP 401 and answers
// {"status":"ok","data":...} or {"status":"failed","message":...}. Methods: music.song.detail
// (song_id), music.search.songs (key), music.album.detail (album_id), music.user.favorites (needs
// a token added with addUser). Logs each request and reply. In-process: MusicApiServer.start(0).
package com.selvanix.apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MusicApiServer {

    public static final String APP_KEY = "weltero-music";
    private static final String APP_SECRET = "weltero-music-secret";

    private final Gson mGson = new Gson();
    private final List<Map<String, Object>> mSongs = new ArrayList<>();
    private final List<Map<String, Object>> mAlbums = new ArrayList<>();
    private final Map<String, Object[]> mUsers = new HashMap<>();
    private HttpServer mServer;

    private MusicApiServer() {
        song(1, "晴天", 11, "叶惠美", 21, "周杰伦", 269, 0);
        song(2, "七里香", 12, "七里香", 21, "周杰伦", 299, 0);
        song(3, "后来", 13, "我等你", 22, "刘若英", 341, 0);
        song(4, "东风破", 11, "叶惠美", 21, "周杰伦", 315, 3);
        album(11, "叶惠美", "周杰伦", 2, 0);
        album(12, "七里香", "周杰伦", 1, 0);
        album(13, "我等你", "刘若英", 1, 3);
    }

    private void song(long id, String name, long albumId, String albumName, long artistId, String artist, int length, int isCheck) {
        Map<String, Object> song = new LinkedHashMap<>();
        song.put("song_id", id);
        song.put("song_name", name);
        song.put("album_id", albumId);
        song.put("album_name", albumName);
        song.put("artist_id", artistId);
        song.put("artist_name", artist);
        song.put("album_logo", "http://www.music.example/album/" + albumId + ".jpg");
        song.put("listen_file", "http://www.music.example/listen/" + id + " 128k.mp3");
        song.put("length", length);
        song.put("isCheck", isCheck);
        mSongs.add(song);
    }

    private void album(long id, String name, String artist, int songCount, int isCheck) {
        Map<String, Object> album = new LinkedHashMap<>();
        album.put("albumId", id);
        album.put("albumName", name);
        album.put("artistName", artist);
        album.put("logo", "http://www.music.example/album/" + id + ".jpg");
        album.put("songCount", songCount);
        album.put("isCheck", isCheck);
        mAlbums.add(album);
    }

    public static MusicApiServer start(int port) throws IOException {
        MusicApiServer api = new MusicApiServer();
        api.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.mServer.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.handle(exchange);
            }
        });
        api.mServer.start();
        System.out.println("[music-api] listening on " + api.getHost());
        return api;
    }

    /** host:port to put in UrlUtils.API_HOST. */
    public String getHost() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A signed-in user whose token the API accepts, with the ids of the songs they favour. */
    public synchronized void addUser(String accessToken, String userId, long... favouriteSongIds) {
        mUsers.put(accessToken, new Object[]{userId, favouriteSongIds});
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println("[music-api] <- GET /api?" + query);
        TreeMap<String, String> params = new TreeMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }
        int code = 200;
        Object reply;
        String token = params.get("access_token");
        if (!APP_KEY.equals(params.get("app_key"))) {
            reply = failed("unknown app_key");
        } else if (!sign(params).equals(params.get("sign"))) {
            reply = failed("invalid sign");
        } else if (token != null && !mUsers.containsKey(token)) {
            code = 401;
            reply = failed("invalid access_token");
        } else {
            reply = answer(params.get("method"), params, token);
        }
        byte[] body = mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        System.out.println("[music-api] -> " + code + " " + new String(body, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(String method, Map<String, String> params, String token) {
        if ("music.song.detail".equals(method)) {
            Map<String, Object> song = find(mSongs, "song_id", params.get("song_id"));
            return song == null ? failed("no song " + params.get("song_id")) : ok(song);
        }
        if ("music.album.detail".equals(method)) {
            Map<String, Object> album = find(mAlbums, "albumId", params.get("album_id"));
            return album == null ? failed("no album " + params.get("album_id")) : ok(album);
        }
        if ("music.search.songs".equals(method)) {
            String key = params.get("key") == null ? "" : params.get("key");
            List<Map<String, Object>> songs = new ArrayList<>();
            for (Map<String, Object> song : mSongs) {
                if (!key.isEmpty() && (song.get("song_name").toString().contains(key) || song.get("artist_name").toString().contains(key))) {
                    songs.add(song);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", songs.size());
            data.put("songs", songs);
            return ok(data);
        }
        if ("music.user.favorites".equals(method)) {
            if (token == null) {
                return failed("login required");
            }
            Object[] user = mUsers.get(token);
            List<Map<String, Object>> songs = new ArrayList<>();
            for (long id : (long[]) user[1]) {
                songs.add(find(mSongs, "song_id", String.valueOf(id)));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user_id", user[0]);
            data.put("songs", songs);
            return ok(data);
        }
        return failed("unknown method " + method);
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> row : rows) {
            if (String.valueOf(row.get(key)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "ok");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "failed");
        reply.put("message", message);
        return reply;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String sign(TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder(APP_SECRET);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        text.append(APP_SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
    }
}
