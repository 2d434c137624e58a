/*
 * Key/value store on files. Each value is written as raw bytes to a file named after the key's
 * hashCode, in a folder under the app's cache dir; strings go through UTF-8 and Serializable
 * objects through Java serialization into the same byte path. Instances are shared per absolute
 * folder path, so their synchronized methods lock one object per folder. The system may clear
 * cache files, so any read can return null.
 */
package com.ym.weltero.zmx.commons.cache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small key/value file cache: one file a key in a folder of the app's cache dir ("ACache" unless
 * named).
 */
public class ACache {
    private static final Map<String, ACache> sInstances = new HashMap<>();
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        // The mkdirs result is ignored; if the folder cannot be made, later writes fail inside put
        // and are dropped.
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context, "ACache");
    }

    public static synchronized ACache get(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        // Keyed on the absolute path, so get(context) and get(context, "ACache") return the same
        // instance.
        ACache cache = sInstances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            sInstances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        // A null string removes the key.
        put(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // A serialization failure, such as a field that is not serializable, drops the write
            // and leaves any earlier value in place.
            return;
        }
        put(key, bytes.toByteArray());
    }

    public synchronized void put(String key, byte[] value) {
        if (value == null) {
            remove(key);
            return;
        }
        // FileOutputStream truncates an existing file, so a new value fully replaces the old one.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value);
        } catch (IOException ignored) {
        }
    }

    public String getAsString(String key) {
        byte[] data = getAsBinary(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = getAsBinary(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            // Corrupt data or a changed class returns null, just like a missing key.
            return null;
        }
    }

    public synchronized byte[] getAsBinary(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        // Keys with equal hashCode share one file; "Aa" and "BB" both hash to 2112, so writing one
        // replaces the other. A null key throws here.
        return new File(mDir, String.valueOf(key.hashCode()));
    }
}
