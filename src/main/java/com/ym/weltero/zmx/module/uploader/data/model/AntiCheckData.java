/*
 * Generic response holder that carries a success flag plus either a single item or a list.
 */
package com.ym.weltero.zmx.module.uploader.data.model;

import java.util.List;

public class AntiCheckData<T> {
    public boolean successful;
    public T item;
    public List<T> data;
}
