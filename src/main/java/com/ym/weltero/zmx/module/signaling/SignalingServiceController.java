/*
 * Keeps one Socket.IO websocket connection to a signaling server whose URL comes from
 * ConfigManager, registers the device once connected, and keeps the link alive with acknowledged
 * heartbeats. Other controllers send it intents to emit events, and it sends connection,
 * registration, ack and incoming-message events back through sendIntentToOtherController on the
 * main thread. The socket listeners write mConnectState. The heartbeat and network handlers read
 * it and call reConnectSingnalService, which closes the socket and connects again 3 s later.
 * onCreate must run first, because it creates mMainHandler, which the heartbeat, reconnect and
 * event paths post to.
 */
package com.ym.weltero.zmx.module.signaling;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.KeyDefine;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.config.ConfigKeyDefine;
import com.ym.weltero.zmx.module.config.ConfigManager;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * @Desc 与信号服务器建立连接
 */
public class SignalingServiceController extends AbstractController {

    private static final String TAG = "rtcTag";
    /**
     * Expected both as the Integer reply to a heartbeat and as the resultCode in the
     * registerDevice ack.
     */
    public static final int SUCCESS = 1000;
    /**
     * Default resultCode for a registerDevice ack that has none, so such an ack counts as a
     * failure and leads to a reconnect.
     */
    public static final int ERROR_SERVICE_ERROR = 1003;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_DISCONNECT = 3;
    /**
     * Heartbeat ack timeout: 30 * 1000 = 30000 ms, after which mHeartBeatTimeoutRunnable runs.
     */
    private static final int ACK_TIME = 30 * 1000;
    private volatile String mSignalServiceUrl = "";
    private Socket client;
    /**
     * No other value is assigned in this class, so registerDevice always sends registerType 1.
     */
    private RegisterType mRegisterType = RegisterType.TERMINAL;
    private String mSelfSocketId;
    /**
     * Set by ACTION_DEVICE_INFO_OBD_STATE and reported in every heartbeat as "ot", "1" or "0".
     */
    private boolean mObdState = false;

    private Handler mMainHandler;
    /**
     * Only the socket listeners set CONNECTED or CONNECTING. connectToSignalService sets only
     * DISCONNECT, when no socket can be made for the URL.
     */
    private volatile int mConnectState = STATE_DISCONNECT;
    //heartBeat
    private volatile boolean mHasAck = true;
    /**
     * True from a heartbeat emit until a 1000 ack or the timeout runnable clears it, so at most
     * one heartbeat is outstanding at a time.
     */
    private volatile boolean isHeartBeating = false;
    /**
     * Counts consecutive heartbeats that timed out without a 1000 ack. It is reset on success and
     * after forcing a reconnect.
     */
    private volatile int mFaildAckCount = 0;

    /**
     * Runs on the system heartbeat broadcast, on an OBD state change and right after a successful
     * registration. While the library is reconnecting it does nothing, and in DISCONNECT it
     * schedules a reconnect instead of sending. Otherwise it holds a wake lock and sends a
     * heartbeat; either the success ack or the timeout runnable releases the lock.
     */
    public void heartBeatRun() {
        boolean state = DeviceInfoUtils.getAccState(mEngineService);
        LogHelper.getInstance().d(TAG, "mHeartBeat run!!!!!!!" + "now acc state is :" + state + "" +
                "  the Network state is :" + DeviceInfoUtils.isNetworkAvailable(mEngineService));
        if (mConnectState == STATE_CONNECTING) {
            LogHelper.getInstance().d(TAG, "heartbeat run, is connecting ,so continue heartbeat");
            return;
        } else if (mConnectState == STATE_DISCONNECT) {
            LogHelper.getInstance().d(TAG, "heartbeat run, disconnect");
            reConnectSingnalService();
            return;
        }

        //和服务器没有连接，不执行心跳检查
        if (client == null) {
            // client is null between close() in reConnectSingnalService and the delayed connect,
            // while mConnectState can still read CONNECTED.
            LogHelper.getInstance().d(TAG, "socket client is null,isReconnecting,so ignore this heartBeat");
            return;
        }

        //如果上一个心跳还没有结束，不开启新的心跳
        if (isHeartBeating) {
            LogHelper.getInstance().d(TAG, "now is HeartBeating not heartbeat again ");
            return;
        } else {
            isHeartBeating = true;
        }
        //唤醒服务
        WakeLockManager.getInstance().acquire();
        try {
            JSONObject message = new JSONObject();
            message.put("di", DeviceInfoUtils.getIMEI(mEngineService));
            message.put("oe", SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ESN));
            message.put("sv", Build.DISPLAY);
            message.put("ot", mObdState == true ? "1" : "0");
            message.put("at", DeviceInfoUtils.getAccState(mEngineService) == true ? "1" : "0");
            message.put("apv", DeviceInfoUtils.getApkVersion());
            message.put("ov", SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_FIRMWARE_VERSION_NO));
            LogHelper.getInstance().d(TAG, "heartBeat message send,message length is " + message.toString().getBytes().length + "  message " +
                    " origin is:" +message.toString());
            // Cleared before the timeout is scheduled, so the runnable sees an unanswered beat
            // unless a 1000 ack arrives within 30000 ms.
            mHasAck = false;
            //设置超时Runnable
            mMainHandler.postDelayed(mHeartBeatTimeoutRunnable, ACK_TIME);
            // Only an Integer reply of 1000 counts. An exception or any other code leaves
            // isHeartBeating set and the wake lock held until the timeout runnable runs.
            client.emit("heartbeat", message, new Ack() {
                @Override
                public void call(Object... args) {
                    LogHelper.getInstance().d(TAG, "heartBeat ack receive!");
                    if (args != null && args.length > 0) {
                        if (args[0] instanceof java.lang.Exception) {
                            LogHelper.getInstance().d(TAG, " heartBeat ack error ");
                            ((java.lang.Exception) args[0]).printStackTrace();
                        }
                        else if (args[0] instanceof Integer) {
                            int res = (int) args[0];
                            LogHelper.getInstance().d(TAG, " heartBeat ack: " + res);
                            //心跳回复不是1000，认为是心跳失败
                            if (res != SUCCESS) {
                                LogHelper.getInstance().d(TAG, " heartBeat ack error ");
                            } else {
                                LogHelper.getInstance().d(TAG, " heartBeat ack success!");
                                mHasAck = true;
                                isHeartBeating = false;
                                mFaildAckCount = 0;
                                // Cancels the pending timeout so this beat is not counted as
                                // failed.
                                mMainHandler.removeCallbacks(mHeartBeatTimeoutRunnable);
                                //解锁服务
                                WakeLockManager.getInstance().release();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            //解锁服务
            WakeLockManager.getInstance().release();
            LogHelper.getInstance().d(TAG, "send local heartbeat error! " + e.getMessage());
        }
    }

    //ack 超时runnance
    Runnable mHeartBeatTimeoutRunnable = new Runnable() {
        // Example: the first beat gets no ack, so the count becomes 1 and is only logged. The next
        // beat also times out, so the count reaches 2, is reset to 0, and a reconnect starts. A
        // success in between resets the count to 0. The wake lock is released here only for an
        // unanswered beat, because the success path has already released it.
        @Override
        public void run() {
            isHeartBeating = false;
            if (!mHasAck) {
                mFaildAckCount++;
                if (mFaildAckCount >= 2) {
                    LogHelper.getInstance().d(TAG, "ack runnable time out ,do not receive ack count is " + mFaildAckCount +
                            " ," +
                            "reconnecting !!");
                    mFaildAckCount = 0;
                    reConnectSingnalService();
                } else {
                    LogHelper.getInstance().d(TAG, "ack runnable time out ,do not receive ack now count is " + mFaildAckCount);
                }
                //解锁服务
                WakeLockManager.getInstance().release();
            }
        }
    };

    @Override
    public String getControllerName() {
        return "Controller_SignalingService";
    }

    @Override
    public void onCreate() {
        mMainHandler = new Handler(Looper.getMainLooper());

        // Read now so that the change listener below compares new values against the configured
        // URL.
        mSignalServiceUrl = ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_SINGNLING_SERVER_ADDRESS, mSignalServiceUrl);
        ConfigManager.getInstance().addOnConfigChangeListener(ConfigKeyDefine.KEY_SINGNLING_SERVER_ADDRESS, new ConfigManager.OnConfigChangeListener() {
            @Override
            public void onConfigChange(String key, String oldValue, String newValue) {
                // Only a non-empty URL that differs from the current one causes a reconnect, and
                // only until onDestroy. A repeated value is ignored.
                if (ConfigKeyDefine.KEY_SINGNLING_SERVER_ADDRESS.equals(key) && !TextUtils.isEmpty(newValue) && !mSignalServiceUrl.equals(newValue)
                        && mMainHandler != null) {
                    mSignalServiceUrl = newValue;
                    LogHelper.getInstance().d(TAG, " signnalServiceUrl change ,need reConnecting ! new url is  :" + " " + newValue);
                    reConnectSingnalService();
                }
            }
        });
        // The wake lock is held until the background task has refreshed the config and started the
        // connect.
        WakeLockManager.getInstance().acquire();
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().updateNetworkSync();
                // The URL is read again after updateNetworkSync, so the connect uses whatever
                // value that refresh left in ConfigManager.
                mSignalServiceUrl = ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_SINGNLING_SERVER_ADDRESS, mSignalServiceUrl);
                connectToSignalService();
                WakeLockManager.getInstance().release();
            }
        });
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        List<String> list = new ArrayList<>();
        list.add(ActionDefine.ACTION_SIGNALING_SEND_MESSAGE);
        list.add(ActionDefine.ACTION_AIMI_HEART_BEAT);
        list.add(ActionDefine.ACTION_IME_ACC_STATE);
        list.add(ActionDefine.ACTION_DEVICE_INFO_OBD_STATE);
        list.add(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        return list;
    }

    @Override
    public void handlerIntent(Intent intent) {
        switch (intent.getAction()) {
            case ActionDefine.ACTION_SIGNALING_SEND_MESSAGE:
                // -1 means the sender wants no ack. Any other value is echoed back with
                // ACTION_SIGNALING_ACK_RESULT.
                int requestCode = intent.getIntExtra(KeyDefine.KEY_SIGNALING_ACK_REQUREST_CODE, -1);
                String id = intent.getStringExtra(KeyDefine.KEY_SIGNALING_SEND_MESSAGE_ID);
                // Data.data must be a JSONObject, or the casts below throw ClassCastException. A
                // missing Data sends null, which the send methods drop.
                Data data = (Data) intent.getSerializableExtra(KeyDefine.KEY_PARAMS);
                if (requestCode != -1) {
                    sendToRemoteWithAck(id, requestCode, data != null ? (JSONObject) data.data : null);
                } else {
                    sendToRemote(id, data != null ? (JSONObject) data.data : null);
                }
                break;
            case ActionDefine.ACTION_IME_ACC_STATE:
                // An ACC change is only logged here. The heartbeat reads ACC state itself each
                // time it runs.
                boolean state = DeviceInfoUtils.getAccState(mEngineService);
                LogHelper.getInstance().d(TAG, "acc status change ," + "the status is :" + state);
                break;

            case ActionDefine.ACTION_AIMI_HEART_BEAT:
                LogHelper.getInstance().d(TAG, "收到系统的心跳广播，开始心跳检查");
                heartBeatRun();
                break;
            case ActionDefine.ACTION_DEVICE_INFO_OBD_STATE:
                Data busObdState = (Data) intent.getSerializableExtra(KeyDefine.KEY_PARAMS);
                if (busObdState != null) {
                    LogHelper.getInstance().d(TAG, " obd state change : " + busObdState.arg0);
                    // arg0 == 1 means true and any other value false. The heartbeat below runs
                    // even when the extra is missing, reporting the previous state.
                    mObdState = busObdState.arg0 == 1 ? true : false;
                }
                LogHelper.getInstance().d(TAG, "obd state change,now heartBeat!");
                heartBeatRun();
                break;
            case android.net.ConnectivityManager.CONNECTIVITY_ACTION:

                // Reconnects only when the network is available and the state is DISCONNECT. A
                // lost network is only logged, because the socket listeners record the drop.
                if (DeviceInfoUtils.isNetworkAvailable(mEngineService)) {
                    if (mConnectState == STATE_CONNECTED) {
                        LogHelper.getInstance().d(TAG, "network change avaiable!but connect is connected,do nothing");
                        return;
                    } else if (mConnectState == STATE_CONNECTING) {
                        LogHelper.getInstance().d(TAG, "network change avaiable!but connect is connecting ,do nothing");
                        return;
                    } else {
                        LogHelper.getInstance().d(TAG, "network change avaiable!but connect is disconnect ,reconnect");
                        reConnectSingnalService();
                    }
                } else {
                    LogHelper.getInstance().d(TAG, "network change disconnect!!!!");
                }
                break;
        }
    }

    /**
     * Makes repeated triggers within the 3 s window schedule a single connect. The delayed
     * runnable clears it just before connecting.
     */
    private volatile boolean mStartReconnecting = false;

    @Override
    public void onDestroy() {
        // Closes the socket before the handler goes away, so no listener or posted task runs
        // against a torn-down controller.
        close();
        // Drops a pending reconnect and heartbeat timeout; the config listener above goes idle.
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }

    /**
     * off() removes every listener before disconnecting, so this socket's own disconnect event no
     * longer writes mConnectState. It is synchronized with connectToSignalService so the two never
     * interleave over client.
     */
    public synchronized void close() {
        if (client != null) {
            client.off();
            client.disconnect();
            client = null;
        }
    }

    /**
     * Called from the heartbeat, network, error, register-ack and config-change paths. It closes
     * the socket at once and connects again 3000 ms later on the main thread. mConnectState is
     * left unchanged, so the heartbeat relies on its client null check during the wait.
     */
    private void reConnectSingnalService() {

        if (mStartReconnecting) {
            LogHelper.getInstance().d(TAG, "reConnecting to SingnalService ,not need to start again");
            return;
        }
        mStartReconnecting = true;
        LogHelper.getInstance().d(TAG, "reConnectSingnalService ,reConnect on 3 second later!");
        //关闭连接
        close();

        //3s重连
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStartReconnecting = false;
                connectToSignalService();
            }
        }, 3000);
    }

    /**
     * Called on a background thread from onCreate and on the main thread after a reconnect delay,
     * hence synchronized.
     */
    public synchronized void connectToSignalService() {
        // A socket still open from another connect is closed before it is replaced.
        close();
        try {
            IO.Options options = new IO.Options();
            // Websocket transport only. The library's own retries wait 2000 ms, and forceNew gives
            // each call a new manager instead of reusing one for the same URL.
            options.transports = new String[]{"websocket"};
            options.reconnectionDelay = 2 * 1000;
            options.forceNew = true;

            client = IO.socket(mSignalServiceUrl, options);
        } catch (Exception e) {
            e.printStackTrace();
            // No socket for this URL: the next heartbeat or network change tries again.
            mConnectState = STATE_DISCONNECT;
            return;
        }

        // Every listener is attached before connect(), so no early event is missed.
        client.on("id", onId);
        client.on("message", message);
        client.on("ask", ask);
        client.on(Socket.EVENT_DISCONNECT, disconnect);
        client.on(Socket.EVENT_RECONNECT, reConnect);
        client.on(Socket.EVENT_RECONNECTING, reConnecting);
        client.on(Socket.EVENT_RECONNECT_ERROR, reConnectError);
        client.on(Socket.EVENT_RECONNECT_FAILED, reConnectFaild);
        client.on(Socket.EVENT_RECONNECT_ATTEMPT, reConnectAttempt);
        client.on(Socket.EVENT_ERROR, error);
        client.on(Socket.EVENT_CONNECT_ERROR, connectError);
        client.on(Socket.EVENT_CONNECT_TIMEOUT, connectTimeout);
        client.on(Socket.EVENT_CONNECT, connect);
        client.connect();
        LogHelper.getInstance().d(TAG, "connectToSignalService " + "now the url is : " + mSignalServiceUrl);
    }

    /**
     * Emitted from the connect listener each time a socket connects. The reply goes to ackHandler.
     */
    private void register() {
        try {
            JSONObject message = new JSONObject();
            message.put("deviceId", DeviceInfoUtils.getIMEI(mEngineService));
            message.put("registerType", mRegisterType.getType());
            LogHelper.getInstance().d(TAG, "register device : " + DeviceInfoUtils.getIMEI(mEngineService));
            client.emit("registerDevice", message, new Ack() {
                @Override
                public void call(Object... args) {
                    ackHandler(args);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: an ack of {"resultCode":1000} broadcasts REGISTER_SUCCESS with that object and
     * sends a heartbeat at once. An ack of {"resultCode":1003}, an ack with no resultCode, or an
     * exception schedules a reconnect. A String ack is only logged and changes nothing.
     */
    private void ackHandler(Object... args) {
        String type = "registerDevice:";
        if (args != null && args.length > 0) {
            if (args[0] instanceof java.lang.Exception) {
                LogHelper.getInstance().d(TAG, type + " ack error ");
                ((java.lang.Exception) args[0]).printStackTrace();
                LogHelper.getInstance().d(TAG, "register ack error");
                reConnectSingnalService();
            } else if (args[0] instanceof JSONObject) {
                JSONObject object = (JSONObject) args[0];
                LogHelper.getInstance().d(TAG, type + " ack: " + object.toString());
                int resultCode = object.optInt("resultCode", ERROR_SERVICE_ERROR);
                if (resultCode != SUCCESS) {
                    LogHelper.getInstance().d(TAG, "register ack no success");
                    reConnectSingnalService();
                } else {
                    sendEvent(ActionDefine.ACTION_SIGNALING_REGISTER_SUCCESS, -1, object);

                    heartBeatRun();
                }
            } else if (args[0] instanceof String) {
                String res = (String) args[0];
                LogHelper.getInstance().d(TAG, type + " ack: " + res);
            }
        }
    }

    /**
     * An empty event id or null payload is dropped without sending, as is any event while there
     * is no socket (a reconnect pending).
     */
    private void sendToRemote(String id, JSONObject data) {
        if (TextUtils.isEmpty(id) || data == null || client == null) return;
        LogHelper.getInstance().d(TAG, "sendToRemote:" + data.toString());
        client.emit(id, data);
    }

    /**
     * The ack broadcast carries the caller's request code and the JSONObject that was sent. The
     * ack's own arguments are not passed on.
     */
    private void sendToRemoteWithAck(String id, final int reqeustCode, final JSONObject jsonObject) {
        if (TextUtils.isEmpty(id) || jsonObject == null || client == null) return;
        LogHelper.getInstance().d(TAG, "sendToRemoteWithAck:" + jsonObject.toString());
        client.emit(id, jsonObject, new Ack() {
            @Override
            public void call(Object... args) {
                sendEvent(ActionDefine.ACTION_SIGNALING_ACK_RESULT, reqeustCode, jsonObject);
            }
        });
    }

    /**
     * Posts to mMainHandler, so intents go out on the main thread whichever socket thread called.
     * requestCode is -1 for events not tied to a request.
     */
    private void sendEvent(final String action, final int requestCode, final Object data) {
        if (TextUtils.isEmpty(action)) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(action);
                Data params = new Data();
                params.data = data;
                intent.putExtra(KeyDefine.KEY_SIGNALING_ACK_REQUREST_CODE, requestCode);
                intent.putExtra(KeyDefine.KEY_PARAMS, params);
                sendIntentToOtherController(intent);
            }
        });
    }


    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    public static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Announces CONNECT_SUCCESS before parsing, then stores connectId, or an empty string when the
     * object has none.
     */
    private Emitter.Listener onId = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            sendEvent(ActionDefine.ACTION_SIGNALING_CONNECT_SUCCESS, -1, null);
            if (args != null && args.length > 0) {
                if (args[0] instanceof java.lang.Exception) {
                    ((java.lang.Exception) args[0]).printStackTrace();
                } else if (args[0] instanceof JSONObject) {
                    JSONObject object = (JSONObject) args[0];
                    LogHelper.getInstance().d(TAG, "onId: " + object.toString());
                    mSelfSocketId = object.optString("connectId", "");
                } else if (args[0] instanceof String) {
                    String res = (String) args[0];
                    LogHelper.getInstance().d(TAG, "onId: " + res);
                }
            }
        }
    };

    /**
     * Passes the first argument on unchanged as the payload of ACTION_SIGNALING_MESSAGE, or null
     * when args is null.
     */
    private Emitter.Listener message = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Object data = null;
            if (args != null) data = args[0];
            sendEvent(ActionDefine.ACTION_SIGNALING_MESSAGE, -1, data);
        }
    };

    /**
     * Marks the link CONNECTED and registers. Because onId also sends CONNECT_SUCCESS, receivers
     * can get it twice for one connection.
     */
    private Emitter.Listener connect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().d(TAG, "connect  success");
            mConnectState = STATE_CONNECTED;
            register();

            sendEvent(ActionDefine.ACTION_SIGNALING_CONNECT_SUCCESS, -1, null);
        }
    };

    /**
     * The library's reconnect events mark the state CONNECTING, so heartbeats and network changes
     * wait instead of starting a second connect.
     */
    private Emitter.Listener reConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_CONNECTING;
            LogHelper.getInstance().d(TAG, "reConnect");
        }
    };


    private Emitter.Listener reConnecting = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_CONNECTING;
            LogHelper.getInstance().d(TAG, "reConnecting");
        }
    };

    /**
     * This and the other failure listeners below only mark DISCONNECT. The next heartbeat or
     * connectivity change then calls reConnectSingnalService.
     */
    private Emitter.Listener reConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d(TAG, "reConnectError");
        }
    };

    private Emitter.Listener reConnectFaild = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d(TAG, "reConnectFaild");
        }
    };

    private Emitter.Listener reConnectAttempt = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().d(TAG, "reConnectAttempt");
        }
    };

    /**
     * The only failure listener that reconnects by itself, after logging the exception's cause
     * chain.
     */
    private Emitter.Listener error = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d(TAG, "error  " + "now  the network status  is " + DeviceInfoUtils.isNetworkAvailable(mEngineService));

            if (args != null && args.length > 0) {
                if (args[0] instanceof java.lang.Exception) {
                    LogHelper.getInstance().d(TAG, "error," + "error message is " + ((java.lang.Exception) args[0]).getMessage());
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    java.lang.Exception e = (java.lang.Exception) args[0];
                    Throwable cause = e.getCause();
                    // Prints each nested cause in turn into the writer, but not the top exception,
                    // whose message is logged above.
                    while (cause != null) {
                        cause.printStackTrace(pw);
                        cause = cause.getCause();
                    }
                    String exceptionAsString = sw.toString();
                    pw.close();
                    LogHelper.getInstance().d(TAG, "cause: " + exceptionAsString);
                }
            }
            reConnectSingnalService();
        }
    };

    private Emitter.Listener disconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d(TAG, "disconnect ");
        }
    };

    private Emitter.Listener connectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d(TAG, "connectError ");
        }
    };

    private Emitter.Listener connectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mConnectState = STATE_DISCONNECT;
            LogHelper.getInstance().d(TAG, "connectTimeout ");
        }
    };

    /**
     * Answers a server "ask" with a "reply" event holding the current time in ms and the request's
     * requestId, or an empty string when it has none. The reply is dropped if no socket exists.
     */
    private Emitter.Listener ask = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogHelper.getInstance().d(TAG, "service ack ! ");
            if (args == null || args.length <= 0) {
                return;
            } else if (args[0] instanceof java.lang.Exception) {
                ((java.lang.Exception) args[0]).printStackTrace();
            } else if (args[0] instanceof JSONObject) {
                JSONObject object = (JSONObject) args[0];
                LogHelper.getInstance().d(TAG, "service ack json!: " + object.toString());
                String requestId = object.optString("requestId", "");
                try {
                    JSONObject reply = new JSONObject();
                    reply.put("time", System.currentTimeMillis());
                    reply.put("requestId", requestId);
                    sendToRemote("reply", reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (args[0] instanceof String) {
                String res = (String) args[0];
                LogHelper.getInstance().d(TAG, "service ack string! " + res);
            }
        }
    };

    /**
     * Codes sent as registerType in registerDevice: TERMINAL is 1 and USER is 2.
     */
    public enum RegisterType {
        /**
         * 终端
         */
        TERMINAL(1),
        /**
         * 用户
         */
        USER(2);
        private int nType;

        RegisterType(int nType) {
            this.nType = nType;
        }

        public int getType() {
            return nType;
        }
    }
}
