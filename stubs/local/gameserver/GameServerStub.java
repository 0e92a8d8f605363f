// Stand-in for the game's server and for the client-IP lookup service (ipv4.icanhazip.com): neither can be had,
// so this plain HTTP server (JDK HttpServer, loopback only) answers every /api/... path the SDK calls from small
// in-memory state (accounts, sessions, transfer codes, shop, orders, subscriptions), plus any POST to /edge*.
// Clients reach it through redirect(), which rewrites scheme/host/port and keeps the original host in a header.
package local.gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quaravio.base.userpayment.KonguPlatformAccountInfo;
import com.quaravio.base.userpayment.KonguShopItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GameServerStub {
    public static final String IP_HOST = "ipv4.icanhazip.com";

    public static class Recorded { public String host, path, query, body; }

    public static class Account {
        public long gameAccountId;
        public String gameId, transferCode, lastLoginType;
        public final Map<String, KonguPlatformAccountInfo> linked = new LinkedHashMap<>();
    }

    public static class Order {
        public long gameOrderId, gameAccountId;
        public String itemId, cpOrderId, paymentMethod, purchaseToken, transactionId;
        public boolean checked, consumed;
    }

    public final List<Recorded> requests = new CopyOnWriteArrayList<>();
    /** path -> number of next calls to that path answered with HTTP 500. */
    public final Map<String, Integer> failures = new ConcurrentHashMap<>();
    public volatile boolean ipLookupFails;
    public volatile boolean isEuropean;
    public final List<KonguShopItem> shopItems = new CopyOnWriteArrayList<>();
    public final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    public final Map<Long, Order> orders = new ConcurrentHashMap<>();
    /** original transaction id -> subscription record as sent by googleQuerySub. */
    public final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private long nextAccountId = 10001, nextOrderId = 500001;

    private GameServerStub() throws IOException {
        // GOOGLE product ids are the ones the Play Billing stand-in's catalogue sells
        shopItems.add(item("com.foresttreasure.6", "consume", "com.quaravio.gem100", "0.99"));
        shopItems.add(item("com.foresttreasure.30", "consume", "com.quaravio.gem500", "4.99"));
        shopItems.add(item("com.foresttreasure.noads", "unconsume", "com.quaravio.noads", "2.99"));
        shopItems.add(item("com.foresttreasure.vip", "subscription", "com.quaravio.vip.monthly", "9.99"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "game-server-stub"); t.setDaemon(true); return t; }));
        server.start();
    }

    private static KonguShopItem item(String id, String type, String googleProduct, String usd) {
        double price = Double.parseDouble(usd);
        return new KonguShopItem(id, type, Math.round(price * 100), "USD", "$" + usd, price, price,
                new HashMap<>(Collections.singletonMap("GOOGLE", googleProduct)));
    }

    public static GameServerStub start() {
        try { return new GameServerStub(); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public void stop() { server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public void failNext(String path, int times) { failures.put(path, times); }

    public List<Recorded> requests(String pathPrefix) {
        List<Recorded> out = new ArrayList<>();
        for (Recorded r : requests) if (r.path.startsWith(pathPrefix)) out.add(r);
        return out;
    }

    public OkHttpClient redirect(OkHttpClient base) {
        return base.newBuilder().addInterceptor(chain -> {
            Request req = chain.request();
            String original = req.header("X-Original-Host") != null ? req.header("X-Original-Host") : req.url().host();
            return chain.proceed(req.newBuilder()
                    .url(req.url().newBuilder().scheme("http").host("127.0.0.1").port(port()).build())
                    .header("X-Original-Host", original).build());
        }).build();
    }

    private void handle(HttpExchange ex) throws IOException {
        Recorded rec = new Recorded();
        rec.host = ex.getRequestHeaders().getFirst("X-Original-Host");
        if (rec.host == null) rec.host = ex.getRequestHeaders().getFirst("Host");
        rec.path = ex.getRequestURI().getPath();
        rec.query = ex.getRequestURI().getQuery();
        rec.body = readAll(ex.getRequestBody());
        requests.add(rec);
        int code = 200;
        String out;
        Integer fail = failures.get(rec.path);
        if (IP_HOST.equals(rec.host)) {
            code = ipLookupFails ? 500 : 200;
            out = ipLookupFails ? "lookup failed" : ex.getRemoteAddress().getAddress().getHostAddress() + "\n";
        } else if (fail != null && fail > 0) {
            failures.put(rec.path, fail - 1);
            code = 500;
            out = "stub failure";
        } else if (rec.path.startsWith("/edge") && "POST".equals(ex.getRequestMethod())) {
            out = "{}";
        } else {
            synchronized (this) {
                try { out = api(rec.path, param(rec.query, "sessionToken"), rec.body); }
                catch (RuntimeException e) { out = err(20002, "PARAM_ERROR " + e); } // a body without the fields asked for
            }
            if (out == null) { code = 404; out = "not found"; }
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", out.startsWith("{") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Answers one API call as {"state":{"code","msg"},"data":...}; null for an unknown path. */
    private String api(String path, String token, String body) {
        JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (path.equals("/api/init")) { JsonObject d = new JsonObject(); d.addProperty("isEuropean", isEuropean); return ok(d); }
        if (path.equals("/api/user/login")) return login(in);
        if (path.equals("/api/pay/getShopItems")) { JsonObject d = new JsonObject(); d.add("items", gson.toJsonTree(shopItems)); return ok(d); }
        if (path.equals("/api/pay/googleCheck") || path.equals("/api/pay/googleSubCheck")) return googleCheck(in, path.endsWith("SubCheck"));
        if (path.equals("/api/pay/googleQuerySub")) {
            JsonArray items = new JsonArray();
            for (JsonElement id : in.getAsJsonArray("originalTransactionIds"))
                if (subscriptions.containsKey(id.getAsString())) items.add(subscriptions.get(id.getAsString()));
            JsonObject d = new JsonObject(); d.add("konguSubscriptionItems", items); return ok(d);
        }
        if (!path.startsWith("/api/user/") && !path.startsWith("/api/pay/") && !path.equals("/api/log")) return null;
        if (path.equals("/api/log")) return ok(JsonNull.INSTANCE); // events from the SDK's log uploader: just recorded
        Account acc = token == null || !sessions.containsKey(token) ? null : accounts.get(sessions.get(token));
        if (acc == null) return err(20001, "SESSION_INVALID");
        switch (path) {
            case "/api/user/auth": {
                JsonObject d = accountIds(acc);
                d.addProperty("loginType", acc.lastLoginType);
                return ok(d);
            }
            case "/api/user/info": return ok(userInfo(acc));
            case "/api/user/bind": {
                String type = in.get("loginType").getAsString();
                String uid = uniqueId(type, in.getAsJsonObject("loginInfo"));
                if (uid == null) return err(20002, "PARAM_ERROR");
                Account owner = findLinked(type, uid);
                if (owner != null && owner != acc) return err(20003, "PLATFORM_ACCOUNT_BOUND_TO_OTHER");
                link(acc, type, uid, in.getAsJsonObject("loginInfo"));
                return ok(userInfo(acc));
            }
            case "/api/user/unbind":
                acc.linked.remove(in.get("loginType").getAsString());
                return ok(userInfo(acc));
            case "/api/user/delete":
                accounts.remove(acc.gameAccountId);
                sessions.values().removeIf(id -> id == acc.gameAccountId);
                return ok(new JsonObject());
            case "/api/user/generateTransferCode":
                acc.transferCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                return ok(new JsonPrimitive(acc.transferCode));
            case "/api/user/getBindTransferCode":
                return ok(acc.transferCode == null ? JsonNull.INSTANCE : accountIds(acc));
            case "/api/user/bindTransferCode": {
                Account target = null;
                JsonElement code = in.get("transferCode");
                for (Account a : accounts.values())
                    if (code != null && a != acc && code.getAsString().equals(a.transferCode)) target = a;
                if (target == null) return err(20004, "TRANSFER_CODE_INVALID");
                // the calling account's logins and session move to the target account, the old account goes
                target.transferCode = null;
                target.linked.putAll(acc.linked);
                accounts.remove(acc.gameAccountId);
                for (Map.Entry<String, Long> s : sessions.entrySet())
                    if (s.getValue() == acc.gameAccountId) s.setValue(target.gameAccountId);
                return ok(accountIds(target));
            }
            case "/api/pay/getPaymentParams": {
                KonguShopItem item = shopItem(in.get("itemId").getAsString());
                if (item == null) return err(20005, "ITEM_NOT_FOUND");
                Order o = new Order();
                o.gameOrderId = nextOrderId++;
                o.gameAccountId = acc.gameAccountId;
                o.itemId = item.itemId;
                o.paymentMethod = in.get("paymentMethod").getAsString();
                o.cpOrderId = in.has("cpOrderId") ? in.get("cpOrderId").getAsString() : null;
                orders.put(o.gameOrderId, o);
                JsonObject d = new JsonObject();
                d.addProperty("gameOrderId", o.gameOrderId);
                d.addProperty("paymentMethod", o.paymentMethod);
                d.add("actionInfo", new JsonObject());
                return ok(d);
            }
            case "/api/pay/sdkConsume": {
                Order o = orders.get(in.get("gameOrderId").getAsLong());
                if (o == null || o.gameAccountId != acc.gameAccountId || !o.checked) return err(20006, "ORDER_NOT_FOUND");
                JsonObject d = new JsonObject();
                d.addProperty("hasAlreadyConsume", o.consumed);
                o.consumed = true;
                return ok(d);
            }
            case "/api/pay/getUncomsueItem": {
                JsonArray items = new JsonArray();
                for (Order o : orders.values()) {
                    if (o.gameAccountId != acc.gameAccountId || !o.checked || o.consumed) continue;
                    JsonObject i = new JsonObject();
                    i.addProperty("gameOrderId", o.gameOrderId);
                    i.addProperty("itemId", o.itemId);
                    i.addProperty("cpOrderId", o.cpOrderId);
                    items.add(i);
                }
                JsonObject d = new JsonObject(); d.add("unconsumeItems", items); return ok(d);
            }
            default: return null;
        }
    }

    private String login(JsonObject in) {
        String type = in.get("loginType").getAsString();
        JsonObject info = in.has("loginInfo") ? in.getAsJsonObject("loginInfo") : new JsonObject();
        String uid = uniqueId(type, info);
        if (uid == null) return err(20002, "PARAM_ERROR");
        Account acc = findLinked(type, uid);
        boolean isNew = acc == null;
        if (isNew) {
            acc = new Account();
            acc.gameAccountId = nextAccountId++;
            acc.gameId = str(in, "gameId");
            accounts.put(acc.gameAccountId, acc);
            link(acc, type, uid, info);
        }
        acc.lastLoginType = type;
        String token = UUID.randomUUID().toString();
        sessions.put(token, acc.gameAccountId);
        JsonObject d = accountIds(acc);
        d.addProperty("loginType", type);
        d.addProperty("sessionToken", token);
        d.addProperty("isNew", isNew);
        return ok(d);
    }

    /**
     * Verifies a purchase as the billing stand-in signs it: signature = hex SHA-256 of originalJson, a non-empty
     * purchaseToken (the same one on a repeated check), productIds holding the GOOGLE product of the order
     * named by obfuscatedProfileId.
     */
    private String googleCheck(JsonObject in, boolean subscription) {
        String json = str(in, "originalJson");
        JsonObject p;
        try { p = JsonParser.parseString(json).getAsJsonObject(); }
        catch (RuntimeException e) { return err(20007, "PURCHASE_INVALID"); }
        String token = str(p, "purchaseToken");
        String profile = str(p, "obfuscatedProfileId");
        Order o = profile == null || !profile.matches("\\d+") ? null : orders.get(Long.parseLong(profile));
        if (o == null) return err(20006, "ORDER_NOT_FOUND");
        KonguShopItem item = shopItem(o.itemId);
        boolean product = item != null && p.has("productIds")
                && p.getAsJsonArray("productIds").contains(new JsonPrimitive(item.methodItemMap.get("GOOGLE")));
        // A real Play purchase signature is a Base64 RSA signature over originalJson, checked with
        // the app's public key; here only the hex SHA-256 digest of originalJson passes.
        if (!sha256(json).equals(str(in, "signature")) || !product || token == null || token.isEmpty()
                || (o.purchaseToken != null && !o.purchaseToken.equals(token)))
            return err(20007, "PURCHASE_INVALID");
        o.purchaseToken = token;
        o.transactionId = str(p, "orderId") != null ? str(p, "orderId") : token;
        if (subscription) {
            o.consumed = true; // subscriptions are not consumed
            String txn = o.transactionId.contains("..") ? o.transactionId.substring(0, o.transactionId.indexOf("..")) : o.transactionId;
            JsonObject sub = new JsonObject();
            sub.addProperty("itemId", o.itemId);
            sub.addProperty("productId", item.methodItemMap.get("GOOGLE"));
            sub.addProperty("originalTransactionId", txn);
            sub.addProperty("gameOrderId", o.gameOrderId);
            sub.addProperty("purchaseTime", p.has("purchaseTime") ? p.get("purchaseTime").getAsLong() : System.currentTimeMillis());
            subscriptions.put(txn, sub);
        }
        o.checked = true;
        JsonObject d = new JsonObject();
        d.addProperty("gameOrderId", o.gameOrderId);
        d.addProperty("transactionId", o.transactionId);
        return ok(d);
    }

    private JsonObject accountIds(Account acc) {
        JsonObject d = new JsonObject();
        d.addProperty("gameId", acc.gameId);
        d.addProperty("gameAccountId", acc.gameAccountId);
        d.addProperty("saveGameId", acc.gameId);
        d.addProperty("saveId", acc.gameAccountId);
        return d;
    }

    private JsonObject userInfo(Account acc) {
        JsonObject d = accountIds(acc);
        d.add("platformAccountInfos", gson.toJsonTree(new ArrayList<>(acc.linked.values())));
        return d;
    }

    private static String uniqueId(String type, JsonObject info) {
        return str(info, "DEVICE".equals(type) ? "deviceId" : "id");
    }

    private Account findLinked(String type, String uid) {
        for (Account a : accounts.values()) {
            KonguPlatformAccountInfo i = a.linked.get(type);
            if (i != null && uid.equals(i.uniqeId)) return a;
        }
        return null;
    }

    private static void link(Account acc, String type, String uid, JsonObject info) {
        KonguPlatformAccountInfo i = new KonguPlatformAccountInfo();
        i.platform = type;
        i.uniqeId = uid;
        i.nickName = str(info, "nickName");
        i.hasLinked = true;
        acc.linked.put(type, i);
    }

    private KonguShopItem shopItem(String itemId) {
        for (KonguShopItem i : shopItems) if (i.itemId.equals(itemId)) return i;
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String param(String query, String key) {
        if (query == null) return null;
        for (String kv : query.split("&")) if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        return null;
    }

    private String ok(JsonElement data) {
        JsonObject o = state(0, "success");
        o.add("data", data);
        return gson.toJson(o);
    }

    private String err(int code, String msg) { return gson.toJson(state(code, msg)); }

    private static JsonObject state(int code, String msg) {
        JsonObject s = new JsonObject();
        s.addProperty("code", code);
        s.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("state", s);
        return o;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }
}
