/*
 * Runs the app's RestApi against ApiHost, a MockWebServer on loopback that is started before each
 * test and shut down after it. One test reads parsed responses and the headers and form fields a
 * request carried. Another feeds three failing responses to a CallbackHandler. The third has the
 * upload client meet four kinds of token rejection, each followed by one new token and a second
 * send, while other errors come back unchanged. The HTTP singletons are dropped in start(), so
 * each test's client is built against that test's port.
 */
package com.ym.weltero.zmx.commons.http;

import static com.ym.weltero.zmx.commons.http.ApiHost.IMEI;
import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static com.ym.weltero.zmx.commons.http.ApiHost.field;
import static com.ym.weltero.zmx.commons.http.ApiHost.parameters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.api.ApiMain;
import com.ym.weltero.zmx.commons.http.api.ApiMsgCenter;
import com.ym.weltero.zmx.commons.http.callback.CallbackHandler;
import com.ym.weltero.zmx.commons.http.httprespone.CollisionConfigResponse;
import com.ym.weltero.zmx.commons.http.httprespone.DrivingGreetingRespone;
import com.ym.weltero.zmx.commons.http.httprespone.MsgListResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.commons.http.request.AuthRequest;
import com.ym.weltero.zmx.module.config.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * RestApi as the app calls it: the platform headers and form fields it sends, the envelope the
 * converter reads, and the upload client's token renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private ApiHost host;

    @Before
    public void setUp() throws Exception {
        host = new ApiHost().start();
        // The Authorization header is built from this stored token, so the first requests carry
        // "ZMX tok0".
        SharePreferenceUtil.getInstance().putString("request_token", "tok0");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void envelopePayloadsFillTheResponses() throws Exception {
        // ApiHost wraps each payload in the code-200 envelope, so this must be a JSON value, here
        // a quoted string.
        host.payloads.put("/zmx/msg/voice", "\"hello driver\"");
        host.payloads.put("/zmx/msg/center", "[{\"viewType\":3,\"configId\":\"c1\",\"content\":\"x\"}]");

        // A string payload reaches the greeting's data (MsgController speaks it).
        DrivingGreetingRespone greeting = RestApi.getInstance().create(ApiMsgCenter.class)
                .getDrivingGreeting(new HttpRequestParameters(ApiMsgCenter.PARAMS_GET_DRIVING_GREETING, IMEI).toString(),
                        InterfaceParameters.TRANS_PARAM_V).execute().body();
        assertTrue(greeting.isSuccess());
        // The envelope's numeric code is read as the string "200".
        assertEquals("200", greeting.getCode());
        assertEquals("hello driver", greeting.data);

        MsgListResponse list = RestApi.getInstance().create(ApiMsgCenter.class)
                .getMsgCenter(new HttpRequestParameters(ApiMsgCenter.MSG_LIST_PARAM, IMEI, "000,100,").toString(),
                        InterfaceParameters.TRANS_PARAM_V).execute().body();
        assertEquals("c1", list.msgList.get(0).configId);

        // to() compares paths without the query string.
        RecordedRequest sent = host.to("/zmx/msg/center").get(0);
        assertEquals("7.6", field(sent, "v"));
        JSONObject params = parameters(sent);
        assertEquals(IMEI, params.getString("imei"));
        assertEquals("000,100,", params.getString("eventTypes"));
        // channelMark, platform and lastLoginTime are not passed to HttpRequestParameters here,
        // yet they appear in the parameters field.
        assertEquals("11", params.getString("channelMark"));
        assertEquals("1", params.getString("platform"));
        assertTrue(params.has("lastLoginTime"));
        // The header is "ZMX " followed by the stored token.
        assertEquals("ZMX tok0", sent.getHeader("Authorization"));
        assertEquals(IMEI, sent.getHeader("deviceId"));
        assertTrue(sent.getHeader("User-Agent").startsWith("CarLink/ZMX/1.2.7 (Linux; Android "));
    }

    @Test
    public void failureCodesReachTheCallback() throws Exception {
        List<String> failures = new CopyOnWriteArrayList<>();
        // Queued responses go before the payload table, one per request in order: a server error
        // code, then HTTP 500, then a data string where an object is expected.
        host.queue("/zmx/vibration/status", new MockResponse().setBody("{\"code\":25002,\"message\":\"token invalid\",\"data\":null}"));
        host.queue("/zmx/vibration/status", new MockResponse().setResponseCode(500));
        host.queue("/zmx/vibration/status", new MockResponse().setBody("{\"code\":200,\"data\":\"not an object\"}"));
        for (int i = 0; i < 3; i++) {
            RestApi.getInstance().create(ApiMain.class)
                    .getCollisionConfig(new HttpRequestParameters(null).toString(), InterfaceParameters.TRANS_PARAM_V)
                    .enqueue(new CallbackHandler<CollisionConfigResponse>() {
                        @Override
                        protected void onSuccess(@NonNull CollisionConfigResponse data) {
                            failures.add("success");
                        }

                        @Override
                        protected void onFailure(String errCode, String msg) {
                            // Code -1 is recorded without its message, so the expected text does
                            // not rely on message wording.
                            failures.add(errCode + (errCode.equals("-1") ? "" : " " + msg));
                        }
                    });
            int expected = i + 1;
            // Waiting for each callback before the next call keeps the failures in queue order;
            // expected is copied for the lambda.
            await(() -> failures.size() == expected);
        }
        // Server code and message; HTTP error; a payload its response class cannot read.
        assertEquals("[25002 token invalid, -1, -1]", failures.toString());
    }

    @Test
    public void rejectedTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        // Loads /zmx/clientConfig, which points the auth and upload URLs at the mock host.
        ConfigManager.getInstance().updateNetworkSync();
        host.payloads.put("/ft/file/create-file-meta-info", "{\"fileId\":\"f1\"}");
        // HTTP status and body of four rejections: body code 25001, body code "25002" as a string,
        // HTTP 401 and HTTP 400.
        String[][] rejections = {{"200", "{\"code\":25001,\"data\":{}}"}, {"200", "{\"code\":\"25002\"}"}, {"401", ""}, {"400", ""}};
        for (int i = 0; i < rejections.length; i++) {
            // A new AuthRequest each time: one instance fetches at most once in 600 ms.
            ApiHost.setStatic(AuthRequest.class, "authRequest", null);
            host.queue("/ft/file/create-file-meta-info",
                    new MockResponse().setResponseCode(Integer.parseInt(rejections[i][0])).setBody(rejections[i][1]));
            // "ZMX old" is replaced on the resend by the freshly fetched token.
            Response response = upload("ZMX old");
            assertEquals(200, response.code());
            assertEquals("f1", new JSONObject(response.body().string()).getJSONObject("data").getString("fileId"));
            List<RecordedRequest> sent = host.to("/ft/file/create-file-meta-info");
            // Each round adds the rejected request and its resend, served from the payload table;
            // after the third round (i = 2) there are 6.
            assertEquals(2 * (i + 1), sent.size());
            // ApiHost counts authentications, so round i receives tok(i+1), and the resend carries
            // it.
            assertEquals("ZMX tok" + (i + 1), sent.get(sent.size() - 1).getHeader("Authorization"));
            assertEquals("tok" + (i + 1), SharePreferenceUtil.getInstance().getString("request_token"));
        }
        // Other failures come back as they are, without a new token.
        host.queue("/ft/file/create-file-meta-info", new MockResponse().setBody("{\"code\":501,\"data\":{}}"));
        // Code 501 is no rejection: it comes back as it is.
        assertEquals(501, new JSONObject(upload("ZMX tok4").body().string()).getInt("code"));
        // Four authentications, one per rejection; the 501 fetched none.
        assertEquals(rejections.length, host.to("/auth/authentication/authenticate").size());
    }

    /**
     * Calls the upload OkHttp client directly and synchronously, so the body returned is what its
     * interceptors hand back.
     */
    private Response upload(String authorization) throws Exception {
        return RestApi.getInstance().getUploadClient().newCall(new Request.Builder()
                .url(host.url("ft/file/create-file-meta-info"))
                .post(RequestBody.create(MediaType.parse("application/json"), "{}"))
                .header("Authorization", authorization).build()).execute();
    }
}
