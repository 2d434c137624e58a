/*
 * Callback receiving one value of type T; may throw.
 */
package com.ym.weltero.zmx.commons.timer.interfaces;

public interface Consumer<T> {
    //消费数据
    void accept(T t) throws Exception;
}
