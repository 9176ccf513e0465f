/*
 * Stand-in for the shop's API servers (app-api.example, api.shopapp.example and api.example),
 * which can't be had here. Written from the app's own calls: it answers each API class's request
 * with the keys that its listener reads, and serves the pages that the WebView shows, with the
 * app:// links that WebViewActivity takes. It runs in the test JVM on 127.0.0.1 ports 80 (http)
 * and 443 (https); stubs/hosts points the three names there. The shop, stamp codes, coupons,
 * events and pushes come from stubs/shopserver/data.json; what users do is kept in memory by uid.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopApiServer {

    private static final String[] PROFILE_KEYS = {"name", "position", "company_name", "birthday", "gender",
            "tel", "mail", "address", "build_flg", "info_flg"};
    private static final String[] DIVISIONS = {"house", "live", "map", "enterprise", "guide", "free", "event"};
    private static final int WRONG_CODES_TO_LOCK = 3;

    private static ShopApiServer running = null;

    /** One user's state, by uid */
    public static class User {
        public final Map<String, String> profile = new HashMap<>();
        public String userNo = "";
        public String pin = "";
        public int stamps = 0;
        public int wrongCodes = 0;
        public boolean locked = false;
        public final Map<String, Integer> codeUses = new HashMap<>();
        /** complete_id to used */
        public final Map<String, Boolean> tickets = new LinkedHashMap<>();
        public final Set<String> couponsUsed = new HashSet<>();
        public final Set<String> pushesRead = new HashSet<>();
        public final Set<String> eventsSeen = new HashSet<>();
        public final List<String> chats = new ArrayList<>();
    }

    private final JSONObject data;
    private final Map<String, User> users = new HashMap<>();
    public final List<String> logs = new ArrayList<>();
    /** scheme, host and path of each request */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private int lastUserNo = 10000;
    private int lastTicket = 0;
    private volatile long lastRequestAt = 0;

    private ShopApiServer(JSONObject data) {
        this.data = data;
    }

    /**
     * Starts the server once in this JVM. Call it as each Robolectric test starts (its security
     * providers are then in place), so that the TLS engine is made from the provider in force.
     */
    public static synchronized ShopApiServer start() throws Exception {
        if (running != null) return running;
        ShopApiServer server = new ShopApiServer(new JSONObject(
                new String(Files.readAllBytes(Paths.get("stubs/shopserver/data.json")), StandardCharsets.UTF_8)));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", server::handle);
        http.start();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", SSLContext.getDefault().getProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.start();
        running = server;
        return server;
    }

    public synchronized User user(String uid) {
        User user = users.get(uid);
        if (user == null) {
            user = new User();
            users.put(uid, user);
        }
        return user;
    }

    /** Milliseconds since the last request was answered */
    public long quietFor() {
        return System.currentTimeMillis() - lastRequestAt;
    }

    private void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String seen = (ex instanceof HttpsExchange ? "https://" : "http://") + host + path;
            System.out.println("[stub] " + seen + (query == null ? "" : "?" + query));
            Map<String, String> q = new HashMap<>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body;
            String type;
            synchronized (this) {
                requests.add(seen);
                if (path.startsWith("/api/")) {
                    body = api(path.substring(5), q).toString().getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                } else if (path.equals("/stamp.png")) {
                    body = Files.readAllBytes(Paths.get("stubs/shopserver/stamp.png"));
                    type = "image/png";
                } else {
                    body = page(path, q).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
            lastRequestAt = System.currentTimeMillis();
        }
    }

    private static JSONObject status(String code) throws Exception {
        return new JSONObject().put("statusCode", code);
    }

    private JSONObject profile(User user) throws Exception {
        JSONObject res = status("000");
        for (String key : PROFILE_KEYS) {
            String value = user.profile.get(key);
            res.put(key, value == null ? "" : value);
        }
        return res.put("user_no", user.userNo).put("model_change_pin", user.pin);
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }

    private JSONObject api(String name, Map<String, String> q) throws Exception {
        String uid = q.get("uid");
        User user = user(uid == null ? "" : uid);
        if (name.startsWith("access")) {
            logs.add(uid + " " + name + " " + (q.containsKey("name") ? q.get("name") : q.get("mid")));
        }
        switch (name) {
            case "shop/detail": {
                JSONObject shop = data.getJSONObject("shop");
                if (!shop.getString("id").equals(q.get("sid"))) return status("201");
                JSONObject res = status("000");
                for (java.util.Iterator<String> keys = shop.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    res.put(key, shop.getString(key));
                }
                return res;
            }
            case "user/check": {
                JSONObject res = profile(user).put("footer_chat_flg", data.getString("footer_chat_flg"))
                        .put("btob_flg", data.getString("btob_flg"));
                if (!data.optString("notice").isEmpty()) res.put("alert_title", data.getString("notice"));
                return res;
            }
            case "user/regist":
                for (String key : PROFILE_KEYS) {
                    if (q.containsKey(key)) user.profile.put(key, q.get(key));
                }
                if (user.userNo.isEmpty()) {
                    user.userNo = String.valueOf(++lastUserNo);
                    user.pin = String.format("%04d", random.nextInt(10000));
                }
                return profile(user);
            case "user/change": {
                for (Map.Entry<String, User> e : users.entrySet()) {
                    User old = e.getValue();
                    if (old != user && !old.userNo.isEmpty() && old.userNo.equals(q.get("user_no"))
                            && old.pin.equals(q.get("model_change_pin"))) {
                        users.remove(e.getKey());
                        users.put(uid, old);
                        return profile(old);
                    }
                }
                return status("201");
            }
            case "stamp/codestamp": {
                if (user.locked) return status("601");
                String code = q.get("code");
                JSONObject stampCode = find("stamp_codes", "code", code);
                if (stampCode == null) {
                    user.locked = ++user.wrongCodes >= WRONG_CODES_TO_LOCK;
                    return status(user.locked ? "601" : "401");
                }
                user.wrongCodes = 0;
                if (!stampCode.getBoolean("open")) return status("501");
                int uses = user.codeUses.getOrDefault(code, 0);
                int limit = stampCode.getInt("limit");
                if (uses >= limit) return status("701").put("name", String.valueOf(limit));
                user.codeUses.put(code, uses + 1);
                user.stamps++;
                return status("000").put("stamp_url", "http://api.shopapp.example/stamp.png")
                        .put("name", data.getJSONObject("shop").getString("name"));
            }
            case "stamp/stampreset":
                user.stamps = 0;
                return status("000");
            case "stamp/ticket": {
                int size = data.getInt("card_size");
                if (user.stamps < size) return status("801").put("message", "スタンプがまだたまっていません。");
                user.stamps -= size;
                user.tickets.put(String.valueOf(++lastTicket), false);
                return status("000").put("complete_id", String.valueOf(lastTicket));
            }
            case "stamp/usestamp": {
                Boolean used = user.tickets.get(q.get("complete_id"));
                if (used == null || used) return status("201");
                if (!data.getString("staff_code").equals(q.get("code"))) return status("301");
                user.tickets.put(q.get("complete_id"), true);
                return status("000");
            }
            case "stamp/privilegedel":
                return status(user.tickets.remove(q.get("complete_id")) == null ? "201" : "000");
            case "coupon/used":
                if (find("coupons", "id", q.get("coupon_id")) == null) return status("201");
                user.couponsUsed.add(q.get("coupon_id"));
                return status("000");
            case "chat/push":
                user.chats.add(q.get("owner_id") + ": " + q.get("m"));
                return status("000").put("name", user.profile.containsKey("name") ? user.profile.get("name") : "");
            case "push/detail": {
                JSONObject push = find("pushes", "push_key", q.get("pk"));
                if (push == null) return status("201");
                user.pushesRead.add(q.get("pk"));
                return status("000").put("contents_type", push.getString("contents_type")).put("link", push.getString("link"));
            }
            case "access/newfooter": {
                String pushNew = "0", chatNew = "0", eventNew = "0";
                JSONArray pushes = data.getJSONArray("pushes");
                for (int i = 0; i < pushes.length(); i++) {
                    String key = pushes.getJSONObject(i).getString("push_key");
                    if (user.pushesRead.contains(key)) continue;
                    if (key.contains("chat")) chatNew = "1"; else pushNew = "1";
                }
                JSONArray events = data.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    if (!user.eventsSeen.contains(events.getJSONObject(i).getString("id"))) eventNew = "1";
                }
                return status("000").put("push_new_flg", pushNew).put("event_new_flg", eventNew).put("chat_new_flg", chatNew);
            }
            case "access/event":
                user.eventsSeen.add(q.get("mid"));
                return status("000");
            default:
                if (name.equals("access") || (name.startsWith("access/") && List.of(DIVISIONS).contains(name.substring(7)))) {
                    return status("000");
                }
                return status("801").put("message", "unknown api " + name);
        }
    }

    private static String link(String href, String text) throws Exception {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>\n";
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The pages, plain HTML from the state */
    private String page(String path, Map<String, String> q) throws Exception {
        String uid = q.containsKey("uid") ? q.get("uid") : "";
        User user = user(uid);
        String here = "http://api.shopapp.example" + path + "?sid=" + q.get("sid") + "&uid=" + uid;
        JSONObject shop = data.getJSONObject("shop");
        StringBuilder html = new StringBuilder("<html><body>\n");
        if (path.startsWith("/redirect/event/id/")) {
            JSONObject event = find("events", "id", path.substring(19));
            html.append("<h1>クーポンランド</h1>\n<p>").append(event == null ? "" : event.getString("title")).append("</p>\n");
        } else if (path.equals("/page/top")) {
            html.append("<h1>").append(shop.getString("name")).append("</h1>\n");
            html.append(link("app://account", "会員情報")).append(link("app://modelchange", "機種変更"));
            JSONArray coupons = data.getJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                html.append(user.couponsUsed.contains(c.getString("id")) ? "<p>" + c.getString("title") + " 使用済み</p>\n"
                        : link("app://coupon?id=" + c.getString("id"), c.getString("title")));
            }
            for (String div : DIVISIONS) {
                html.append(link("app://access?div=" + div + "&mid=1&url=" + enc("http://api.shopapp.example/page/" + div + "?sid=" + q.get("sid") + "&uid=" + uid), div));
            }
        } else if (path.equals("/page/stamp")) {
            html.append("<p>スタンプ ").append(user.stamps).append(" / ").append(data.getInt("card_size")).append("</p>\n");
            html.append(link("app://stamp", "コードでスタンプ")).append(link("app://stampreset", "リセット"))
                    .append(link("app://ticketget", "チケットにする"));
        } else if (path.equals("/page/ticket")) {
            for (Map.Entry<String, Boolean> t : user.tickets.entrySet()) {
                html.append("<p>チケット ").append(t.getKey()).append(t.getValue() ? " 使用済み" : "").append("</p>\n");
                if (!t.getValue()) html.append(link("app://ticket?tid=" + t.getKey() + "&status=use", "使う"));
                html.append(link("app://ticket?tid=" + t.getKey() + "&status=delete", "消す"));
            }
        } else if (path.equals("/page/push")) {
            JSONArray pushes = data.getJSONArray("pushes");
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject p = pushes.getJSONObject(i);
                html.append("<p>").append(p.getString("text")).append(user.pushesRead.contains(p.getString("push_key")) ? " 既読" : "").append("</p>\n");
            }
        } else if (path.equals("/page/event")) {
            JSONArray events = data.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                html.append(link("app://access?div=event&mid=" + e.getString("id") + "&url=" + enc(here), e.getString("title")));
            }
        } else if (path.equals("/page/chat")) {
            for (String chat : user.chats) html.append("<p>").append(chat).append("</p>\n");
            html.append("<form action=\"app://chat\"><input type=\"hidden\" name=\"owner\" value=\"").append(shop.getString("id"))
                    .append("\"><input name=\"m\"><input type=\"submit\"></form>\n");
        } else {
            html.append("<p>").append(path).append("</p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

}
