/*
 * Serializable holder for an int type, two int arguments and an object payload.
 */
package com.ym.weltero.zmx.commons;

import java.io.Serializable;

/**
 * 可序列化的数据传输对象
 */
public class Data implements Serializable {
    public int type;
    public int arg0;
    public int arg1;
    public Object data;

    public Data() {

    }

    public Data(Object object) {
        data = object;
    }
}
