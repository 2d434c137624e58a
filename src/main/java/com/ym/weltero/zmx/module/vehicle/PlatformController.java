/*
 * Connects the device to a remote platform and relays data between the OBD unit on the serial port
 * and that platform. handlerIntent takes broadcast actions and forwards OBD frames, ACC changes,
 * safety events and drive messages, using VehicleManager's long connection or a one-off short
 * request. longConnectionListener strips a 4-byte length prefix from each platform frame, parses
 * it as a protobuf Frame and runs a handshake: SERVICE_PARASET_1, then OBD_PARASET_1, then a
 * delayed customer parameter set through sendCp, then DRIVER_HABIT_1. Progress lives in the
 * volatile flags below and in the DeviceDataManager keys KEY_IS_LONG_CONNECT and
 * KEY_IS_CUSTOMER_PARASET. ACC off resets them; the next ACC on starts the handshake again.
 */
package com.ym.weltero.zmx.module.vehicle;

import android.content.Intent;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.FlowUtil;
import com.ym.weltero.zmx.commons.KeyDefine;
import com.ym.weltero.zmx.commons.MobileDataManager;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.commons.util.StringUtil;
import com.ym.weltero.zmx.commons.util.TimeUtil;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDebugInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDriveBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.frame.ObdHeartbeatFrame;
import com.ym.weltero.zmx.module.vehicle.frame.SafetyMonitoringFrame;
import com.ym.weltero.zmx.module.vehicle.frame.TrafficStatFrame;
import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.manager.SerialPortManager;
import com.ym.weltero.zmx.module.vehicle.manager.VehicleManager;
import com.ym.weltero.zmx.module.vehicle.trans.ShortConnection;
import com.ym.weltero.zmx.module.vehicle.transmite.LongConnection;
import com.ym.weltero.zmx.module.vehicle.util.LongConnectTimer;
import com.ym.weltero.zmx.module.vehicle.util.RespondFrameHelper;
import com.ym.weltero.zmx.module.vehicle.util.TransmitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Posted worker tasks and connection callbacks read and write the volatile fields below. Volatile
 * makes each single read see the latest write. It does not make a check-then-act sequence atomic.
 */
public class PlatformController extends AbstractController {

    private static final String TAG = "PlatformController";
    private static final String CHECK_CP = "checkCP";
    /**
     * Server time taken from the last SERVICE_PARASET_1 response. Through TimeUtil.isSameData it
     * is compared with System.currentTimeMillis() / 1000 to pick the custom parameter timestamp.
     */
    private long systemTime = 0;
    //定时器
    private HandlerTaskTimer.Builder longConnectTimer;
    private HandlerTaskTimer.Builder againCpTimer;
    /**
     * Last network frame received from the OBD unit. Its type is reused when platform replies with
     * data source 1 are echoed back over serial.
     */
    private ObdNetWorkBean obdNetWorkBean;
    private volatile DriverCar driverCar = new DriverCar();
    private volatile byte[] serverReceived;
    /**
     * Raw platform frame of the last CUSTOMER_PARASET_1 reply, prefix included. It is replayed to
     * the OBD unit when the unit asks with frame type 4, and dropped on ACC off.
     */
    private volatile byte[] cachedCpData;
    /**
     * Counts platform heartbeat broadcasts while ACC is off. Reset to 0 on ACC on and after every
     * 24th count.
     */
    private volatile long offHeartBeatCount = 0;
    //acc状态
    private volatile boolean accState = false;
    /**
     * True only when the OBD state broadcast carries arg0 == 1. It decides which data source
     * handles OBD_PARASET_1 replies and whether sendCp's fallback retry runs.
     */
    private volatile boolean mObdState = false;
    /**
     * False from the moment a CUSTOMER_PARASET_1 reply arrives until a DRIVER_HABIT_1 reply or ACC
     * off. While false, ACC on skips sendCp and OBD_PARASET_1 does not write a new custom
     * parameter time.
     */
    private volatile boolean isDriverHabit = true;
    /**
     * Set from the stored command equal to "YM+P8000=1". While true, OBD frames of any type except
     * 3 are dropped before reaching the platform.
     */
    private volatile boolean isBusMask = false;
    private volatile boolean isObdCp = false;
    /**
     * Set once the SERVICE_PARASET_1 reply has been handled and OBD_PARASET_1 requested, so later
     * SERVICE_PARASET_1 replies do not restart the handshake. Cleared on ACC off and on a
     * data-source-1 DRIVER_HABIT_1 reply.
     */
    private volatile boolean isSendSp = false;
    /**
     * Period of the reconnect loop in checkConnect, in seconds. Starts at 30.
     */
    private volatile int checkConnectTime = 30;
    @Override
    public String getControllerName() {
        return "controller_Platform";
    }

    @Override
    public void onCreate() {
        // The initial ACC state decides whether the long connection is opened at startup or waits
        // for an ACC on broadcast.
        accState = DeviceInfoUtils.getAccState(GlobalApplication.getInstance().getContext());
        // The in-memory default host and port are always set here. A host already stored in
        // preferences stays as it is, and only an empty one is replaced by these defaults.
        Protocol.host = "203.0.113.10";
        Protocol.port = 10086;
        String host = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_PLATFORM_IP);
        if(StringUtil.isEmpty(host)) {
            SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_PLATFORM_IP, Protocol.host);
            SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_PLATFORM_PORT, Protocol.port);
        }
        if(accState) {
            // The listener is registered 10 000 ms later on the worker thread, not inside
            // onCreate.
            ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, () -> {
                VehicleManager.getInstance().register(longConnectionListener);
            }, 10 * 1000);
        }
        // Both timer builders are created only here. handlerIntent and the listener call cancel on
        // longConnectTimer, so they rely on onCreate having run first.
        longConnectTimer = HandlerTaskTimer.getInstance().newBuilder();
        againCpTimer = HandlerTaskTimer.getInstance().newBuilder();
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        // Each action listed here has a matching case in handlerIntent. An action added here
        // without a case falls through to default and is ignored.
        ArrayList<String> list = new ArrayList<>();
        list.add(ActionDefine.ACTION_DEVICE_FETCH_MESSAGE);
        list.add(ActionDefine.ACTION_IME_ACC_STATE);
        list.add(ActionDefine.ACTON_SAFETY_MONITORING);
        list.add(ActionDefine.ACTION_SERIAL_AGREEMENT);
        list.add(ActionDefine.ACTION_DEVICE_INFO_OBD_STATE);
        list.add(ActionDefine.ACTION_AIMI_HEART_BEAT);
        list.add(ActionDefine.ACTION_DEVICE_DRIVE_MESSAGE);
        list.add(ActionDefine.ACTION_OBD_DEBUG_INFO_MESSAGE);
        return list;
    }

    @Override
    public void handlerIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case ActionDefine.ACTION_DEVICE_FETCH_MESSAGE:
                //获取到来自OBD的数据
                obdNetWorkBean = (ObdNetWorkBean) intent.getSerializableExtra(KeyDefine.KEY_SERIAL_WEB_DATA);
                // With the bus mask on, only type-3 OBD frames pass. Every other type returns
                // before reaching the platform or the type-4 handling.
                if(isBusMask && (obdNetWorkBean.getType() != 3)) {//屏蔽总线状态不发IG
                    return;
                }
                // Type-4 requests are answered locally and never forwarded. If parameters are not
                // yet set but the handshake has passed SERVICE_PARASET_1, a customer parameter set
                // is started. Otherwise the cached reply is replayed as respondNetWork(1, 4,
                // cachedCpData), or nothing is sent when no reply is cached.
                if(obdNetWorkBean.getType() == 4) {
                    if((!DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET) && isSendSp)) {
                        driverCar.onCustomerParaset();
                    } else {
                        if(cachedCpData != null) {
                            SerialPortManager.getInstance().sendString(FrameHandler.code(RespondFrameHelper.respondNetWork(1, 4, cachedCpData)));
                        }
                    }
                    return;
                }
                // Every other frame type is forwarded to the platform.
                VehicleManager.getInstance().fetch(obdNetWorkBean);
                break;
            case ActionDefine.ACTION_IME_ACC_STATE:
                Bundle bundle = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
                if (bundle == null) {
                    return;
                }
                boolean state = bundle.getBoolean("state", false);
                LogHelper.getInstance().d("serialTag", "accState111 :" + state);
                LogHelper.getInstance().d("serialTag", "accState222 :" + accState);
                // A repeated broadcast with the same state returns here, so the teardown or
                // reconnect below runs only on a real change.
                if(accState == state) {
                    return;
                }
                accState = state;
                LogHelper.getInstance().d("serialTag", "accState333 :" + accState);
                LogHelper.getInstance().d("serialTag", "longConnect :" + DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_LONG_CONNECT));
                if(!accState) {//ACC关闭
                    // On ACC off the cached frame and the connection flags are cleared and the
                    // reconnect loop stops, so the next ACC on rebuilds the long connection and the
                    // parameter set from scratch. A pending driving-habit report is flushed first.
                    serverReceived = null;
                    LongConnectTimer.getInstance().close();
                    longConnectTimer.cancel();
                    cachedCpData = null;
                    if(!isDriverHabit) {
                        isDriverHabit = true;
                        driverCar.sendDriverHabit(mObdState);
                    }
                    DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_LONG_CONNECT, false);
                    DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET, false);
                    // onDriverHabit runs on every ACC off, whether or not a driving-habit report
                    // was flushed just above.
                    driverCar.onDriverHabit();
                    isSendSp = false;
                    return;
                }
                // ACC on picks one of three branches. If connected with the handshake past
                // SERVICE_PARASET_1, sendCp runs after 15 000 ms, but only when no driving-habit
                // report is pending. If not connected, the default host is restored when the
                // stored one is empty and the listener is registered after 10 s. If connected with
                // isSendSp false, the handshake restarts from SERVICE_PARASET_1.
                offHeartBeatCount = 0;
                if(DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_LONG_CONNECT) && isSendSp) {
                    if(accState && isDriverHabit) {
                        sendCp(15000);
                    }
                } else if(!DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_LONG_CONNECT)) {//建立长连接
                    LogHelper.getInstance().d("serialTag", "connect :" + "!!!!!!!!!!!!");
                    String host = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_PLATFORM_IP);
                    if(StringUtil.isEmpty(host)) {
                        Protocol.host = "203.0.113.10";
                        Protocol.port = 10086;
                        SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_PLATFORM_IP, Protocol.host);
                        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_PLATFORM_PORT, Protocol.port);
                    }
                    ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, () -> {
                        VehicleManager.getInstance().register(longConnectionListener);
                    }, 10 * 1000);
                } else if(accState){
                    LogHelper.getInstance().d("serialTag", "connect222 :" + "!!!!!!!!!!!!");
                    // The stored server time is zeroed before a fresh SERVICE_PARASET_1 request is
                    // sent.
                    DeviceDataManager.putLong(DeviceDataManager.KEY_CUSTOM_PARAM_SERVER_TIME, 0);
                    VehicleManager.getInstance().fetch(Protocol.SERVICE_PARASET_1, null);
                }
                break;
            case ActionDefine.ACTON_SAFETY_MONITORING:
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    // The long connection is used only when ACC is on and it is marked connected.
                    // Otherwise the "model" extra becomes a frame on a worker thread and goes out
                    // as a short request, whose reply and disconnect are only logged.
                    if(accState && DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_LONG_CONNECT)) {//长连接
                        VehicleManager.getInstance().fetch(Protocol.OBD_SAFETY_MONITORING_1, extras);
                    } else {//短连接
                        ThreadManager.execute(() -> {
                            DeviceProto.Frame response = SafetyMonitoringFrame.create((SafetyMonitoringFrame.Model) extras.getSerializable("model")).toFrame();
                            TransmitUtil.doShortRequest(response, new ShortConnection.ResponseCallback() {
                                @Override
                                public void onResponse(byte[] data) {
                                    LogHelper.getInstance().d("platformtag", "ShortConnection: response111");
                                }
                                @Override
                                public void onDisconnected(int code, String msg) {
                                    LogHelper.getInstance().d("platformtag", "ShortConnection: close222");
                                }
                            });
                        });
                    }
                }
                break;
            case ActionDefine.ACTION_DEVICE_INFO_OBD_STATE:
                Data data = (Data)intent.getSerializableExtra(KeyDefine.KEY_PARAMS);
                // Any arg0 other than 1 counts as no OBD. The value is stored here and also passed
                // on to driverCar.
                mObdState = data.arg0 != 1 ? false : true;
                driverCar.setObdState(mObdState);
                break;
            case ActionDefine.ACTION_AIMI_HEART_BEAT:
                // Counts only while ACC is off. Example: on the 24th heartbeat the wake lock is
                // taken, the serial port is opened, the counter returns to 0 and an OBD heartbeat
                // goes out 10 s later; the next trigger comes 24 heartbeats after that.
                if(!accState) {
                    offHeartBeatCount ++;
                    if(offHeartBeatCount == 24) {
                        WakeLockManager.getInstance().acquire();
                        offHeartBeatCount = 0;
                        SerialPortManager.getInstance().accOffOpen();
                        sendObdHeartbeat();
                    }
                }
                break;
            case ActionDefine.ACTION_DEVICE_DRIVE_MESSAGE:
                if(driverCar != null) {
                    ObdDriveBean obdDriveBean = (ObdDriveBean)intent.getSerializableExtra(KeyDefine.KEY_SERIAL_DRIVE_MSG);
                    if(obdDriveBean != null) {
                        driverCar.driveUnusual(obdDriveBean);
                    }
                }
                break;
            case ActionDefine.ACTION_OBD_DEBUG_INFO_MESSAGE:
                ObdDebugInfoBean debugInfoBean = (ObdDebugInfoBean) intent.getSerializableExtra(KeyDefine.KEY_SERIAL_OBD_DEBUG_MSG);
                // The debug command is stored only when the bean exists and its command is
                // non-empty. An earlier stored value is kept otherwise.
                if(debugInfoBean != null && StringUtil.isNotEmpty(debugInfoBean.getCommand())) {
                    DeviceDataManager.putString(DeviceDataManager.KEY_OBD_DEBUG_INFO, debugInfoBean.getCommand());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {

    }


    //连接平台监听
    private LongConnection.LongConnectionListener longConnectionListener = new LongConnection.LongConnectionListener() {
        @Override
        public void connected() {
            // A successful connect stops the reconnect loop that checkConnect started.
            longConnectTimer.cancel();

            FlowUtil.getInstance().setReportedMobileFlow();
            //自定义参数设置
            LogHelper.getInstance().d("platformtag", "isSendSp111 :" + accState);
            LogHelper.getInstance().d("platformtag", "isSendSp222 :" + DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET));
            // If parameters are not set, ACC is on and the handshake has not passed
            // SERVICE_PARASET_1, the handshake starts from SERVICE_PARASET_1 with the stored
            // server time zeroed. Otherwise, while ACC is on, a finished parameter set is reported
            // again through onCustomerParasetFinish, or an unfinished one is retried through
            // sendCp after 15 s.
            if(!DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET) && accState && !isSendSp) {
                LogHelper.getInstance().d("platformtag", "isSendSp333 :" + isSendSp);
                DeviceDataManager.putLong(DeviceDataManager.KEY_CUSTOM_PARAM_SERVER_TIME, 0);
                VehicleManager.getInstance().fetch(Protocol.SERVICE_PARASET_1, null);
            } else {
                LogHelper.getInstance().d("platformtag", "isSendSp444 :" + isSendSp);
                if(accState) {
                    if(DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET)) {
                        driverCar.onCustomerParasetFinish(mObdState);
                    } else {
                        sendCp(15000);
                    }
                }
            }
        }

        @Override
        public void disConnected(int code, String message) {
            // While ACC is off a disconnect is left alone. ACC on later reconnects through
            // handlerIntent.
            if(accState) {
                //若断开连接，检查长连接
                serverReceived = null;
                checkConnect();
            }
        }

        @Override
        public void received(byte[] data) {
            try {
                // 前4字节为大端序长度
                byte[] bytes = readPayload(data);
                DeviceProto.Frame frame = DeviceProto.Frame.parseFrom(bytes);
                DeviceProto.Message message = frame.getMessage();
                // This command is passed to the OBD unit as the raw platform frame with type 0,
                // before and apart from the data-source handling below.
                if("YM+OBDFORCEUPGRADE".equals(message.getHeader().getCommand())){
                    LogHelper.getInstance().d("obdtag","\nAPK - 1083:type = " + "0" + "---1\n");
                    SerialPortManager.getInstance().sendString(FrameHandler.code(RespondFrameHelper.respondNetWork(1,0,data)));
                }
                String comm = message.getHeader().getCommand();
                // These two exact commands force mobile data on or off. Any other command leaves
                // it unchanged.
                if(StringUtil.isNotEmpty(comm)){
                    if(comm.equals("YM-FLOW+P8000=1")){
                        LogHelper.getInstance().d("platformtag", "YM-FLOW+P8000=1");
                        MobileDataManager.getInstance().forceMobileData(true);
                    }else if(comm.equals("YM-FLOW+P8000=0")){
                        LogHelper.getInstance().d("platformtag", "YM-FLOW+P8000=0");
                        MobileDataManager.getInstance().forceMobileData(false);
                    }
                }
                // Data source 1 is handled only after an OBD frame has been seen. Each such reply
                // is echoed to serial with the type of the last OBD frame before its process code
                // is checked.
                if(obdNetWorkBean != null && message.getHeader().getDataSource() == 1) {
                    LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1083:type = " + obdNetWorkBean.getType() + "---1\n");
                    SerialPortManager.getInstance().sendString(FrameHandler.code(RespondFrameHelper.respondNetWork(1, obdNetWorkBean.getType(), data)));
                    int processCode = message.getHeader().getProcessCode();
                    switch (processCode) {
                        case Protocol.CUSTOMER_PARASET_1:
                            break;
                        // Same as the data-source-2 case, but this one also clears isSendSp, so
                        // the next ACC on or connect restarts from SERVICE_PARASET_1.
                        case Protocol.DRIVER_HABIT_1:
                            LongConnectTimer.getInstance().close();
                            VehicleManager.getInstance().fetch(Protocol.OBD_HEARTBEAT_1, null);
                            isDriverHabit = true;
                            isSendSp = false;
                            break;
                        case Protocol.OBD_PARASET_1:
                            LogHelper.getInstance().d("platformtag", "mObdState:" + mObdState);
                            // Data source 1 handles OBD_PARASET_1 only when OBD is present, and
                            // data source 2 only when it is absent. For a given OBD state, only
                            // one source's reply acts.
                            if (mObdState) {
                                String atComm = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_DEVICE_AT_COMM);
                                LogHelper.getInstance().d("platformtag", "atComm2:" + (StringUtil.isNotEmpty(atComm) ? atComm : ""));
                                // The bus mask follows the last P8000 command stored from a
                                // data-source-2 reply. An empty or different command turns it off.
                                isBusMask = (StringUtil.isNotEmpty(atComm) && atComm.equals("YM+P8000=1")) ? true : false;
                                driverCar.setBusMask(isBusMask);
                                // The current voltage is zeroed here. If nothing updates it before
                                // sendCp's 15 s check, the value read is 0, below 1320, so the 5 s
                                // fallback path is taken.
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_CURR, 0);
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_AVG, 0);
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MIN, 0);
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MAX, 0);
                                int session = SharePreferenceUtil.getInstance().getSession();
                                SharePreferenceUtil.getInstance().setSession(session + 1);
                                if (accState && isDriverHabit) {
                                    long time;
                                    // The server time is used when it falls on the same day as the
                                    // device clock, otherwise the device time. Example: with
                                    // systemTime 0 after a reset, it is a different day from now,
                                    // so the current seconds are stored.
                                    if (TimeUtil.isSameData(System.currentTimeMillis() / 1000, systemTime)) {
                                        time = systemTime;
                                    } else {
                                        time = System.currentTimeMillis() / 1000;
                                    }
                                    DeviceDataManager.putLong(DeviceDataManager.KEY_CUSTOM_PARAM_TIME, time);
                                }
                                sendCp(15000);
                                if (mObdState) {
                                    SerialPortManager.getInstance().ignition();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if(message.getHeader().getDataSource() == 2) {
                    // Only the two exact P8000 commands are stored. OBD_PARASET_1 later reads the
                    // stored value to set the bus mask.
                    if(StringUtil.isNotEmpty(comm) && (comm.equals("YM+P8000=1") || comm.equals("YM+P8000=0"))) {
                        LogHelper.getInstance().d("platformtag", "atComm1:" + (StringUtil.isNotEmpty(comm) ? comm : ""));
                        SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_DEVICE_AT_COMM, comm);
                    }
                    int processCode = message.getHeader().getProcessCode();
                    switch (processCode) {
                        case Protocol.SERVICE_PARASET_1://获取当前时间
                            // The server time is stored on every SERVICE_PARASET_1 reply, even
                            // when the handshake has already moved past this step.
                            systemTime = message.getResponse().getServiceParasetResponse().getCurrentTime();
                            DeviceDataManager.putLong(DeviceDataManager.KEY_CUSTOM_PARAM_SERVER_TIME, systemTime);
                            if(!isSendSp) {
                                try {
                                    if (StringUtil.isNotEmpty(message.getHeader().getCommand())) {
                                        String command = message.getHeader().getCommand();
                                        // Example: "YM+SESSION=41" becomes 41, which is stored and
                                        // then raised to 42. A non-numeric rest throws, the
                                        // exception is swallowed and the session is unchanged, but
                                        // isSendSp is still set and OBD_PARASET_1 still requested.
                                        command = command.replace("YM+SESSION=", "");
                                        int sessionValue = Integer.parseInt(command.trim());
                                        SharePreferenceUtil.getInstance().setSession(sessionValue);
                                        int session = SharePreferenceUtil.getInstance().getSession();
                                        SharePreferenceUtil.getInstance().setSession(session + 1);
                                    }
                                } catch (Exception e) {
                                }
                                isSendSp = true;
                                VehicleManager.getInstance().fetch(Protocol.OBD_PARASET_1, null);
                            }
                            break;
                        case Protocol.CUSTOMER_PARASET_1:
                            // The whole received buffer, length prefix included, is cached,
                            // because the type-4 replay sends it exactly as it came.
                            cachedCpData = data;
                            DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET, true);
                            // A driving-habit report is now pending. It is sent on ACC off or
                            // cleared by a DRIVER_HABIT_1 reply.
                            isDriverHabit = false;
                            driverCar.onCustomerParasetFinish(mObdState);
                            break;
                        case Protocol.DRIVER_HABIT_1:
                            LongConnectTimer.getInstance().close();
                            VehicleManager.getInstance().fetch(Protocol.OBD_HEARTBEAT_1, null);
                            isDriverHabit = true;
                            break;
                        case Protocol.OBD_LOCATION_1:
                            // The interval is divided by 5 with integer division, and intervals
                            // below 5 are ignored. Example: 30 gives 6, 12 gives 2, 4 leaves the
                            // location timer unchanged.
                            if(message.getResponse().getLocationResponse().getInterval() >= 5) {
                                LongConnectTimer.getInstance().setObdLocationTime(message.getResponse().getLocationResponse().getInterval() / 5);
                            }
                            break;
                        case Protocol.TRAFFIC_STAT_1:
                            TrafficStatFrame trafficStatFrame = TrafficStatFrame.parseFrom(frame);
                            // A traffic value of 0 turns mobile data off if it is on. A positive
                            // value turns it on if it is off. Any other case leaves it unchanged.
                            if(trafficStatFrame.response.trafficValue == 0 && MobileDataManager.getInstance().isMobileDataEnable()) {
                                MobileDataManager.getInstance().disableMobileData();
                            } else if(trafficStatFrame.response.trafficValue > 0 && !MobileDataManager.getInstance().isMobileDataEnable()) {
                                MobileDataManager.getInstance().enableMobileData();
                            }
                            break;
                        case Protocol.OBD_HEARTBEAT_1:
                            // A heartbeat reply zeroes the stored voltage readings, so later
                            // readers see only values reported after it.
                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_CURR, 0);
                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_AVG, 0);
                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MIN, 0);
                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MAX, 0);
                            break;
                        case Protocol.OBD_PARASET_1:
                            LogHelper.getInstance().d("platformtag", "mObdState:" + mObdState);
                            if(!mObdState) {
                                String atComm = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_DEVICE_AT_COMM);
                                LogHelper.getInstance().d("platformtag", "atComm2:" + (StringUtil.isNotEmpty(atComm) ? atComm : ""));
                                isBusMask = (StringUtil.isNotEmpty(atComm) && atComm.equals("YM+P8000=1")) ? true : false;
                                driverCar.setBusMask(isBusMask);
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_CURR, 0);
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_AVG, 0);
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MIN, 0);
                                DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MAX, 0);
                                int session = SharePreferenceUtil.getInstance().getSession();
                                SharePreferenceUtil.getInstance().setSession(session + 1);
                                if(accState && isDriverHabit) {
                                    long time;
                                    if(TimeUtil.isSameData(System.currentTimeMillis() / 1000, systemTime)) {
                                        time = systemTime;
                                    } else {
                                        time = System.currentTimeMillis() / 1000;
                                    }
                                    DeviceDataManager.putLong(DeviceDataManager.KEY_CUSTOM_PARAM_TIME, time);
                                }
                                // sendCp returns at once if parameters are already set. Otherwise
                                // it checks voltage 15 s from now.
                                sendCp(15000);
                                if(mObdState) {
                                    SerialPortManager.getInstance().ignition();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // A parse failure drops the frame and clears serverReceived. The connection stays
                // open.
                e.printStackTrace();
                serverReceived = null;
            }
        }
    };

    // 前4字节为大端序长度，其后为帧内容
    private static byte[] readPayload(byte[] data) throws InvalidProtocolBufferException {
        // A buffer too short to hold the 4-byte length prefix is rejected as invalid protobuf
        // input, so callers deal with it in the same catch as a parse error.
        if (data == null || data.length < 4) {
            throw new InvalidProtocolBufferException("Frame too short");
        }
        // The length is read as a big-endian int. Example: bytes 00 00 00 03 then a b c give len
        // 3, and the payload is a b c.
        int len = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
        // A first byte of 0x80 or more makes len negative. A len larger than the bytes after the
        // prefix is also rejected. Example: a 6-byte buffer claiming len 3 has only 2 payload
        // bytes. Trailing bytes beyond len are ignored.
        if (len < 0 || len > data.length - 4) {
            throw new InvalidProtocolBufferException("Invalid frame length: " + len);
        }
        byte[] bytes = new byte[len];
        System.arraycopy(data, 4, bytes, 0, len);
        return bytes;
    }

    //检查长连接
    private void checkConnect() {
        // Cancelling first keeps a single reconnect loop running when disconnects repeat.
        longConnectTimer.cancel();
        // The loop repeats every checkConnectTime seconds until connected() or ACC off cancels it.
        // Each tick posts one register call rather than connecting inline.
        longConnectTimer.period(checkConnectTime, TimeUnit.SECONDS).loopExecute().tag(TAG).accept(() -> {
            int delayTime;
            // A period of 10 is changed to 1 s registration delay and the period is set back to
            // 30. The new period is read only when checkConnect builds the timer again. Every
            // other tick registers after 10 s.
            if(checkConnectTime == 10) {
                delayTime = 1000;
                checkConnectTime = 30;
            } else {
                delayTime = 10 * 1000;
            }
            LogHelper.getInstance().d("platformtag", " trying to reconnect...");
            ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, () -> {
                VehicleManager.getInstance().register(longConnectionListener);
            }, delayTime);
        }).start();
    }

    private volatile boolean isSendingCp = false;
    // 延时后根据当前电压触发自定义参数设置
    private void sendCp(int time) {
        // Nothing is scheduled once the customer parameter set has completed.
        if (DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET)) {
            return;
        }
        ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, () -> {
            int vol = DeviceDataManager.getInt(DeviceDataManager.KEY_VOLTAGE_CURR);
            LogHelper.getInstance().d("platformtag", "vol:" + vol);
            // Example: a reading of 1320 or more starts the parameter set at once. A reading of
            // 1319 or 0 waits 5 s more and then starts it only if ACC is still on and no OBD is
            // present.
            if(vol >= 1320) {
                driverCar.onCustomerParaset();
            } else {
                ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, () -> {
                    if (accState && !mObdState) {
                        driverCar.onCustomerParaset();
                    }
                }, 5000);
            }
            isSendingCp = false;
        }, time);
    }

    //OBD心跳
    private void sendObdHeartbeat() {
        // Runs 10 s after the ACC-off heartbeat trigger. The wake lock taken and serial port
        // opened by handlerIntent are released and closed in every callback path here.
        ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, ()-> {
            DeviceProto.Frame response = ObdHeartbeatFrame.create().toFrame();
            TransmitUtil.doShortRequest(response, new ShortConnection.ResponseCallback() {
                @Override
                public void onResponse(byte[] data) {
                    try {
                        // 前4字节为大端序长度
                        byte[] payload = readPayload(data);
                        DeviceProto.Frame frame = DeviceProto.Frame.parseFrom(payload);
                        DeviceProto.Message message = frame.getMessage();
                        // From a data-source-2 reply, only a P8000 command under a process code
                        // other than SERVICE_PARASET_1 is stored. Every other reply is discarded.
                        if(message.getHeader().getDataSource() == 2) {
                            String comm = message.getHeader().getCommand();
                            if(StringUtil.isNotEmpty(comm) && message.getHeader().getProcessCode() != Protocol.SERVICE_PARASET_1) {
                                if(comm.equals("YM+P8000=1") || comm.equals("YM+P8000=0")) {
                                    LogHelper.getInstance().d("platformtag", "atComm1:" + comm);
                                    SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_DEVICE_AT_COMM, comm);
                                }
                            }
                        }
                    } catch (Exception e) {
                        WakeLockManager.getInstance().release();
                        SerialPortManager.getInstance().close();
                    }
                    WakeLockManager.getInstance().release();
                    SerialPortManager.getInstance().close();
                }

                @Override
                public void onDisconnected(int code, String msg) {
                    WakeLockManager.getInstance().release();
                    SerialPortManager.getInstance().close();
                }
            });
        }, 10000L);
    }
}
