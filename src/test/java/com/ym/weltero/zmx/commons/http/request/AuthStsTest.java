/*
 * Exercises AuthRequest and OssRequest against ApiHost after a synchronous config load that points
 * the auth and STS URLs at the mock server. The first test follows consult, encipher and
 * authenticate to tok1 and the STS fetch the token sets off. It then checks that a recent token is
 * reused while expired credentials are fetched again, and that a token more than 20 minutes old is
 * renewed. The second test has the STS host refuse an aged token and expects that refusal to bring
 * a new one.
 */
package com.ym.weltero.zmx.commons.http.request;

import static com.ym.weltero.zmx.commons.http.ApiHost.IMEI;
import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static com.ym.weltero.zmx.commons.http.ApiHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.commons.http.data.OssAuth;
import com.ym.weltero.zmx.module.config.ConfigManager;
import com.ym.weltero.zmx.module.uploader.oss.OssRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The auth token (consult, encipher, authenticate) and the OSS STS credentials it unlocks,
 * from the URLs the remote config names; both cached and fetched again when they age.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthStsTest {

    private ApiHost host;
    /**
     * Store the token, its login time and the STS credentials are read from.
     */
    private final SharePreferenceUtil prefs = SharePreferenceUtil.getInstance();

    @Before
    public void setUp() throws Exception {
        host = new ApiHost().start();
        ConfigManager.getInstance().updateNetworkSync();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void tokenAndStsCredentialsAreFetchedCachedAndRenewed() throws Exception {
        // Credentials served now are already expired, which forces a second STS fetch later.
        host.stsExpires = System.currentTimeMillis() - 1000;
        // 200 means a token was fetched; 999 later means the stored one was reused.
        assertEquals(200, AuthRequest.get().getTokenSync());

        RecordedRequest consult = host.to("/auth/cipher/consult").get(0);
        assertEquals(IMEI, field(consult, "cid"));
        assertEquals("cp001", field(consult, "codes"));
        String plain = field(host.to("/auth/cipher/encipher").get(0), "data");
        assertTrue(plain.startsWith(IMEI + ":"));
        // ApiHost's encipher answers "sealed:" plus its input, so this shows authenticate sends
        // exactly what encipher returned.
        assertEquals("sealed:" + plain, field(host.to("/auth/authentication/authenticate").get(0), "data"));
        assertEquals("tok1", prefs.getString("request_token"));
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_login_time") < 5000);

        // The token unlocks the STS credentials, kept in the prefs.
        await(() -> !TextUtils.isEmpty(prefs.getString("key_oss_data")));
        RecordedRequest sts = host.to("/sts/get-security-token").get(0);
        assertEquals("/sts/get-security-token?bizType=P8000", sts.getPath());
        assertEquals("tok1", sts.getHeader("AuthCode"));
        assertEquals(IMEI, sts.getHeader("AuthAccount"));
        assertEquals("REMOTE", sts.getHeader("AuthType"));

        // Within 20 minutes the token is reused; the expired credentials are fetched again.
        host.stsExpires = System.currentTimeMillis() + 3_600_000L;
        // Waits past the 600 ms in which one AuthRequest fetches at most once.
        Thread.sleep(650);
        assertEquals(999, AuthRequest.get().getTokenSync());
        // Still one consult: no new token chain ran.
        assertEquals(1, host.to("/auth/cipher/consult").size());
        // Waits for a second STS fetch whose credentials are still valid.
        await(() -> host.to("/sts/get-security-token").size() == 2 && OssRequest.get().getOssAuth().expiresTime > System.currentTimeMillis());
        OssAuth auth = OssRequest.get().getOssAuth();
        assertEquals("d/", auth.fileDir);
        // The endpoint is kept without a trailing slash, as ApiHost sends it.
        assertEquals(host.url("").replaceAll("/$", ""), auth.endpoint);

        // An older token is renewed.
        prefs.putLong("last_login_time", System.currentTimeMillis() - 21 * 60 * 1000L);
        assertEquals(200, AuthRequest.get().getTokenSync());
        // The authentication counter is at its second call.
        assertEquals("tok2", prefs.getString("request_token"));
    }

    @Test
    public void stsRefusingAnAgedTokenRenewsIt() throws Exception {
        prefs.putString("request_token", "stale");
        // A stored token older than 20 minutes, which the STS request still sends.
        prefs.putLong("last_login_time", System.currentTimeMillis() - 21 * 60 * 1000L);
        // Code "25002" as a string, with no data, answers only the first STS request.
        host.queue("/sts/get-security-token", new okhttp3.mockwebserver.MockResponse().setBody("{\"code\":\"25002\",\"message\":\"expired\"}"));
        OssRequest.get().checkTokenExisted();
        await(() -> "tok1".equals(prefs.getString("request_token")));
        // The first STS request carried the stale token, so the renewal followed the refusal
        // rather than preceding it.
        assertEquals("stale", host.to("/sts/get-security-token").get(0).getHeader("AuthCode"));
    }
}
