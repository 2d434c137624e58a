/*
 * First-in-first-out store of byte-array requests. put takes the next id from a counter, appends
 * it to a linked list, and keeps the bytes in a RAM map while fewer than ten items are queued,
 * otherwise in an ACache named "flashCache". Both stores use the id's decimal string as key. get
 * removes the oldest id, checks RAM first, then the flash cache, and deletes the entry it reads.
 * put and get are synchronized, while getCount is not.
 */
package com.ym.weltero.zmx.module.vehicle.transmite;

import android.content.Context;

import com.ym.weltero.zmx.commons.cache.ACache;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * @Class: RequestQueue
 * @Description: 请求队列，队列未满10项时数据保存在内存，否则保存到本地缓存
 */

public final class RequestQueue {

    private final int sizeInRam = 10;

    private LinkedList<Long> mQueue;

    private long mRequestId = 0;

    private HashMap<String, byte[]> mRamCache;

    private ACache mFlashCache;

    public RequestQueue(Context context) {
        mQueue = new LinkedList<>();
        mRamCache = new HashMap<>(sizeInRam);
        mFlashCache = ACache.get(context, "flashCache");
    }

    /**
     * 加入请求队列
     *
     * @param data 待加入请求队列数据
     */
    public synchronized boolean put(byte[] data) {
        boolean result;
        // With ten items queued, the 11th goes to flash. After one get, the next put goes to RAM
        // again, and ids stay in insertion order whichever store holds them.
        if (getCount() < sizeInRam) { // 保存到内存
            result = saveToRam(mRequestId, data);
        } else { // 保存到本地缓存
            result = saveToFlash(mRequestId, data);
        }
        // The counter advances only after a successful save and add, so a failed save reuses the
        // same id on the next put.
        if (result)
            result = mQueue.add(mRequestId++);
        return result;
    }

    /**
     * 从请求队列读取
     *
     * @return 请求项
     */
    public synchronized byte[] get() {
        // An empty queue returns null.
        if (mQueue != null && mQueue.size() >= 1) {
            long id = mQueue.removeFirst();
            if (mRamCache.containsKey(id + "")) { // 在内存中
                return getFromRam(id);
            } else { // 在本地缓存中
                return getFromFlash(id);
            }
        } else {
            return null;
        }
    }

    /**
     * 请求队列中的项个数
     *
     * @return 返回请求队列中的项个数
     */
    public int getCount() {
        return mQueue == null ? 0 : mQueue.size();
    }

    private boolean saveToRam(long id, byte[] data) {
        // The size <= sizeInRam test would allow an 11th entry, but put calls this only while
        // fewer than ten items are queued.
        if (mRamCache != null && mRamCache.size() <= sizeInRam) {
            mRamCache.put(id + "", data);
        } else {
            return false;
        }
        return true;
    }

    private boolean saveToFlash(long id, byte[] data) {
        if (mFlashCache != null) {
            mFlashCache.put(id + "", data);
        } else {
            return false;
        }
        return true;
    }

    private byte[] getFromRam(long id) {
        return mRamCache.remove(id + "");
    }

    private byte[] getFromFlash(long id) {
        // The bytes are read before the entry is removed, so the value returned is the last one
        // stored under that id.
        byte[] result = mFlashCache.getAsBinary(id + "");
        mFlashCache.remove(id + "");
        return result;
    }
}
