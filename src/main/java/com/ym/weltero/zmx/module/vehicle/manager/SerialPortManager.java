/*
 * Runs one serial link to an OBD unit. open starts a background reader that feeds raw byte chunks
 * to DataHelper, and each assembled SerialDataObject comes back through dataCallback, which routes
 * it by control code and function code. Most frames are parsed through FrameUtil and their values
 * stored in SharePreferenceUtil or DeviceDataManager or passed to the Callback, and then an
 * encoded reply is written through sendString. For firmware upgrade, a downloaded binary is kept
 * in packBytes and served in slices as the device asks for them. isFlagSerial gates the read loop,
 * every write and close, and only open sets the Callback.
 */
package com.ym.weltero.zmx.module.vehicle.manager;

import android.os.Environment;
import android.os.SystemClock;
import android.serialport.SerialPort;
import android.util.Log;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.commons.util.ByteUtil;
import com.ym.weltero.zmx.commons.util.StringUtil;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDebugInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDriveBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdFirmwareUpdateBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdStatusBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdUpgradeBean;
import com.ym.weltero.zmx.module.vehicle.bean.UpdateResultBean;
import com.ym.weltero.zmx.module.vehicle.constant.SerialConstant;
import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;
import com.ym.weltero.zmx.module.vehicle.util.DataHelper;
import com.ym.weltero.zmx.module.vehicle.util.DownloadUtil;
import com.ym.weltero.zmx.module.vehicle.util.FrameUtil;
import com.ym.weltero.zmx.module.vehicle.util.RespondFrameHelper;
import com.ym.weltero.zmx.module.vehicle.util.SerialPortTimer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Singleton reached through getInstance; the port, its streams, the read thread and the upgrade
 * buffer all live in this one instance.
 */
public class SerialPortManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SerialPortManager instance = null;

    /**
     * Assigned by open and accOffOpen; only its two streams are used afterwards.
     */
    private volatile SerialPort mSerialPort;

    private InputStream mInputStream;

    private OutputStream mOutputStream;

    private SerialReadThread mReadThread;

    /**
     * True from a successful open or accOffOpen until close. The reader loop runs only while it is
     * true, and sendString drops data while it is false.
     */
    private volatile boolean isFlagSerial = false;

    /**
     * Within this class it is only written, to false, by close.
     */
    public volatile boolean isSerial = false;

    /**
     * Assigned only in open, so the network, drive and debug frames need open to have run before
     * they arrive.
     */
    Callback mCallback;

    public static SerialPortManager getInstance() {
        if (instance == null) {
            instance = new SerialPortManager();
        }
        return instance;
    }

    public boolean getIsFlagSerial(){
        return isFlagSerial;
    }

    /**
     * Opens the port with the SerialConstant path and baud rate, starts the reader, starts
     * SerialPortTimer and begins ignition probing. Returns false only when opening the port or
     * getting its streams throws IOException.
     */
    public boolean open(Callback callback) {
        mCallback = callback;
        boolean success;
        try {
            mSerialPort = new SerialPort(SerialConstant.SERIAL_PORT_PATH, SerialConstant.SERIAL_PORT_BAUDRATE, 0);
            mInputStream = mSerialPort.getInputStream();
            mOutputStream = mSerialPort.getOutputStream();
            // Set before the reader starts, because the reader's while loop would otherwise end on
            // its first check.
            isFlagSerial = true;
            success = true;
            mReadThread = new SerialReadThread(mInputStream);
            mReadThread.start();

            SerialPortTimer.getInstance().init();

            // Starts the 10-second loop that reports car state until the device answers with the
            // car-start frame.
            ignition();
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Reopens the port the same way as open, but on a ThreadManager worker, without a result, and
     * with every exception swallowed. It sends one GPS report instead of calling init and
     * ignition, and it keeps the existing mCallback.
     */
    public void accOffOpen(){
        LogHelper.getInstance().d("serialTag", "acc off :open");
        ThreadManager.execute(() -> {
            try {
                mSerialPort = new SerialPort(SerialConstant.SERIAL_PORT_PATH, SerialConstant.SERIAL_PORT_BAUDRATE, 0);
                mInputStream = mSerialPort.getInputStream();
                mOutputStream = mSerialPort.getOutputStream();
                isFlagSerial = true;
                mReadThread = new SerialReadThread(mInputStream);
                mReadThread.start();

                //启动后发送一次gps数据
                SerialPortTimer.getInstance().sendGps();
            } catch (Exception e) {

            }
        });
    }

    /**
     * Returns false at once if the port is not open. The reader thread is not interrupted; its
     * reference is dropped, and the thread ends on its next loop check once isFlagSerial is false.
     * If closing a stream throws, isFlagSerial stays true, the timer keeps running and false is
     * returned.
     */
    public boolean close() {
        if (!isFlagSerial) {
            return false;
        }
        boolean success;
        try {
            if (mReadThread != null) {
                mReadThread = null;
            }
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            success = true;
            isFlagSerial = false;
            isSerial = false;
            SerialPortTimer.getInstance().cancel();

        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.getInstance().d("serialTag", " obd flag serial state :" + e.getMessage());
            success = false;
        }
        LogHelper.getInstance().d("serialTag", " obd state is close222");
        return success;
    }

    /**
     * Writes and flushes the whole array. Data is dropped without notice when the port is not open
     * or the stream is gone, and a write error is only printed.
     */
    public void sendString(byte [] sendData) {
        if (!isFlagSerial) {
            return;
        }
        try {
            if (mOutputStream != null) {
                mOutputStream.write(sendData);
                mOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the port and hands each chunk, exactly as read, to DataHelper.assemblyPack, which
     * builds whole frames from pieces that can span several reads.
     */
    private class SerialReadThread extends Thread {
        private BufferedInputStream mInputStream;

        public SerialReadThread(InputStream is) {
            mInputStream = new BufferedInputStream(is);
        }

        @Override
        public void run() {
            // Reads the outer isFlagSerial on each pass, so close stops this loop without a direct
            // reference to the thread.
            while (isFlagSerial) {
                // Reads at most 100 bytes per pass. A read that returns 37 bytes is trimmed by
                // Arrays.copyOf to a 37-byte array, so stale bytes are never passed on.
                byte[] received = new byte[100];
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                try {
                    int size;
                    // Checking available before reading keeps the loop from blocking inside read,
                    // so the flag and interrupt checks keep running. When nothing is waiting the
                    // loop sleeps 1 ms.
                    int available = mInputStream.available();
                    if (available > 0) {
                        size = mInputStream.read(received);
                        if (size > 0) {
                            DataHelper.getInstance().assemblyPack(Arrays.copyOf(received, size), dataCallback);
                        }
                    } else {
                        SystemClock.sleep(1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles each assembled frame. Frames under the device control code cover info, heartbeat,
     * network, drive, info request and debug. Frames under the update control code cover the
     * firmware transfer. One device-for-OBD frame confirms car start. Any other pair of codes is
     * ignored.
     */
    private DataHelper.Callback dataCallback = new DataHelper.Callback() {
        @Override
        public void getSerialObj(SerialDataObject serial) {
            if (serial != null) {
                if (serial.getCtrlCode() == SerialConstant.OBD_FOR_DEVICE_CODE) {
                    switch (serial.getFuncCode()) {
                        case SerialConstant.OBD_FOR_DEVICE_INFO_CODE:
                            Log.e("serial port", "receive 10-01 -------------->>");
                            //连接成功
                            SerialPortTimer.getInstance().init();
                            // 收到型号信息
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 1001:" + ByteUtil.bytesToHexString(serial.getData()) + "\n");
                            // The parsed info is used without a null check.
                            ObdInfoBean info = FrameUtil.getInstance().getObdInfo(serial.getData());

                            String esn = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ESN);
                            String firmwareNo = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_FIRMWARE_VERSION_NO);

                            // The device version is always stored. The ESN and the firmware
                            // version are stored only when either the saved value or the received
                            // value is empty, or when the two differ. Both are then rewritten
                            // together, even if only one of them changed.
                            SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_DEVICE_VERSION_NO, info.getDeviceVersionNo());
                            if (StringUtil.isEmpty(esn) || StringUtil.isEmpty(info.getEsn()) || !esn.equals(info.getEsn()) ||
                                    StringUtil.isEmpty(firmwareNo) || StringUtil.isEmpty(info.getFirmwareVersionNo()) || !firmwareNo.equals(info.getFirmwareVersionNo())) {
                                SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_ESN, info.getEsn());
                                SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_FIRMWARE_VERSION_NO, info.getFirmwareVersionNo());
                            }

                            //启动定时器
                            SerialPortTimer.getInstance().recordCountDown();

                            // 应答apk信息
                            byte[] data = FrameHandler.code(RespondFrameHelper.respondObdInfo());
                            sendString(data);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1081:" + ByteUtil.bytesToHexString(data) + "\n");
                            break;
                        case SerialConstant.OBD_FOR_DEVICE_HEARTBEAT_CODE:
                            // 收到心跳
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 1002:" + ByteUtil.bytesToHexString(serial.getData()) + "\n");
                            //更新连接状态
                            if(!DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT)){
                                DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT, true);
                            }

                            // Copies every status field, including the voltages, OBD mode, CAN
                            // error counters, CAN protocol, DTC and reset reason, into
                            // DeviceDataManager on each heartbeat.
                            ObdStatusBean status = FrameUtil.getInstance().getObdStatus(serial.getData());

                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_CURR, status.getCrrVolt());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_AVG, status.getAvgVolt());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MIN, status.getMinVolt());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_VOLTAGE_MAX, status.getMaxVolt());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_OBD_MODE, status.getObdMode());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_CAN_ERR_0, status.getCanErr_0());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_CAN_ERR_1, status.getCanErr_1());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_CAN_ERR_2, status.getCanErr_2());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_CAN_PRO, status.getCanPro());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_DTC, status.getDtc());
                            DeviceDataManager.putInt(DeviceDataManager.KEY_RST_REASON, status.getRstReason());
                            // APK - 1082 应答
                            byte[] dataHeartbeat = FrameHandler.code(RespondFrameHelper.respondHeartbeat());
                            sendString(dataHeartbeat);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1082:" + ByteUtil.bytesToHexString(dataHeartbeat) + "\n");

                            //心跳计时归位
                            SerialPortTimer.getInstance().recordCountDown();
                            break;
                        case SerialConstant.OBD_FOR_DEVICE_NETWORK_CODE:
                            // 收到网络状态信息
                            ObdNetWorkBean net = FrameUtil.getInstance().getObdNetWork(serial.getData());
                            // APK - 1083
                            byte[] obdNewData = FrameHandler.code(RespondFrameHelper.respondNetWork(0, net.getType(), null));
                            sendString(obdNewData);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1083:" + "type = "+ net.getType()+"---0" + "\n");
                            // The Callback gets the network bean only after the reply has been
                            // written.
                            mCallback.serialReceived(net);
                            break;
                        case SerialConstant.OBD_FOR_DEVICE_DRIVE_CODE:
                            // 收到驾驶行为
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 1004:" + ByteUtil.bytesToHexString(serial.getData()) + "\n");
                            ObdDriveBean driveBean = FrameUtil.getInstance().getObdDevice(serial.getData());
                            // APK - 1084
                            byte[] obdDrive = FrameHandler.code(RespondFrameHelper.respondDeviceDrive());
                            sendString(obdDrive);
                            // For drive frames the reply goes out before the Callback is called.
                            // For debug frames below, the order is the other way round.
                            mCallback.drive(driveBean);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1084:" + ByteUtil.bytesToHexString(obdDrive) + "\n");
                            break;
                        case SerialConstant.OBD_FOR_DEVICE_REQUEST_INFO_CODE:
                            // 收到信息支持
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 1005" + "\n");
                            // APK - 1085
                            byte[] deviceInfoData = FrameHandler.code(RespondFrameHelper.requestDeviceInfo());
                            sendString(deviceInfoData);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1085:" + ByteUtil.bytesToHexString(deviceInfoData) + "\n");
                            break;
                        //OBD调试的下发
                        case SerialConstant.OBD_FOR_DEVICE_DEBUG_INFO:
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 1007:" + ByteUtil.bytesToHexString(serial.getData()) + "\n");
                            ObdDebugInfoBean debugInfoBean = FrameUtil.getInstance().getObdDebugInfo(serial.getData());
                            //将obd的状态通过回调传出
                            mCallback.obdDebug(debugInfoBean);

                            // APK - 1087
                            byte[] obdDebug = FrameHandler.code(RespondFrameHelper.respondObdDebugInfo());
                            sendString(obdDebug);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1087:" + ByteUtil.bytesToHexString(obdDebug) + "\n");

                            break;
                        default:
                            break;
                    }
                } else if (serial.getCtrlCode() == SerialConstant.OBD_FOR_DEVICE_UPDATE_CODE) {
                    switch (serial.getFuncCode()) {
                        case SerialConstant.OBD_FOR_DEVICE_UPDATE_SEND:
                            // 收到升级
                            Log.e("serial port", "receive 20-01 -------------->>");
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 2001:" + ByteUtil.bytesToHexString(serial.getData()) + "\n");

                            //开始更新
                            //关闭心跳的定时,防止在更新中自动断开
                            SerialPortTimer.getInstance().cancel();

                            // A negative reply goes out at once if the request cannot be parsed or
                            // lacks a URL or an MD5. Otherwise the download runs, and its
                            // completion callback loads the file and answers.
                            ObdFirmwareUpdateBean bean = FrameUtil.getInstance().requestUpdate(serial.getDataLen(), serial.getData());
                            if (bean == null || StringUtil.isEmpty(bean.getObdUrl()) ||
                                    StringUtil.isEmpty(bean.getObdMd5())) {
                                byte[] updateData = FrameHandler.code(RespondFrameHelper.respondUpdate(false));
                                sendString(updateData);
                            } else {
                                DownloadUtil.downLoad(bean.getObdUrl(), "zmx_obd_update_pack.bin", ()->{
                                    // Reads the file from the obd/bin folder of external storage.
                                    // The file name matches the one passed to downLoad.
                                    String path = Environment.getExternalStorageDirectory().toString() + "/obd/bin";
                                    try {
                                        FileInputStream inputStream = new FileInputStream(new File(path, "zmx_obd_update_pack.bin"));
                                        // packLen starts as the full file length here. Request 0
                                        // later changes it to the length that remains after the
                                        // first slice.
                                        packBytes = getBytes(inputStream);
                                        packLen = packBytes.length;
                                        byte[] updateData = FrameHandler.code(RespondFrameHelper.respondUpdate(true));
                                        sendString(updateData);
                                        LogHelper.getInstance().d("obdTextDTag", "\nAPK - 2081:" + ByteUtil.bytesToHexString(updateData) + "\n");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        byte[] updateData = FrameHandler.code(RespondFrameHelper.respondUpdate(false));
                                        sendString(updateData);
                                    }

                                });
                            }
                            break;
                        case SerialConstant.OBD_FOR_DEVICE_UPDATE_REQUEST:
                            // 收到发包请求
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 2002:" + ByteUtil.bytesToHexString(serial.getData()) + "\n");
                            // Slices are numbered from 0. Slice 0 is the first 1024 bytes. Slice
                            // k, for k of 1 or more, starts at (k-1)*2048+1024. For a 6000-byte
                            // file, packLen becomes 4976 after slice 0, and 4976/2048 is 2, so
                            // slices 1 and 2 are full.
                            ObdUpgradeBean upgradeBean = FrameUtil.getInstance().requestUpgrade(serial.getData());
                            byte[] realData = null;

                            int surplusLen = 0;
                            // Slice 0 must come first, because it sets the packLen that the later
                            // slices use, and the file needs at least 1024 bytes.
                            if (upgradeBean.getIndex() == 0) {
                                // 0x00序号的包
                                realData = new byte[FIRST_PACK_LEN];
                                System.arraycopy(packBytes, 0, realData, 0, FIRST_PACK_LEN);
                                packLen = packBytes.length - FIRST_PACK_LEN;
                            } else {
                                // 其他包
                                realData = new byte[NO_FIRST_PACK_LEN];
                                // 不是最后一包
                                if (upgradeBean.getIndex() <= (packLen / NO_FIRST_PACK_LEN)) {
                                    System.arraycopy(packBytes, ((upgradeBean.getIndex() - 1) * NO_FIRST_PACK_LEN) + FIRST_PACK_LEN, realData, 0, NO_FIRST_PACK_LEN);
                                } else if ((upgradeBean.getIndex() - 1) == (packLen / NO_FIRST_PACK_LEN)) {
                                    // 最后一包，补0xff
                                    if (((upgradeBean.getIndex() - 1) * NO_FIRST_PACK_LEN) < packLen) {
                                        // 有剩余
                                        int surplus = NO_FIRST_PACK_LEN - (packLen - ((upgradeBean.getIndex() - 1) * NO_FIRST_PACK_LEN));
                                        byte[] surplusBytes = new byte[surplus];
                                        for (int i = 0; i < surplusBytes.length; i++) {
                                            surplusBytes[i] = (byte) 0xff;
                                        }
                                        surplusLen = surplus;
                                        // Copies the final 880 bytes from offset 6000-880 = 5120,
                                        // which is 1024+2*2048, and then fills the last 1168 bytes
                                        // with 0xff.
                                        System.arraycopy(packBytes, packBytes.length - (NO_FIRST_PACK_LEN - surplus), realData, 0, NO_FIRST_PACK_LEN - surplus);
                                        System.arraycopy(surplusBytes,0,realData,NO_FIRST_PACK_LEN - surplus,surplus);
                                    } else {
                                        // 没剩余，不需要补了
                                        System.arraycopy(packBytes, packBytes.length - NO_FIRST_PACK_LEN, realData, 0, NO_FIRST_PACK_LEN);
                                    }
                                }
                            }

                            // APK - 2082
                            byte[] packData = FrameHandler.code(RespondFrameHelper.requestDataPack(realData, surplusLen));
                            sendString(packData);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 2082:" + ByteUtil.bytesToHexString(packData) + "\n");
                            break;
                        case SerialConstant.OBD_FOR_DEVICE_UPDATE_RESPONSE:
                            // 收到校验结果
                            LogHelper.getInstance().d("obdTextDTag", "\nOBD - 2003:" + ByteUtil.bytesToHexString(serial.getData()) + "\n");

                            UpdateResultBean updateResultBean = FrameUtil.getInstance().requestUpdateResult(serial.getData());
                            // Any result other than 1 is answered as 0.
                            int value = (updateResultBean.isResult() == 1) ? 1 : 0;
                            // APK - 2083
                            byte[] resultData = FrameHandler.code(RespondFrameHelper.respondUpdateResult((byte) value));
                            sendString(resultData);
                            LogHelper.getInstance().d("obdTextDTag", "\nAPK - 2083:" + ByteUtil.bytesToHexString(resultData) + "\n");

                            //记录计时
                            SerialPortTimer.getInstance().recordCountDown();
                            break;
                        default:
                            break;
                    }
                } else if (serial.getCtrlCode() == SerialConstant.DEVICE_FOR_OBD_CODE && serial.getFuncCode() == SerialConstant.DEVICE_FOR_REQUEST_CAR_START_CODE){
                    LogHelper.getInstance().d("obdTextDTag", "\nOBD - 1182:" + "\n");
                    isIgnition = true;
                    ignitionCount = 1;
                }
            }
        }
    };

    /**
     * Tag given to the ignition timer.
     */
    private static final String TAG = "SerialPortIgnition";

    /**
     * Built once and reused, so later ignition calls reconfigure and restart the same builder.
     */
    private HandlerTaskTimer.Builder ignitionTimer;

    /**
     * Set by the car-start frame and read by the ignition timer. ignition clears it.
     */
    volatile boolean isIgnition = false;

    volatile int ignitionCount = 1;

    /**
     * Size of slice 0 of the firmware image.
     */
    private static final int FIRST_PACK_LEN = 1024;

    /**
     * Size of every later slice; the last slice is padded up to this size.
     */
    private static final int NO_FIRST_PACK_LEN = 2048;

    /**
     * The full image length after download, then the bytes remaining after slice 0. The slice
     * indexing depends on this second meaning.
     */
    volatile int packLen = 0;

    /**
     * Set by the download callback and read by the slice requests.
     */
    volatile byte[] packBytes;

    /**
     * Resets the counter and the flag, then ticks every 10 seconds. With ignitionCount starting at
     * 1, the first tick raises it to 2 and sends one car-state report. The next tick finds 2 and
     * cancels. So each call sends at most one report, and none if the car-start frame arrives
     * first.
     */
    public void ignition(){
        ignitionCount = 1;
        isIgnition = false;
        if (ignitionTimer == null) {
            ignitionTimer = HandlerTaskTimer.getInstance().newBuilder();
        }
        ignitionTimer.period(10, TimeUnit.SECONDS).loopExecute().tag(TAG).accept(
                () -> {
                    if (isIgnition) {
                        ignitionTimer.cancel();
                        return;
                    }
                    if(ignitionCount < 2){
                        ignitionCount++;
                    }else{
                        ignitionTimer.cancel();
                        return;
                    }
                    byte[] bytes = FrameHandler.code(RespondFrameHelper.reportCarState());
                    sendString(bytes);
                    LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1102:" + ByteUtil.bytesToHexString(bytes) + "\n");
                }
        ).start();
    }

    /**
     * Reads the stream to its end in 1000-byte steps into a growing buffer and returns the bytes.
     * It returns null if a read throws.
     */
    final byte[] getBytes(InputStream inputStream) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = inputStream.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Receives the parsed network, drive and debug beans from dataCallback.
     */
    public interface Callback {
        void serialReceived(ObdNetWorkBean obdNetWorkBean);
        void drive(ObdDriveBean driveBean);
        void obdDebug(ObdDebugInfoBean debugInfoBean);
    }
}
