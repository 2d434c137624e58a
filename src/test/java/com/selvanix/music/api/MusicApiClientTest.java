/*
 * Runs MusicApiClient against a local MusicApiServer whose host replaces the static
 * UrlUtils.API_HOST for the length of each test. The first test reads songs, albums and search
 * results and checks the listener result codes. It also shows that the favourites call needs a
 * token stored with storeToken. The second test shows how a refused or expired token surfaces
 * through each of the three query forms. The third covers UrlUtils query building and id parsing.
 */
package com.selvanix.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.Gson;
import com.selvanix.apiserver.MusicApiServer;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.core.url.UrlUtils;
import com.selvanix.music.api.callback.ResponseListener;
import com.selvanix.music.model.Album;
import com.selvanix.music.model.Song;
import com.selvanix.music.model.SourceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MusicApiClient over core.api.ApiClient against the music API stand-in; UrlUtils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicApiClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicApiServer api;
    private String host;

    @Before
    public void setUp() throws Exception {
        api = MusicApiServer.start(0);
        // API_HOST is static and read by every client, so the old value is kept here and put back
        // in tearDown. Without that, later tests would keep calling a stopped server.
        host = UrlUtils.API_HOST;
        UrlUtils.API_HOST = api.getHost();
    }

    @After
    public void tearDown() {
        UrlUtils.API_HOST = host;
        api.stop();
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, a non-String key throws ClassCastException, and a repeated key keeps its last
     * value.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void readsSongsAlbumsSearchAndTheSignedInUsersFavourites() throws Exception {
        MusicApiClient client = new MusicApiClient(app);
        client.setDeviceId("device-1");
        client.setAppVersion(279);
        client.setAppVersionName("1.2.7");

        Song song = new Gson().fromJson(client.queryMusicJsonString("song.detail", params("song_id", 1)), Song.class);
        // The returned JSON is decoded directly into Song by Gson, and toString of the result
        // yields the song's name.
        assertEquals("晴天", song.toString());
        assertEquals("Album_11", song.getImageName());
        assertEquals(SourceType.ORDINARY, song.getSourceType());
        ApiResponse offShelf = client.queryMusic("song.detail", params("song_id", 4));
        // queryMusic returns the whole ApiResponse, so the song is read from getData. Song 4 and
        // album 13 come back off the shelf, while song 1 is ordinary.
        assertEquals(SourceType.OFF_SELF, new Gson().fromJson(offShelf.getData(), Song.class).getSourceType());
        Album album = new Gson().fromJson(client.queryMusicJsonString("album.detail", params("album_id", 13)), Album.class);
        assertEquals("我等你", album.toString());
        assertEquals(SourceType.OFF_SELF, album.getSourceType());

        final int[] codes = new int[2];
        final ApiResponse[] replies = new ApiResponse[1];
        client.queryMusic("search.songs", params("key", "周杰伦"), new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                codes[0] = code;
                replies[0] = response;
            }
        });
        // The listener has already run when queryMusic returns, so this form is synchronous. Code
        // 0 marks success, and the data reports total 3.
        assertEquals(0, codes[0]);
        assertEquals(3, replies[0].getData().getAsJsonObject().get("total").getAsInt());
        client.queryMusic("no.such", params(), new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                codes[1] = code;
            }
        });
        // An unknown method name reaches the listener with code 1 instead of throwing.
        assertEquals(1, codes[1]);

        // Without a stored token the favourites call fails with ResponseErrorException. It works
        // once the server knows token-1 and the client has stored it for user-1.
        try {
            client.queryMusicJsonString("user.favorites", params());
            fail();
        } catch (ResponseErrorException expected) {
        }
        api.addUser("token-1", "user-1", 2, 3);
        client.storeToken(app, "token-1", "refresh-1", 3600, "user-1");
        String favourites = client.queryMusicJsonString("user.favorites", params());
        assertTrue(favourites, favourites.contains("\"user_id\":\"user-1\"") && favourites.contains("后来"));

        InputStream stream = client.getResponseStream("song.detail", params("song_id", 2));
        assertTrue(new String(stream.readAllBytes(), StandardCharsets.UTF_8).contains("七里香"));
    }

    @Test
    public void refusedOrExpiredTokenEndsInAuthExpired() throws Exception {
        MusicApiClient client = new MusicApiClient(app);
        client.storeToken(app, "unknown-token", "refresh", 3600, "user-2");
        // A token the server rejects is reported differently by each form: null from queryMusic,
        // code 1 and a null response to a listener, and AuthExpiredException from
        // queryMusicJsonString.
        assertNull(client.queryMusic("song.detail", params("song_id", 1)));
        // The array is prefilled with a non-null marker, so a listener that never runs cannot pass
        // the null check below.
        final Object[] failed = {null, "no call"};
        client.queryMusic("song.detail", params("song_id", 1), new ResponseListener() {
            @Override
            public void onResponse(int code, ApiResponse response) {
                failed[0] = code;
                failed[1] = response;
            }
        });
        assertEquals(1, failed[0]);
        assertNull(failed[1]);
        try {
            client.queryMusicJsonString("song.detail", params("song_id", 1));
            fail();
        } catch (AuthExpiredException e) {
            assertEquals("access token refused", e.getMessage());
        }
        api.addUser("token-3", "user-3");
        // Stored with lifetime -1, the token of a user the server knows still ends in "access
        // token expired" rather than "refused".
        client.storeToken(app, "token-3", "refresh", -1, "user-3");
        try {
            client.queryMusicJsonString("song.detail", params("song_id", 1));
            fail();
        } catch (AuthExpiredException e) {
            assertEquals("access token expired", e.getMessage());
        }
    }

    @Test
    public void urlHelpersBuildQueriesAndReadIdsBack() {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("a", 1);
        query.put("b", Arrays.asList("x y", "z"));
        query.put("c", null);
        query.put("d", "");
        StringBuilder out = new StringBuilder("/api");
        UrlUtils.addQueryParams(query.entrySet(), out);
        // Entries keep insertion order. A list repeats its key once per element, a space becomes
        // %20, a null value drops the key, and an empty string leaves the bare key.
        assertEquals("/api?a=1&b=x%20y&b=z&d", out.toString());

        assertEquals(7, UrlUtils.testAlbum(UrlUtils.album(7)));
        assertEquals(8, UrlUtils.testArtist(UrlUtils.artist(8)));
        // Trailing non-digits are ignored, so 12abc gives 12. A collect URL read as a song gives
        // -1.
        assertEquals(12, UrlUtils.testSong("http://www.music.example/song/12abc"));
        assertEquals(5, UrlUtils.testCollect(UrlUtils.collect(5)));
        assertEquals(-1, UrlUtils.testSong(UrlUtils.collect(5)));
    }
}
