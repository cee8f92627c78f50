/*
 * Each key maps to one file, and every value read or written is also kept in a map, so later reads
 * for that key skip the disk. Until init sets a directory, file() returns null, so put only
 * updates the map and get finds nothing on disk. init picks the app's files dir. It empties the
 * map only when the directory changes, so a second call with the same app keeps what was loaded.
 * All reads and writes are synchronized on the one instance.
 */
package cn.sy233;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps Strings and Serializable models by key, each in its own file under the app's private
 * files dir, so values survive a restart. Before init only the in-memory copy is kept.
 */
public class KeyValueStore {
    private static KeyValueStore instance;
    /**
     * Holds nulls too: a key whose file was missing or unreadable is cached as null, and later
     * gets return it without touching the disk.
     */
    private final Map<String, Object> cache = new HashMap<>();
    /**
     * Null before init. This is what makes the store memory-only until then.
     */
    private File dir;

    public static synchronized KeyValueStore getInstance() {
        if (instance == null) {
            instance = new KeyValueStore();
        }
        return instance;
    }

    public static synchronized void init(Context context) {
        KeyValueStore store = getInstance();
        File dir = new File(context.getApplicationContext().getFilesDir(), "sy233_kvs");
        // Comparing directories lets repeated init calls be cheap. A new directory drops cached
        // values, because they belonged to the old files.
        if (!dir.equals(store.dir)) {
            store.dir = dir;
            store.cache.clear();
            dir.mkdirs();
        }
    }

    public synchronized Object get(String key) {
        // containsKey rather than a null check, so a cached "absent" (null) also counts as a hit.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Object value = null;
        File file = file(key);
        if (file != null && file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                value = in.readObject();
            } catch (Exception e) {
                Logger.log("read " + key, e);
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        // A read failure is logged and cached as null. The broken file is not read again until
        // put, remove or a new init.
        cache.put(key, value);
        return value;
    }

    public synchronized Object get(String key, Object defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value;
    }

    public Object getOrDefault(String key, Object defaultValue) {
        // Same result as get(key, defaultValue); a stored null or missing key gives the default.
        return get(key, defaultValue);
    }

    public synchronized void put(String key, Object value) {
        // Putting null means deleting, so the map and the disk never hold a null entry written by
        // put.
        if (value == null) {
            remove(key);
            return;
        }
        cache.put(key, value);
        File file = file(key);
        if (file == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // A value that is not Serializable throws ClassCastException here. It is caught and
            // logged, while the map keeps the value for this run only.
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            Logger.log("write " + key, e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public synchronized void remove(String key) {
        cache.remove(key);
        File file = file(key);
        if (file != null) {
            // The delete result is ignored; a missing file is fine.
            file.delete();
        }
    }

    private File file(String key) {
        if (dir == null) {
            return null;
        }
        try {
            // URL-encoding turns any key into a single safe file name, for example "a/b c" becomes
            // "ka%2Fb+c". A failure yields null, which callers treat like "not initialised".
            return new File(dir, "k" + URLEncoder.encode(key, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
