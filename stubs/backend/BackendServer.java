// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory web service: POST /index.php?s=ACTION&ts&appid&token&ver&lan&sign with a JSON body,
 * answered as {"error": int, "message": String, "data": ...}. Actions are handlers in a map
 * keyed by s; each resource's actions register themselves (see PublicActions).
 */
public class BackendServer {

    /** One action: returns the data of a successful answer or throws Call.Failure. */
    public interface Action {
        Object handle(Call call);
    }

    /** Actions that are answered without a known token and sign. */
    private static final Set<String> OPEN = Set.of(PublicActions.GET_TOKEN, PublicActions.UPLOAD_ERROR);
    /** Actions under these prefixes need a user logged in under the token. */
    private static final String[] USER_PREFIXES = {"/api/user/", "/api/device/", "/api/report/", "/api/coupon/"};

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, List<Call>> received = new HashMap<>();
    public final Tokens tokens = new Tokens();
    public final Accounts accounts = new Accounts();
    public final Map<String, Shop> shops = new LinkedHashMap<>();
    /** The data of appInfo; its fields may be set in-process. */
    public final AppConfig appInfo = new AppConfig();
    /** The sensors known to the server (factory test records, or added in-process). */
    public final Devices devices = new Devices();
    /** SMS codes of sign-up and password reset; lastCode(userName) gives one to tests. */
    public final SmsCodes smsCodes = new SmsCodes();
    /** Uploaded pictures and feedback. */
    public final Uploads uploads = new Uploads();
    /** Articles, notifications and the FAQ; seeded, changeable in-process. */
    public final Content content = new Content();
    /** Doctors, promotions, insurance products and report-credit settings; seeded, changeable in-process. */
    public final Catalog catalog = new Catalog();
    /** Demo pages by name (demo() gives them), served as GET /page/NAME; start() points the shops' empty web addresses at them. */
    public final Map<String, String> pages = new HashMap<>();
    /** systemInfo texts by type: {title, content}. */
    private final Map<String, JsonObject> texts = new HashMap<>();
    private HttpServer http;

    public BackendServer() {
        PublicActions.register(this);
        DeviceActions.register(this);
        BindingActions.register(this);
        ReportActions.register(this);
        HealthActions.register(this);
        AccountActions.register(this);
        ContentActions.register(this);
        ShopActions.register(this);
        addShop("8888", "Default shop", 1);
        addShop("6666", "Preview shop", 1);
        addShop("1008", "Pro shop", 2);
        addShop("8850", "Med clinic", 3);
        setSystemText("user_know", "User notice", "<h3>User notice</h3><p>Read this before using the monitor.</p>");
        setSystemText("private", "Privacy policy", "<h3>Privacy policy</h3><p>How your data is kept.</p>");
        setSystemText("person", "Personal information", "<h3>Personal information</h3><p>What is collected.</p>");
        setSystemText("ent_value", "Enterprise values", "<h3>Enterprise values</h3><p>What we stand for.</p>");
    }

    public synchronized void on(String action, Action handler) {
        actions.put(action, handler);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        http.createContext(ReportActions.PAGES, ReportActions.pages(this));
        http.createContext("/page/", this::page);
        http.start();
        if (!pages.isEmpty()) for (Shop shop : shops.values()) shop.linkPages(baseUrl() + "page/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Shop addShop(String code, String shopName, int serviceType) {
        Shop shop = new Shop(shops.size() + 1, code, shopName, serviceType);
        shops.put(code, shop);
        return shop;
    }

    public synchronized Account addUser(String prefix, String userName, String password, String shopCode) {
        return accounts.add(prefix, userName, password, shopCode);
    }

    public synchronized void setSystemText(String type, String title, String content) {
        JsonObject text = new JsonObject();
        text.addProperty("type", type);
        text.addProperty("title", title);
        text.addProperty("content", content);
        texts.put(type, text);
    }

    synchronized JsonObject systemText(String type) {
        return texts.get(type);
    }

    /** The UserInfo answer for an account: its fields plus its shop's service phones. */
    public synchronized JsonObject userInfo(Account user) {
        JsonObject json = gson.toJsonTree(user).getAsJsonObject();
        Shop shop = shops.get(user.org_code);
        json.add("service_phone", gson.toJsonTree(shop != null ? shop.service_phone : new ArrayList<>()));
        return json;
    }

    /** How many requests named this action (answered or refused). */
    public synchronized int requestCount(String action) {
        return received.getOrDefault(action, List.of()).size();
    }

    /** A query parameter of the last request for this action, or null when none came. */
    public synchronized String lastParam(String action, String name) {
        List<Call> calls = received.get(action);
        return calls == null ? null : calls.get(calls.size() - 1).param(name);
    }

    /** The raw body text of the last request for this action, or null when none came. */
    public synchronized String lastBody(String action) {
        List<Call> calls = received.get(action);
        return calls == null ? null : calls.get(calls.size() - 1).bodyText;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            int status = 200;
            byte[] out;
            if (!"/index.php".equals(ex.getRequestURI().getPath())) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                out = "POST only".getBytes(StandardCharsets.UTF_8);
            } else {
                Call call = new Call(parseQuery(ex.getRequestURI().getRawQuery()),
                        ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
                out = gson.toJson(answer(call)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        }
    }

    /** GET /page/NAME: the demo page of that name, or 404. */
    private void page(HttpExchange ex) throws IOException {
        try (ex) {
            String page = pages.get(ex.getRequestURI().getPath().substring("/page/".length()));
            if (page == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private synchronized Map<String, Object> answer(Call call) {
        received.computeIfAbsent(call.action, k -> new ArrayList<>()).add(call);
        try {
            Action action = actions.get(call.action);
            if (action == null) throw new Call.Failure(1, "unknown action");
            if (!OPEN.contains(call.action)) {
                if (!tokens.known(call.token)) throw new Call.Failure(401, "invalid token");
                if (!signMatches(call)) throw new Call.Failure(1, "sign error");
                call.user = tokens.user(call.token);
                if (call.user == null && isUserAction(call.action)) {
                    throw new Call.Failure(402, "please log in again");
                }
            }
            return envelope(call, 0, "", action.handle(call));
        } catch (Call.Failure f) {
            return envelope(call, f.error, f.getMessage(), f.data);
        } catch (RuntimeException e) {
            return envelope(call, 1, "bad request: " + e.getMessage(), null);
        }
    }

    /** {error, message, data}; the factory-test tools under /api/service/ answer {code, msg, data}. */
    private static Map<String, Object> envelope(Call call, int error, String message, Object data) {
        boolean service = call.action.startsWith("/api/service/");
        Map<String, Object> env = new LinkedHashMap<>();
        env.put(service ? "code" : "error", error);
        env.put(service ? "msg" : "message", message);
        env.put("data", data);
        return env;
    }

    private static boolean isUserAction(String action) {
        for (String prefix : USER_PREFIXES) {
            if (action.startsWith(prefix)) return true;
        }
        return false;
    }

    /** sign = md5hex(token + ts + body), over the raw body or the content of a JSON string body; "" for multipart. */
    private static boolean signMatches(Call call) {
        String head = call.token + call.param("ts");
        String sign = call.param("sign");
        if (call.isMultipart()) return md5(head).equals(sign);
        if (md5(head + call.bodyText).equals(sign)) return true;
        String literal = call.stringLiteral();
        return literal != null && md5(head + literal).equals(sign);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters by name; '+' stays a plus (Retrofit writes spaces as %20). */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(decode(name), decode(value));
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A server with the demo account +86 13800000000 / 123456 in shop 8888 and the shops' demo pages, not started. */
    public static BackendServer demo() {
        BackendServer server = new BackendServer();
        Account demo = server.addUser("86", "13800000000", "123456", "8888");
        demo.nickname = "Demo";
        demo.true_name = "Demo User";
        demo.birthday = "1985-01-01";
        server.pages.put("mall", "<h3>Mall</h3><p>Sensor patches, chargers and carry cases for your monitor.</p>");
        server.pages.put("video", "<h3>About us</h3><p>We make the breast-temperature monitor and its app.</p>");
        server.pages.put("faq", "<h3>FAQ</h3><p>Wear both sensors for the whole night and sync in the morning.</p>");
        server.pages.put("tutorial", "<h3>Tutorial</h3><p>Turn on both sensors, place them as shown, then start monitoring.</p>");
        server.pages.put("manual", "<h3>Manual</h3><p>Charge the sensors until the light turns green.</p>");
        for (Shop shop : server.shops.values()) shop.refund_rule = "<h3>Return policy</h3><p>Unopened monitors can be returned within 7 days.</p>";
        return server;
    }

    /** Runs standalone: java backend.BackendServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        BackendServer server = demo();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend at " + server.baseUrl() + " (shops 8888 6666 1008 8850;"
                + " account +86 13800000000 password 123456)");
    }
}
