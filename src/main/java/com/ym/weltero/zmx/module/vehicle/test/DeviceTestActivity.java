/*
 * Device test screen. On create it queues a task that waits five seconds and then posts an empty
 * message to a main-thread handler. The handler shows pass or fail depending on whether
 * DeviceDataManager's serial-connect flag is set at that moment. Two buttons end the screen with
 * RESULT_OK and a "result" extra of 1 or 0. Only the pass path also returns the ESN, device
 * version and firmware version read from shared preferences.
 */
package com.ym.weltero.zmx.module.vehicle.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;

import java.io.Serializable;

/**
 * @Description 设备测试
 */
public class DeviceTestActivity extends AppCompatActivity {

    private static final int STATE_UNKNOW = -1;
    private static final int STATE_ERROR = 0;
    private static final int STATE_OK = 1;


    private TextView textView;
    private boolean isRunning = true;
    private int testState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_test);
        // textView has to be looked up before startTest, because the handler writes to it when the
        // test finishes.
        textView = findViewById(R.id.testMsg);
        startTest();

        // Both buttons return RESULT_OK, so callers tell pass from fail by the "result" extra (1
        // or 0) and not by the result code.
        findViewById(R.id.onOk).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("result", 1);
            data.putExtra("esn", SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ESN));
            data.putExtra("versionNo", SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_DEVICE_VERSION_NO));
            data.putExtra("firmwareNo", SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_FIRMWARE_VERSION_NO));
            setResult(Activity.RESULT_OK, data);
            finish();
        });

        findViewById(R.id.onFail).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("result", 0);
            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    private void startTest() {
        // The same testRunnable instance is passed to ThreadManager.removeRunnable in onStop.
        ThreadManager.execute(testRunnable);
    }


    private volatile String obdEsn;
    private volatile String deviceVersionNo;
    private volatile String firmwareVersionNo;

    private Runnable testRunnable = new Runnable() {
        @Override
        public void run() {
            // The connection check runs only after this fixed five-second wait. The posted message
            // carries no data, so the handler reads the flag itself.
            SystemClock.sleep(5000);
            //测试完成，返回数据
            mHandler.sendMessage(new Message());

        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, so
     * handleMessage runs on that thread and can update textView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag is read when the message is handled, not when the test started, so a
            // connection made during the wait counts as a pass.
            boolean isConnectObd = DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT);
            if (!isConnectObd) {
                textView.setText("测试失败，没有连接obd");
            } else {
                textView.setText("测试成功");
            }
        }
    };

    /**
     * onStop clears isRunning and removes testRunnable from ThreadManager. A message already
     * posted to mHandler is not removed, so the result text can still be set after the screen
     * stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
        ThreadManager.removeRunnable(testRunnable);
    }

    /**
     * Serializable holder for the same three identifiers as the volatile fields above, with plain
     * getters and setters.
     */
    private class Model implements Serializable {
        private String obdEsn;
        private String deviceVersionNo;
        private String firmwareVersionNo;

        public String getObdEsn() {
            return obdEsn;
        }

        public void setObdEsn(String obdEsn) {
            this.obdEsn = obdEsn;
        }

        public String getDeviceVersionNo() {
            return deviceVersionNo;
        }

        public void setDeviceVersionNo(String deviceVersionNo) {
            this.deviceVersionNo = deviceVersionNo;
        }

        public String getFirmwareVersionNo() {
            return firmwareVersionNo;
        }

        public void setFirmwareVersionNo(String firmwareVersionNo) {
            this.firmwareVersionNo = firmwareVersionNo;
        }
    }

    /**
     * Hands a SerialDataObject to the implementer through getData.
     */
    public interface Callback {

        void getData(SerialDataObject object);
    }
}
