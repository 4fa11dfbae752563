/*
 * Part of the replacement of the app's server, which can't be had (see AppServer): what users send
 * it, kept in memory.
 */
package com.wellarix.smartpregnancy.host;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** What users send the server, kept in memory. Guarded by the server (one request at a time). */
class ServerState {

    /** One user's account (when registered) and data. */
    static class User {
        final String uid;
        String mobile = "";
        String password = "";
        final JSONObject profile = new JSONObject(true);
        JSONObject labels;
        JSONObject baseInfo;
        final Map<String, String> customPublic = new TreeMap<>();
        final TreeMap<String, JSONObject> lockCycles = new TreeMap<>();
        final TreeMap<String, JSONObject> health = new TreeMap<>();
        /** The period starts the user recorded (health records dated not after the day they came). */
        final TreeSet<String> periodStarts = new TreeSet<>();
        /** Predicted period starts that did not come: the cycle that ends at one is pregnant. */
        final TreeSet<String> missedPeriods = new TreeSet<>();
        final TreeMap<String, JSONObject> calendar = new TreeMap<>();
        final TreeMap<String, JSONObject> bbt = new TreeMap<>();
        final TreeMap<String, JSONObject> sleep = new TreeMap<>();
        final List<JSONObject> minuteTemperatures = new ArrayList<>();
        final List<JSONObject> fetalMovements = new ArrayList<>();
        final List<JSONObject> devices = new ArrayList<>();
        final LinkedHashSet<String> collection = new LinkedHashSet<>();
        String categoryIds;
        JSONObject clientInfo;

        User(String uid) {
            this.uid = uid;
        }

        boolean isAccount() {
            return !mobile.isEmpty();
        }
    }

    /** A third-party (QQ, WeChat, Weibo) identity bound to a user. */
    static class Identity {
        String id;
        String thirdParty;
        String token;
        String uid;
    }

    static class Code {
        String code;
        long time;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> uidByMobile = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final List<Identity> identities = new ArrayList<>();
    final Map<String, String> pendingThirdParty = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> deviceReports = new ArrayList<>();
    final Map<String, Integer> advertClicks = new HashMap<>();
    final Map<String, Integer> articleClicks = new HashMap<>();
    /** How many requests each path (as requested) has had. */
    final Map<String, Integer> calls = new HashMap<>();
    private int nextUid = 100001;
    private int nextIdentity = 1;

    User newAccount(String mobile, String password, String today) {
        User user = new User(String.valueOf(nextUid++));
        user.mobile = mobile;
        user.password = password;
        user.profile.put("nick_name", "");
        user.profile.put("gender", "");
        user.profile.put("email", "");
        user.profile.put("birthday", "");
        user.profile.put("mobile_number", mobile);
        user.profile.put("personal_image_url", "");
        user.profile.put("regDate", today);
        users.put(user.uid, user);
        uidByMobile.put(mobile, user.uid);
        return user;
    }

    /** The registered user of a uid, or null. */
    User account(String uid) {
        User user = users.get(uid);
        return user != null && user.isAccount() ? user : null;
    }

    User byMobile(String mobile) {
        String uid = uidByMobile.get(mobile);
        return uid == null ? null : users.get(uid);
    }

    /** The data of a uid, kept from its first upload on (also for "unlogin_user"). */
    User data(String uid) {
        User user = users.get(uid);
        if (user == null) {
            user = new User(uid);
            users.put(uid, user);
        }
        return user;
    }

    Identity bind(String thirdParty, String token, String uid) {
        Identity identity = identity(thirdParty, token);
        if (identity == null) {
            identity = new Identity();
            identity.id = String.valueOf(nextIdentity++);
            identity.thirdParty = thirdParty;
            identity.token = token;
            identities.add(identity);
        }
        identity.uid = uid;
        return identity;
    }

    Identity identity(String thirdParty, String token) {
        for (Identity identity : identities) {
            if (identity.token.equals(token) && (thirdParty == null || identity.thirdParty.equals(thirdParty))) {
                return identity;
            }
        }
        return null;
    }

    String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }
}
