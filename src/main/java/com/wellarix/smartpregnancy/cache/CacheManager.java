package com.wellarix.smartpregnancy.cache;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches lists of computed chart and calendar data ("key_bbt", "key_sleep",
 * "HomeCalculateDataKey", ...) by key: in memory, and as a JSON file per key under the app's
 * cache directory so they outlive the process. clear() drops only the memory copies.
 */
public class CacheManager {

    private static final String DIR_NAME = "data_cache";

    private static CacheManager instance;

    private final Map<String, List<?>> memory = new HashMap<String, List<?>>();

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Drops the instance with its memory copies; the files stay.
     */
    public static synchronized void releaseInstance() {
        instance = null;
    }

    /**
     * Drops the memory copies; the next read loads the files again.
     */
    public static synchronized void clear() {
        if (instance != null) {
            synchronized (instance.memory) {
                instance.memory.clear();
            }
        }
    }

    private static File getFile(Context context, String key) {
        return new File(new File(context.getCacheDir(), DIR_NAME), key);
    }

    /**
     * The list stored under key, or null when there is none or it cannot be read as items of
     * clazz.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(Context context, String key, Class<T> clazz) {
        synchronized (memory) {
            List<?> cached = memory.get(key);
            if (cached != null) {
                return (List<T>) cached;
            }
        }
        File file = getFile(context, key);
        if (!file.exists()) {
            return null;
        }
        List<T> list;
        try {
            list = JSON.parseArray(readFile(file), clazz);
        } catch (Exception e) {
            return null;
        }
        if (list != null) {
            list = new ArrayList<T>(list);
            synchronized (memory) {
                memory.put(key, list);
            }
        }
        return list;
    }

    /**
     * Stores the list under key, replacing what was there. A null list removes the key.
     */
    public void put(Context context, String key, List<?> list) {
        if (list == null) {
            remove(context, key);
            return;
        }
        synchronized (memory) {
            memory.put(key, list);
        }
        File file = getFile(context, key);
        file.getParentFile().mkdirs();
        try {
            writeFile(file, JSON.toJSONString(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void remove(Context context, String key) {
        synchronized (memory) {
            memory.remove(key);
        }
        getFile(context, key).delete();
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
