/*
 * Part of the replacement of the app's server, which can't be had (see AppServer): its content,
 * read from server-data.json.
 */
package com.wellarix.smartpregnancy.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The server's content, read from its one data file (server-data.json in stubs/host). */
class ServerData {

    static final String FILE_NAME = "server-data.json";
    static final String FILE_PROPERTY = "wellarix.server.data";

    private final JSONObject root;

    private ServerData(JSONObject root) {
        this.root = root;
    }

    static ServerData load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new ServerData(JSON.parseObject(text, Feature.OrderedField));
    }

    /**
     * The data file: the system property wellarix.server.data when set, else stubs/host/server-data.json
     * under the working directory or one of its parents.
     */
    static File locate() throws FileNotFoundException {
        String set = System.getProperty(FILE_PROPERTY);
        if (set != null && !set.isEmpty()) {
            return new File(set);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, "stubs/host/" + FILE_NAME);
            if (file.isFile()) {
                return file;
            }
        }
        throw new FileNotFoundException("stubs/host/" + FILE_NAME + " (set -D" + FILE_PROPERTY + ")");
    }

    JSONArray list(String name) {
        JSONArray list = root.getJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    JSONObject object(String name) {
        JSONObject object = root.getJSONObject(name);
        return object == null ? new JSONObject() : object;
    }

    String text(String name) {
        String text = root.getString(name);
        return text == null ? "" : text;
    }

    /** The entry of a list whose field has the value, or null. */
    JSONObject find(String listName, String field, String value) {
        for (Object item : list(listName)) {
            JSONObject entry = (JSONObject) item;
            if (value.equals(entry.getString(field))) {
                return entry;
            }
        }
        return null;
    }
}
