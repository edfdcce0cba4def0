// Stands in for the online catalogue's API server: answers the app's POSTs from catalogue.json and serves its images.
package com.talletia.videoplayer.host.catalogue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class CatalogueServer {
    private static final int EPISODES_PER_PAGE = 20;
    private static HttpServer server;
    private static String base;
    private static JSONObject data;
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private CatalogueServer() {}

    /** Starts the server once on a free loopback port and returns its base URL (no trailing slash). */
    public static synchronized String start() throws Exception {
        if (base != null) return base;
        data = new JSONObject(new String(read("catalogue.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", CatalogueServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "catalogue");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon from it
        starter.setDaemon(true);
        starter.start();
        starter.join();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    /** Starts the server and stores its URL as the app's catalogue address (preferences "set", key "domain"). */
    public static String writeDomain(Context context) throws Exception {
        String url = start();
        context.getSharedPreferences("set", Context.MODE_PRIVATE).edit().putString("domain", url).commit();
        return url;
    }

    /** Number of requests answered for a path such as "/dolphin/program_detail". */
    public static int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        hits.merge(path, 1, Integer::sum);
        try {
            if (path.startsWith("/img/") || path.startsWith("/web/")) {
                byte[] file = read(path.substring(1));
                send(ex, file == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8",
                        file == null ? new byte[0] : file);
                return;
            }
            JSONObject reply = answer(path, form(ex));
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/dolphin/client_tips": return new JSONObject().put("tip", data.getString("tips"));
            case "/dolphin/switch_weibo": return new JSONObject().put("return", data.getInt("weibo"));
            case "/dolphin/client_version": return data.getJSONObject("version");
            case "/public/program_hot/app/zte": return list(data.getJSONArray("hot"), 1);
            case "/public/program_latest/app/zte": return list(data.getJSONArray("latest"), 1);
            case "/dolphin/program_detail": return detail(num(p, "vid"));
            case "/dolphin/program_correlation": return related(num(p, "vid"), num(p, "cid"));
            case "/dolphin/program_serial": return episodes(num(p, "vid"), num(p, "sort"), num(p, "p"));
            case "/dolphin/subject_detail": return subject(num(p, "sid"));
            case "/dolphin/subject_serial": return subjectPage(num(p, "sid"), num(p, "p"));
            default: return null;
        }
    }

    private static JSONObject item(int id) {
        return data.optJSONObject("items").optJSONObject(String.valueOf(id));
    }

    private static String url(JSONObject it, String key) {
        String v = it.optString(key);
        return v.startsWith("/") ? base + v : v;
    }

    /** A list entry as ListViewData reads it. */
    private static JSONObject entry(int id) throws JSONException {
        JSONObject it = item(id);
        JSONObject e = new JSONObject().put("id", id).put("c", it.getInt("c")).put("t", it.getString("t"))
                .put("st", it.optString("st")).put("grade", it.optInt("grade")).put("tag", it.optInt("tag"))
                .put("pic", url(it, "pic")).put("url", url(it, "url"));
        if (it.has("pic2")) e.put("pic2", url(it, "pic2"));
        return e;
    }

    private static JSONObject list(JSONArray ids, int pages) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) list.put(entry(ids.getInt(i)));
        return new JSONObject().put("list", list).put("total", pages);
    }

    private static JSONObject detail(int vid) throws JSONException {
        JSONObject it = item(vid);
        if (it == null || !it.has("cid")) return null;
        return new JSONObject().put("pid", vid).put("cid", it.getInt("cid")).put("pname", it.getString("t"))
                .put("t", it.getString("t")).put("grade", String.valueOf(it.optInt("grade"))).put("pic", url(it, "pic"))
                .put("long", it.optString("long")).put("origin", it.optString("origin"))
                .put("descinfo", it.optString("descinfo")).put("cnt", it.optInt("cnt")).put("state", it.optInt("state", 1));
    }

    /** The other programs of the same category. */
    private static JSONObject related(int vid, int cid) throws JSONException {
        JSONArray ids = new JSONArray();
        for (Iterator<String> k = data.optJSONObject("items").keys(); k.hasNext();) {
            int id = Integer.parseInt(k.next());
            JSONObject it = item(id);
            if (id != vid && it.has("cid") && it.getInt("cid") == cid) ids.put(id);
        }
        return list(sorted(ids), 1);
    }

    /** Page p (1-based) of 20 episodes; sort 1 ascending from episode 1, 2 descending from the last. */
    private static JSONObject episodes(int vid, int sort, int page) throws JSONException {
        JSONObject it = item(vid);
        if (it == null || it.optInt("cnt") == 0) return null;
        int cnt = it.getInt("cnt");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * EPISODES_PER_PAGE; i < Math.min(cnt, page * EPISODES_PER_PAGE); i++) {
            int no = sort == 2 ? cnt - i : i + 1;
            list.put(new JSONObject().put("id", vid * 1000 + no).put("no", no)
                    .put("url", base + String.format(it.getString("episode_url"), no)));
        }
        return new JSONObject().put("list", list).put("total", (cnt + EPISODES_PER_PAGE - 1) / EPISODES_PER_PAGE);
    }

    private static JSONObject subject(int sid) throws JSONException {
        JSONObject it = item(sid);
        if (it == null || it.getInt("c") != 3) return null;
        return new JSONObject().put("t", it.getString("t")).put("pic", url(it, "pic")).put("descinfo", it.optString("descinfo"));
    }

    /** Page p (1-based) of a topic's entries; "total" is the number of pages. */
    private static JSONObject subjectPage(int sid, int page) throws JSONException {
        JSONObject it = item(sid);
        if (it == null || it.getInt("c") != 3) return null;
        JSONArray all = it.getJSONArray("items");
        int size = it.getInt("page_size");
        JSONArray ids = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.length(), page * size); i++) ids.put(all.getInt(i));
        return list(ids, (all.length() + size - 1) / size);
    }

    private static JSONArray sorted(JSONArray ids) throws JSONException {
        int[] a = new int[ids.length()];
        for (int i = 0; i < a.length; i++) a[i] = ids.getInt(i);
        java.util.Arrays.sort(a);
        JSONArray out = new JSONArray();
        for (int v : a) out.put(v);
        return out;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The form parameters of the body (x-www-form-urlencoded) and of the query string. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = CatalogueServer.class.getResourceAsStream(name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
