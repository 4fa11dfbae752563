package com.wellarix.smartpregnancy.host;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For tests: what the app server replacement has been sent (its state is package-private), and a few changes to what
 * it serves.
 */
public final class ServerRecords {

    private ServerRecords() {
    }

    /** Every feedback received, oldest first (the form fields as sent). */
    public static List<JSONObject> feedback(AppServer server) {
        synchronized (server.state) {
            return new ArrayList<>(server.state.feedback);
        }
    }

    /** How many clicks were reported for an advert id. */
    public static int advertClicks(AppServer server, String id) {
        synchronized (server.state) {
            Integer clicks = server.state.advertClicks.get(id);
            return clicks == null ? 0 : clicks;
        }
    }

    /** How many requests the server had on a path ending so (e.g. "/health/edit_user_health"). */
    public static int calls(AppServer server, String path) {
        int count = 0;
        synchronized (server.state) {
            for (Map.Entry<String, Integer> call : server.state.calls.entrySet()) {
                count += call.getKey().endsWith(path) ? call.getValue() : 0;
            }
        }
        return count;
    }

    /** Drops a field from the profile get_user_basic_by_uid serves for a user, as a server that never set it. */
    public static void withoutProfileField(AppServer server, String uid, String field) {
        synchronized (server.state) {
            server.state.account(uid).profile.remove(field);
        }
    }

    /** Makes the server offer this app version name (get_android_version) from now on. */
    public static void offerAppVersion(AppServer server, String versionName) {
        synchronized (server.state) {
            server.data.object("app_version").put("version_name", versionName);
        }
    }

    /** The last client info (location, version, push state) a user uploaded, or null. */
    public static JSONObject clientInfo(AppServer server, String uid) {
        synchronized (server.state) {
            ServerState.User user = server.state.users.get(uid);
            return user == null ? null : user.clientInfo;
        }
    }
}
