/*
 * Stands in for the app's server (which can't be had): the JDK's HTTP server on 127.0.0.1 at a free
 * port, answering every path network.WellarixApi calls under /api with the JSON the app's beans
 * read, and serving the files and pages whose addresses it hands out. Its content (articles,
 * labels, tools, tips, adverts, versions...) comes from server-data.json beside this package;
 * what users send is kept in memory for the life of the server.
 *
 * Tests start it in-process and point the app at it:
 *   AppServer server = AppServer.start();
 *   System.setProperty("wellarix.server", server.getBaseUrl());
 * SMS verify codes are written to its log (standard output) in place of a text message;
 * lastVerifyCode(number) gives the last one sent to a number.
 */
package com.wellarix.smartpregnancy.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppServer {

    /** The app's own base path, as in https://app.example/api. */
    public static final String API = "/api";

    /** Answers one API path from its request. */
    public interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    /** A request's form fields and uploaded files. */
    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final String path;

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    final ServerData data;
    final ServerState state = new ServerState();

    private AppServer(int port, File dataFile) throws IOException {
        data = ServerData.load(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        new AccountRoutes(this).register();
        new RecordRoutes(this).register();
        new ContentRoutes(this).register();
    }

    /** Starts a server at a free port with the data file found by {@link ServerData#locate()}. */
    public static AppServer start() throws IOException {
        return start(0, ServerData.locate());
    }

    public static AppServer start(int port, File dataFile) throws IOException {
        AppServer server = new AppServer(port, dataFile);
        server.http.start();
        log("app server listening at " + server.getBaseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the origin of every address it hands out. */
    public String getOrigin() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The base the app's client takes in place of https://app.example/api. */
    public String getBaseUrl() {
        return getOrigin() + API;
    }

    /** The last SMS verify code sent to a mobile number, or null. */
    public String lastVerifyCode(String mobile) {
        return state.lastCode(mobile);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Keeps a file for download and gives its address. */
    String putFile(String path, byte[] content, String type) {
        files.put(path, content);
        fileTypes.put(path, type);
        return getOrigin() + path;
    }

    static void log(String message) {
        System.out.println("[app-server] " + message);
    }

    static JSONObject reply(String code, String message, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("return_code", code);
        reply.put("return_message", message);
        if (data != null) {
            reply.put("return_data", data);
        }
        return reply;
    }

    static JSONObject ok(Object data) {
        return reply("0", "成功", data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (files.containsKey(path)) {
                send(exchange, 200, fileTypes.get(path), files.get(path));
                return;
            }
            Request request = new Request(path);
            parseForm(exchange.getRequestURI().getRawQuery(), request);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), request);
            }
            Route route = routes.get(path.startsWith(API + "/") ? path.substring(API.length()) : path);
            if (route == null) {
                route = routes.get(path);
            }
            if (route == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject reply;
            synchronized (state) {
                state.calls.merge(path, 1, Integer::sum);
                reply = route.handle(request);
            }
            if (reply.containsKey("html")) {
                send(exchange, 200, "text/html; charset=UTF-8", reply.getString("html").getBytes(StandardCharsets.UTF_8));
            } else {
                log(path + " " + request.params.keySet() + " -> " + reply.getString("return_code"));
                send(exchange, 200, "application/json; charset=UTF-8", JSON.toJSONBytes(reply));
            }
        } catch (Exception e) {
            log(path + " failed: " + e);
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Request request) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            request.params.put(name, value);
        }
    }

    /** Splits a multipart body into its fields (text) and files (bytes). */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headerStart = start + marker.length + 2;
            int next = indexOf(body, marker, headerStart);
            if (next < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=\"")) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String between(String text, String from, String to) {
        int a = text.indexOf(from);
        if (a < 0) {
            return "";
        }
        a += from.length();
        return text.substring(a, text.indexOf(to, a));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs the server alone: java ... AppServer [port] [data file]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataFile = args.length > 1 ? new File(args[1]) : ServerData.locate();
        AppServer server = start(port, dataFile);
        log("set -Dwellarix.server=" + server.getBaseUrl() + " for the app");
        Thread.currentThread().join();
    }
}
