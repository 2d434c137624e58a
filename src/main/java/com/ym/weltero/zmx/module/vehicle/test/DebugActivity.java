/*
 * Debug screen that acts as the listener for a platform long connection. Connection events set
 * status text. A received frame loses its first four bytes, is parsed as a protobuf Frame, and for
 * a group of process codes is answered over the serial port with a respond frame built from the
 * stored OBD network bean. Received frames are handled only while the serial manager's flag is
 * set. Static helpers convert doubles to and from 8-byte arrays.
 */
package com.ym.weltero.zmx.module.vehicle.test;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.manager.SerialPortManager;
import com.ym.weltero.zmx.module.vehicle.transmite.LongConnection;
import com.ym.weltero.zmx.module.vehicle.util.RespondFrameHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * @Class: DebugActivity
 * @Description: 用于调试代码
 */

public class DebugActivity extends AppCompatActivity implements LongConnection.LongConnectionListener {
    private TextView mLongTv;
    private LongConnection mConnection;
    private ObdNetWorkBean obdNetWorkBean;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
    }

    @Override
    public void connected() {
        Log.d("DebugActivity", "connected");
        mLongTv.setText("连接成功");
    }

    @Override
    public void disConnected(int code, String msg) {
        Log.d("DebugActivity", "disConnected");
        mLongTv.setText("关闭连接");
    }

    /**
     * Writes the IEEE 754 bits of the double most significant byte first: for i = 0 the shift is
     * 56 and for i = 7 it is 0, so 1.0 (bits 0x3FF0000000000000) gives 0x3F, 0xF0 and then six
     * zero bytes.
     */
    public static byte[] getByteArray(double data) {
        long v = Double.doubleToLongBits(data);
        byte[] ret = new byte[8];
        for (int i = 0; i < 8; i++) {
            ret[i] = (byte) ((v >> (8 - i - 1) * 8) & 0xFF);
        }
        return ret;
    }

    /**
     * Gives the same big-endian layout as getByteArray through ByteBuffer, whose default order is
     * already BIG_ENDIAN.
     */
    private static byte[] double2Bytes(double d) {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.putDouble(d);
        return buf.array();
    }

    private static byte[] longToBytes(long x,int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte)((x >> (len - i - 1)*len)&0xff);
        }
        return b;
    }

    /**
     * Byte i is shifted left by 8*i, so arr[0] becomes the lowest byte and the expected layout is
     * least significant first, the reverse of the two writers above. Only the first eight bytes
     * are read, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static double bytes2Double(byte[] arr) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (arr[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }
    private void initLongConnect() {
        // getSequence returns 0 for every message, so a fetch callback registered under key 0
        // matches every incoming message.
        mConnection = new LongConnection() {
            @Override
            protected int getSequence(byte[] data) {
                return 0;
            }
        };
        // The listener is set before connect, so the first connected event already reaches this
        // activity.
        mConnection.setLongConnectionListener(this);
        mConnection.connect("203.0.113.10", 10086);
    }

    @Override
    public void received(byte[] data) {
        // When the serial flag is off, every received frame is dropped without being parsed.
        if(SerialPortManager.getInstance().getIsFlagSerial()){
        try {
            // The first four bytes are skipped as a prefix before the protobuf payload; data
            // shorter than four bytes gives a negative size, and the resulting
            // NegativeArraySizeException is not caught by the handler below.
            byte[] payload = new byte[data.length - 4];
            System.arraycopy(data, 4, payload, 0, data.length - 4);
            DeviceProto.Frame frame = DeviceProto.Frame.parseFrom(payload);
            DeviceProto.Message msg = frame.getMessage();
            // The listed process codes fall through to one shared branch, and any other code is
            // ignored.
            switch (msg.getHeader().getProcessCode()) {
                case Protocol.VEHICLE_FAULT_1:
                case Protocol.OBD_UPGRADE_1:
                case Protocol.CUSTOMER_PARASET_1:
                case Protocol.OBD_PARASET_1:
                case Protocol.OBD_HABIT_IMMEDIATE_1:
                case Protocol.OBD_COMPREHENSIVE_1:
                case Protocol.OBD_COMPREHENSIVE_IMMEDIATE_1:
                case Protocol.DRIVER_HABIT_1:
                    // A reply is sent only when a network bean exists and the header's data source
                    // is 1. The whole received array, prefix included, goes to respondNetWork, and
                    // FrameHandler.code encodes the result before it is written to the serial
                    // port.
                    if (obdNetWorkBean != null)
                        if (msg.getHeader().getDataSource() == 1) {
                            SerialPortManager.getInstance().sendString(FrameHandler.code(RespondFrameHelper.respondNetWork(1, obdNetWorkBean.getType(), data)));
                            Log.d("serial port", "respond 10-03 by server-------------->>");
                        }
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // A payload that fails to parse is only printed, and no reply is sent.
            e.printStackTrace();
        }
    }
}
}
