/*
 * Process-wide holder of three lazily built OkHttpClients, a main-thread Handler and a static
 * User-Agent string. getOkHttpClient serves create(), which builds a Retrofit service over it.
 * client() has only a body logger, and getUploadClient has long timeouts and a token interceptor.
 * recycle() drops all three clients so the next getter call rebuilds them.
 */
package com.ym.weltero.zmx.commons.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ym.weltero.zmx.BuildConfig;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.http.interceptor.CustomLoggerInterceptor;
import com.ym.weltero.zmx.commons.http.interceptor.HttpInterceptor;
import com.ym.weltero.zmx.commons.http.interceptor.OkHttpLogger;
import com.ym.weltero.zmx.commons.http.interceptor.TokenInterceptor;
import com.ym.weltero.zmx.commons.http.interceptor.YmApiConverterFactory;
import com.ym.weltero.zmx.commons.util.StringUtil;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestApi {

    public static final String REQUEST_TYPE_JSON = "application/json;charset=UTF-8";

    private static RestApi mInstance;

    private Handler mHandler;
    private HttpLoggingInterceptor loggerInterceptor;
    private OkHttpClient mClient;
    private OkHttpClient mSimpleClient;
    private OkHttpClient mUploadClient;


    private static final int CONNECT_TIMEOUT_SECOND = 30;
    private static final int READ_TIMEOUT_SECOND = 30;
    public static String sUserAgent;
    public static MediaType sMediaType;

    private RestApi() {
        // Bound to the main looper, so runnables posted through getHandler run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        loggerInterceptor = new HttpLoggingInterceptor(new OkHttpLogger());
        // BODY logs headers and full bodies; this instance is attached as a network interceptor in
        // getOkHttpClient.
        loggerInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    public static RestApi getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (RestApi.class) {
                if (mInstance == null) {
                    mInstance = new RestApi();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        if (mClient == null) {
            // HttpInterceptor is an application interceptor, so it runs once per call, before
            // redirects and retries. The logger runs at network level and sees each request as
            // actually sent.
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)//设置请求连接超时时间
                    .writeTimeout(READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .addInterceptor(new HttpInterceptor())
                    .addNetworkInterceptor(loggerInterceptor).build();
        }
        return mClient;
    }

    public OkHttpClient client() {
        if (mSimpleClient == null) {
            // Path fragments handed to the custom logger through setMapper.
            List<String> mapper = new ArrayList<>();
            mapper.add("sts/get-security-token");
            mapper.add("sts/record-fileinfo");
            CustomLoggerInterceptor loggerInterceptor = new CustomLoggerInterceptor(new CustomLoggerInterceptor.WriterLogger());
            loggerInterceptor.setLevel(CustomLoggerInterceptor.Level.BODY);
            loggerInterceptor.setMapper(mapper);
            // Unlike the other two clients, this one has neither HttpInterceptor nor
            // TokenInterceptor. Its pool keeps at most 10 idle connections alive for 5 minutes.
            mSimpleClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECOND, TimeUnit.SECONDS)//设置请求连接超时时间
                    .writeTimeout(READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECOND, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES)) //最多10个空闲连接，keep-alive时间5分钟
                    .addInterceptor(loggerInterceptor)
                    .build();
        }
        return mSimpleClient;
    }

    public OkHttpClient getUploadClient() {
        if (mUploadClient == null) {
            // Timeouts are 120 s, four times the 30 s of the other clients. The pool keeps 32 idle
            // connections, and TokenInterceptor runs on every call.
            mUploadClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)//设置请求连接超时时间
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES)) //最多32个空闲连接，keep-alive时间5分钟
                    .addInterceptor(new TokenInterceptor())
                    .build();
        }
        return mUploadClient;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void recycle() {
        // Callers that still hold an old client can keep using it. The next getter call builds a
        // fresh one, and the main client is rebuilt around the new logger created below.
        mClient = null;
        mSimpleClient = null;
        mUploadClient = null;
        loggerInterceptor = new HttpLoggingInterceptor(new OkHttpLogger());
        loggerInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    static {
        try {
            // Runs once when the class loads. The result looks like
            // "CarLink/<TERMINAL_TYPE>/<VERSION_NAME> (Linux; Android <version>; <model>
            // Build/<id>)", with each device value passed through StringUtil.getValueEncoded.
            String device = DeviceInfoUtils.getAndroidVersion();
            sUserAgent = ("CarLink" + "/" + GlobalApplication.TERMINAL_TYPE + "/" + BuildConfig.VERSION_NAME)
                    + " (Linux; Android " + StringUtil.getValueEncoded(device) + "; "
                    + StringUtil.getValueEncoded(android.os.Build.MODEL) + " Build/"
                    + StringUtil.getValueEncoded(Build.ID) + ")";
            sMediaType = MediaType.parse("text/plain;charset=UTF-8");
        } catch (Exception exception) {
            // On any exception the agent is empty. If the exception came before the parse above,
            // sMediaType also stays null.
            sUserAgent = "";
        }
    }

    /**
     * 创建对应接口的Retrofit
     */
    public <T> T create(Class<T> service) {
        // Builds a new Retrofit on every call, but all instances share the one main client. The
        // system property "zmx.api.url", when set, overrides BuildConfig.BASE_API_URL, and
        // YmApiConverterFactory parses all responses.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("zmx.api.url", BuildConfig.BASE_API_URL))
                .addConverterFactory(YmApiConverterFactory.create())
                .client(getOkHttpClient())
                .build();
        return mRetrofit.create(service);
    }
}
