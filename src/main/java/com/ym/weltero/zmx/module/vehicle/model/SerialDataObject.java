/*
 * Holds one serial frame that has already been split into length, control code, function code and
 * payload; every field is set once in the constructor and only read after that.
 */
package com.ym.weltero.zmx.module.vehicle.model;

/**
 * One serial frame: payload length, control code, function code and payload.
 */
public class SerialDataObject {

    private int dataLen;
    private int ctrlCode;
    private int funcCode;
    private byte[] data;

    /**
     * dataLen is stored as given and is not checked against data.length.
     */
    public SerialDataObject(int dataLen, int ctrlCode, int funcCode, byte[] data) {
        this.dataLen = dataLen;
        this.ctrlCode = ctrlCode;
        this.funcCode = funcCode;
        this.data = data;
    }

    public int getDataLen() {
        return dataLen;
    }

    public int getCtrlCode() {
        return ctrlCode;
    }

    public int getFuncCode() {
        return funcCode;
    }

    /**
     * Returns the stored array itself, so a caller that writes to it changes this frame.
     */
    public byte[] getData() {
        return data;
    }
}
