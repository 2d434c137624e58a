/*
 * Keeps one serializable value in ACache under a fixed name taken from a class name or a given
 * string. Every operation comes in a blocking form and a form that runs on ThreadManager's
 * background thread. The callback form of get reads on the background thread and then posts the
 * result to the UI thread. Instances share no state beyond the cache itself, so two instances
 * built with the same name read and write the same entry.
 */
package com.ym.weltero.zmx.commons.cache;

import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;

import java.io.Serializable;

public class LocalCache<T extends Serializable> {

    /**
     * Cache key for every operation. The Class constructor uses the fully qualified class name, so
     * each type gets its own entry unless a string constructor reuses that name.
     */
    private String cacheName;

    public LocalCache(Class<T> key) {
        cacheName = key.getName();
    }

    public LocalCache(String key) {
        cacheName = key;
    }

    /**
     * Returns before the write happens. A get() called right after may still see the old value;
     * use saveSync when the next read must see this data.
     */
    public void save(final T data) {
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                ACache.get(GlobalApplication.getInstance()).put(cacheName, data);
            }
        });
    }

    public void saveSync(final T data) {
        ACache.get(GlobalApplication.getInstance()).put(cacheName, data);
    }

    public void remove() {
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                ACache.get(GlobalApplication.getInstance()).remove(cacheName);
            }
        });
    }

    public void removeSync() {
        ACache.get(GlobalApplication.getInstance()).remove(cacheName);
    }

    public T get() {
        // Unchecked cast of whatever was stored under cacheName. A value of another type saved
        // under the same name fails with ClassCastException where the caller uses it, not here.
        return (T) ACache.get(GlobalApplication.getInstance()).getAsObject(cacheName);
    }

    public void get(final CallBack<T> callBack) {
        ThreadManager.post(ThreadManager.THREAD_BACKGROUND, new Runnable() {
            @Override
            public void run() {
                final T data = (T) ACache.get(GlobalApplication.getInstance()).getAsObject(cacheName);
                // The read runs on the background thread, then hops back so the callback always
                // runs on the UI thread.
                ThreadManager.post(ThreadManager.THREAD_UI, new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still costs a cache read; the result is dropped.
                        if (callBack != null)
                            callBack.callBack(data);
                    }
                });
            }
        });
    }

}
