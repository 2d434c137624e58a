package com.ym.weltero.zmx.module.vehicle.util;

import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;

public class DataHelper {

    private static final int DATA_MIN_LEN = 11;
    private byte[] frameData;
    private int index = 0;
    private boolean isEndPack = false;
    private Callback callback;
    private static DataHelper instance;

    private DataHelper() {
    }

    public static DataHelper getInstance() {
        if (instance == null) {
            instance = new DataHelper();
        }
        return instance;
    }

    public interface Callback {
        void getSerialObj(SerialDataObject serial);
    }

    /**
     * Rebuilds one frame from the chunks read, whatever their sizes; index is the number of frame
     * bytes filled so far. A chunk starting with 0x55 opens a frame only when none is pending. The
     * frame size is the big-endian value in bytes 3-4 plus 11. Only the first listener ever passed
     * is kept.
     */
    public void assemblyPack(byte[] data, Callback listener) {
        try {
            if (callback == null) {
                callback = listener;
            }

            if (data[0] == (byte) 0x55 && frameData == null) {
                int len = ((data[3] & 0xff) << 8) + (data[4] & 0xff) + DATA_MIN_LEN;
                frameData = new byte[len];
                index = 0;
            }

            if (frameData != null) {
                int length;
                // Example: frame size 25 with 10-byte chunks. Chunks 0 and 1 fill offsets 0 and
                // 10. Chunk 2 copies 25 - 20 = 5 bytes and ends the frame; so does a chunk that
                // fills the frame exactly.
                if (frameData.length > index + data.length) {
                    length = data.length;
                    isEndPack = false;
                } else {
                    length = frameData.length - index;
                    isEndPack = true;
                }
                System.arraycopy(data, 0, frameData, index, length);
                index += length;
                if (isEndPack) {
                    // Desc: 解码转对象
                    callback.getSerialObj(FrameHandler.decode(frameData));
                    index = 0;
                    frameData = null;
                    isEndPack = false;
                }
            }
        } catch (Exception e) {
            // Any exception drops the partial frame, so the next 0x55 chunk starts a new one.
            e.getStackTrace();
            index = 0;
            frameData = null;
            isEndPack = false;
        }
    }

}
