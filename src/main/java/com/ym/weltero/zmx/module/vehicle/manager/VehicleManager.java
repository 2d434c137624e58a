/*
 * Keeps one static LongConnection to the platform and sends vehicle frames over it. register
 * stores a listener and rebuilds the connection: the old one is disconnected, and a new one is
 * created, given the listener and connected to the address saved in SharePreferenceUtil, or to
 * Protocol.host and Protocol.port when none is saved. Both fetch methods do their work inside a
 * task passed to ThreadManager.execute. The typed fetch builds a DeviceProto.Frame for the request
 * type, serializes it and sends it tagged with the next sequence number from GlobalApplication.
 */
package com.ym.weltero.zmx.module.vehicle.manager;

import android.os.Bundle;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.frame.CustomParamFrame;
import com.ym.weltero.zmx.module.vehicle.frame.DriverHabitFrame;
import com.ym.weltero.zmx.module.vehicle.frame.ObdComprehensiveFrame;
import com.ym.weltero.zmx.module.vehicle.frame.ObdComprehensiveImmediateFrame;
import com.ym.weltero.zmx.module.vehicle.frame.ObdHabitImmediateFrame;
import com.ym.weltero.zmx.module.vehicle.frame.ObdHeartbeatFrame;
import com.ym.weltero.zmx.module.vehicle.frame.ObdLocationFrame;
import com.ym.weltero.zmx.module.vehicle.frame.ObdParamsFrame;
import com.ym.weltero.zmx.module.vehicle.frame.SafetyMonitoringFrame;
import com.ym.weltero.zmx.module.vehicle.frame.ServiceParamFrame;
import com.ym.weltero.zmx.module.vehicle.frame.TrafficStatFrame;
import com.ym.weltero.zmx.module.vehicle.model.ObdHabitImmediateModel;
import com.ym.weltero.zmx.module.vehicle.transmite.LongConnection;

public class VehicleManager {
    /**
     * Static and volatile because initLongConnect swaps it on the caller's thread while
     * ThreadManager tasks read it; volatile makes each new reference visible to those tasks.
     */
    private static volatile LongConnection mConnection;
    private static VehicleManager instance;

    private VehicleManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static VehicleManager getInstance() {
        if (instance == null)
            instance = new VehicleManager();
        return instance;
    }

    /**
     * Last listener given to register; connect attaches it to every connection that
     * initLongConnect builds.
     */
    private volatile LongConnection.LongConnectionListener mListener;

    /**
     * Each call stores the listener, closes the previous LongConnection, builds a fresh one and
     * connects it at once.
     */
    public void register(LongConnection.LongConnectionListener listener) {
        // Must be stored before initLongConnect, because the connect call at its end hands
        // mListener to the new connection.
        this.mListener = listener;
        initLongConnect();
    }

    /**
     * Expects mConnection to be set already, as register does; called before any register it
     * throws NullPointerException.
     */
    public void connect() {
        mConnection.setLongConnectionListener(mListener);
        String ip = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_PLATFORM_IP, Protocol.host);
        int port = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_PLATFORM_PORT, Protocol.port);
        mConnection.connect(ip, port);
    }

    public void disConnect() {
        // The null check lets the first register run when no connection has been built yet.
        if (mConnection != null) {
            mConnection.disConnect();
        }
    }

    public boolean isConnect() {
        // Reports false until a connection has been built.
        if (mConnection != null) {
            return mConnection.getIsConnect();
        } else {
            return false;
        }
    }

    private void initLongConnect() {
        // The old connection is shut down before its reference is overwritten, since afterwards
        // nothing here could reach it to close it.
        disConnect();
        // The anonymous subclass answers 0 from getSequence for any data.
        mConnection = new LongConnection() {
            @Override
            protected int getSequence(byte[] data) {
                return 0;
            }
        };
        connect();
    }

    public void fetch(ObdNetWorkBean bean) {
        // Sends the bean's raw bytes with no sequence argument and a null callback; without a live
        // connection the request is dropped, and any exception is printed rather than passed to
        // the caller.
        ThreadManager.execute(() -> {
            if (mConnection != null && mConnection.getIsConnect()) {
                try {
                    mConnection.fetch(bean.getData(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and sends the frame for one Protocol request type; a type not listed in the switch
     * sends nothing. Cases that read a model need the bundle to carry it under the key "model".
     */
    public void fetch(final int type, final Bundle bundle) {
        ThreadManager.execute(() -> {
            // Without a connection the request is dropped rather than queued.
            if (mConnection == null) {
                return;
            }
            DeviceProto.Frame frame = null;
            switch (type) {
                case Protocol.OBD_PARASET_1:
                    frame = ObdParamsFrame.create().toFrame();
                    // Each case sends the frame's serialized bytes tagged with a fresh sequence
                    // from GlobalApplication; this case and the next two pass a null callback, the
                    // later cases an empty lambda.
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), null);
                    break;
                case Protocol.OBD_HEARTBEAT_1:
                    frame = ObdHeartbeatFrame.create().toFrame();
                    //发心跳暂不添加超时重发机制
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), null);
                    break;
                case Protocol.SERVICE_PARASET_1:
                    frame = ServiceParamFrame.create().toFrame();
                    //配置参数-发送
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), null);
                    break;
                case Protocol.CUSTOMER_PARASET_1:
                    frame = CustomParamFrame.create().toFrame();
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), data -> {});
                    break;
                case Protocol.OBD_COMPREHENSIVE_1:
                    frame = ObdComprehensiveFrame.create().toFrame();
                    // Only this case checks the built frame for null before sending it.
                    if (frame != null) {
                        mConnection.fetch(
                                Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                                frame.toByteArray(), data -> {});
                    }
                    break;
                case Protocol.OBD_COMPREHENSIVE_IMMEDIATE_1:
                    frame = ObdComprehensiveImmediateFrame.create().toFrame();
                    //外部请求综合数据应答
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), data -> {});
                    break;
                case Protocol.OBD_HABIT_IMMEDIATE_1:
                    // Requires a non-null bundle holding an ObdHabitImmediateModel under "model";
                    // DRIVER_HABIT_1 below reads the same model type.
                    frame = ObdHabitImmediateFrame.create((ObdHabitImmediateModel) bundle
                            .getSerializable("model")).toFrame();
                    //外部请求获取驾驶习惯分析数据应答
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), data -> {});
                    break;
                case Protocol.DRIVER_HABIT_1:
                    frame = DriverHabitFrame.create(
                            (ObdHabitImmediateModel) bundle
                                    .getSerializable("model")).toFrame();
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), data -> {});
                    break;
                case Protocol.TRAFFIC_STAT_1:
                    frame = TrafficStatFrame.create().toFrame();
                    mConnection.fetch(
                            Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                            frame.toByteArray(), data -> {});
                    break;
                case Protocol.OBD_SAFETY_MONITORING_1:
                    if (mConnection == null) {
                        initLongConnect();
                    }
                    // With a null bundle nothing is sent for this type.
                    if (bundle != null) {
                        SafetyMonitoringFrame.Model model = (SafetyMonitoringFrame.Model) bundle
                                .getSerializable("model");
                        frame = SafetyMonitoringFrame.create(model).toFrame();
                        mConnection.fetch(
                                Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                                frame.toByteArray(), data -> {});
                    }
                    break;
                case Protocol.OBD_LOCATION_1:
                    // As in the safety case, a null bundle means no frame is sent.
                    if (bundle != null) {
                        ObdLocationFrame.TrackModel model = (ObdLocationFrame.TrackModel) bundle
                                .getSerializable("model");
                        frame = ObdLocationFrame.create(model).toFrame();
                        mConnection.fetch(
                                Integer.valueOf(GlobalApplication.getInstance().getSequence()),
                                frame.toByteArray(), data -> {});
                    }
                    break;
            }
        });
    }
}
