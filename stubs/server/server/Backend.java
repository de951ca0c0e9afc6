package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the print shop's backend (http://backend.example/api/...): a small in-memory server
 * on the JDK's HttpServer, seeded from stubs/server/seed.json. The app reaches it through the JVM
 * proxy setting (see {@link #useAsProxy()}). Users, tokens, carts, orders and the rest come into
 * being through requests; codes a real server would send by SMS or e-mail are kept in {@link #codes}.
 */
public class Backend {

    /** A refused request: message[0], code, and an optional result kept beside it. */
    public static class Fail extends RuntimeException {
        final int code;
        final Object result;

        Fail(String message, int code, Object result) {
            super(message);
            this.code = code;
            this.result = result;
        }
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** One uploaded file part. */
    public static class Upload {
        public String field, fileName, type;
        public byte[] bytes;
    }

    /** A parsed request: query and body fields (PHP bracket keys kept whole), file parts. */
    public class Req {
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();

        Req(String path) {
            this.path = path;
        }

        public boolean has(String key) {
            return fields.containsKey(key) && !fields.get(key).isEmpty();
        }

        public String s(String key) {
            String value = fields.get(key);
            return value == null ? "" : value.trim();
        }

        public double d(String key) {
            try {
                return Double.parseDouble(latin(s(key)).replaceAll("[^0-9.\\-]", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int i(String key) {
            return (int) d(key);
        }

        public String need(String key, String label) {
            if (!has(key)) throw fail(label + " is required");
            return s(key);
        }

        /** name[a][b]... keys as a -> (b/c -> value); "" for name[a] itself. */
        public Map<String, Map<String, String>> nested(String name) {
            Map<String, Map<String, String>> out = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                String key = e.getKey();
                if (!key.startsWith(name + "[")) continue;
                String[] parts = key.substring(name.length() + 1).split("\\]\\[?", -1);
                StringBuilder rest = new StringBuilder();
                for (int k = 1; k < parts.length; k++)
                    if (!parts[k].isEmpty()) rest.append(rest.length() > 0 ? "/" : "").append(parts[k]);
                out.computeIfAbsent(parts[0], x -> new LinkedHashMap<>()).put(rest.toString(), e.getValue());
            }
            return out;
        }

        public Json company() {
            if (has("company_id") && i("company_id") != company.i("id"))
                throw fail("Company not found");
            return company;
        }

        /** The signed-in user of the token; 403 when the token is missing or unknown. */
        public Json user() {
            company();
            Json user = sessions.get(s("token"));
            if (user == null) throw new Fail("Your session has expired, please sign in", 403, null);
            return user;
        }

        public Json userOrNull() {
            return sessions.get(s("token"));
        }

        public Upload file() {
            return files.isEmpty() ? null : files.get(0);
        }
    }

    public final Json seed;
    public final Json company;
    /** Codes sent by SMS or e-mail, keyed "<purpose>:<mobile|email|username>". */
    public final Map<String, String> codes = new LinkedHashMap<>();
    public final List<Json> users = new ArrayList<>();
    public final Map<String, Json> sessions = new HashMap<>();
    public final List<Json> orders = new ArrayList<>(), carts = new ArrayList<>(), addresses = new ArrayList<>(),
            sendCarts = new ArrayList<>(), payments = new ArrayList<>(), tickets = new ArrayList<>(),
            askPrices = new ArrayList<>(), notifications = new ArrayList<>(), transactions = new ArrayList<>(),
            receipts = new ArrayList<>(), feedback = new ArrayList<>();
    /** Stored files by path (uploads), served back on GET. */
    public final Map<String, Upload> stored = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    private int nextId = 1000;
    private HttpServer server;

    public Backend() {
        this(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")));
    }

    public Backend(Path seedFile) {
        try {
            seed = (Json) Json.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + seedFile.toAbsolutePath(), e);
        }
        company = seed.obj("company");
        for (Map.Entry<String, Object> e : seed.entrySet())
            if (!e.getKey().equals("company")) fillCompanyId(e.getValue(), company.i("id"));
        Json state = find(seed.list("states"), "id", company.i("ostan"));
        Json city = find(seed.list("cities"), "id", company.i("city"));
        company.put("state_name", state == null ? "" : state.str("name"));
        company.put("city_name", city == null ? "" : city.str("name"));
        Account.register(this);
        Catalog.register(this);
        Shop.register(this);
        Desk.register(this);
    }

    /** Starts a backend on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public static Backend startAsProxy() {
        Backend backend = new Backend();
        backend.start();
        backend.useAsProxy();
        return backend;
    }

    public synchronized Backend start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://backend.example/... (any http URL) now goes to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = readAll(ex.getRequestBody());
            Route route = routes.get(path.replaceAll("/+$", ""));
            if (route == null) {
                Upload file;
                synchronized (this) {
                    file = stored.get(path);
                }
                if (file == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply(ex, 200, file.type, file.bytes);
                return;
            }
            Req req = new Req(path);
            parseForm(req, ex.getRequestURI().getRawQuery());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/"))
                parseMultipart(req, body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else
                parseForm(req, new String(body, StandardCharsets.UTF_8));
            out = answer(route, req).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            out = envelope(false, null, String.valueOf(e), 500).toString().getBytes(StandardCharsets.UTF_8);
        }
        reply(ex, 200, type, out);
    }

    private synchronized Json answer(Route route, Req req) throws Exception {
        try {
            Object result = route.handle(req);
            return envelope(true, result == null ? Boolean.TRUE : result, null, 200);
        } catch (Fail f) {
            Json env = envelope(false, f.result, f.getMessage(), f.code);
            return env;
        }
    }

    private static Json envelope(boolean success, Object result, String message, int code) {
        Json env = Json.of("success", success);
        if (result != null) env.put("result", result);
        List<String> messages = new ArrayList<>();
        if (message != null) messages.add(message);
        return env.set("message", messages).set("code", code);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    private static void parseForm(Req req, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            req.fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                Upload upload = new Upload();
                upload.field = name;
                upload.fileName = new String(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                upload.type = headers.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")
                        ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
                upload.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                req.files.add(upload);
            } else {
                req.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- state helpers ----

    synchronized int newId() {
        return ++nextId;
    }

    /** Persian and Arabic-Indic digits as 0-9. */
    static String latin(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray())
            out.append(c >= '\u06f0' && c <= '\u06f9' ? (char) ('0' + c - '\u06f0') : c >= '\u0660' && c <= '\u0669' ? (char) ('0' + c - '\u0660') : c);
        return out.toString();
    }

    static Fail fail(String message) {
        return new Fail(message, 400, null);
    }

    /** Keeps an upload under /uploads/<id>/<name> and returns that path. */
    String store(Upload upload) {
        String path = "/uploads/" + newId() + "/" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        stored.put(path, upload);
        return path;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String today() {
        return new persiancalendar.PersianCalendar().formatPersianDate();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Json find(List<Json> list, String key, Object value) {
        for (Json item : list)
            if (item.str(key).equals(String.valueOf(value))) return item;
        return null;
    }

    static List<Json> where(List<Json> list, String key, Object value) {
        List<Json> out = new ArrayList<>();
        for (Json item : list)
            if (item.str(key).equals(String.valueOf(value))) out.add(item);
        return out;
    }

    static Json need(List<Json> list, Object id, String what) {
        return need(list, "id", id, what);
    }

    static Json need(List<Json> list, String key, Object id, String what) {
        Json item = find(list, key, id);
        if (item == null) throw fail(what + " not found");
        return item;
    }

    /** A copy without the keys starting with "_" (server-side only). */
    static Json pub(Json json) {
        Json out = new Json();
        for (Map.Entry<String, Object> e : json.entrySet())
            if (!e.getKey().startsWith("_")) out.put(e.getKey(), e.getValue());
        return out;
    }

    static List<Json> pub(List<Json> list) {
        List<Json> out = new ArrayList<>();
        for (Json item : list) out.add(pub(item));
        return out;
    }

    private static void fillCompanyId(Object node, int companyId) {
        if (node instanceof Json) {
            Json json = (Json) node;
            for (Object child : json.values()) fillCompanyId(child, companyId);
            if (json.containsKey("id") && !json.containsKey("company_id")) json.put("company_id", companyId);
        } else if (node instanceof List) {
            for (Object child : (List<?>) node) fillCompanyId(child, companyId);
        }
    }

    // ---- what a real server would send, and what the shop's staff would do ----

    /** The last code sent by SMS to this mobile or by e-mail to this address, or null. */
    public synchronized String code(String mobileOrEmail) {
        String code = codes.get("sms:" + mobileOrEmail);
        return code != null ? code : codes.get("email:" + mobileOrEmail);
    }

    /** The user follows the link of the confirmation e-mail holding this code. */
    public synchronized boolean openEmailLink(String code) {
        for (Json user : users)
            if (!code.isEmpty() && code.equals(user.str("_email_code"))) {
                user.set("email", user.str("_pending_email")).set("_email_confirmed", true).remove("_email_code");
                return true;
            }
        return false;
    }

    /** Staff set an order's status (e.g. 5 ready to send); the user is notified. */
    public synchronized void setOrderStatus(int orderId, int status) {
        Json order = need(orders, orderId, "Order");
        Shop.setStatus(this, order, status);
        Desk.notify(this, find(users, "user_id", order.i("user_id")), status == 5 ? 11 : 6, orderId, Json.of("factor_title", order.str("title"),
                "factor_id", orderId, "master_factor_id", orderId, "factor_new_status_text", Shop.statusName(status)));
    }

    /** Staff answer a ticket; the user is notified. */
    public synchronized void answerTicket(int ticketId, String text) {
        Json ticket = need(tickets, ticketId, "Ticket");
        Json user = find(users, "user_id", ticket.i("user_id"));
        Desk.children(ticket).add(Desk.ticket(this, user, ticket.str("title"), text, null, 1).set("parent_id", ticketId)
                .set("user_assigned_id_name", "Support"));
        ticket.set("status", 4).set("user_seen", false);
        Desk.notify(this, user, 12, ticketId, Json.of("ticket_id", ticketId));
    }

    /** Staff make an offer on an ask-price; the user is notified. */
    public synchronized void offerAskPrice(int askPriceId, String text, int price, int count, int depositPrice) {
        Json ask = need(askPrices, askPriceId, "Ask price");
        Json user = find(users, "user_id", ask.i("user_id"));
        for (Json reply : Desk.children(ask)) reply.put("last_suggest", false);
        Desk.children(ask).add(Desk.askPrice(this, user, ask.str("title"), text, null, 1).set("parent_id", askPriceId)
                .set("price", price).set("count", count).set("deposit_price", depositPrice).set("last_suggest", true)
                .set("username", company.str("setting_name")));
        ask.set("status", 5).set("user_seen", 0);
        Desk.notify(this, user, 13, askPriceId, Json.of("product_special_id", askPriceId, "product_special_title", ask.str("title")));
    }

    /** The manager credits a user's wallet (an "admin" transaction). */
    public synchronized void grantCredit(String username, int amount) {
        Desk.transaction(this, need(users, "username", username, "User"), amount, "admin", "Credit by the manager", 0);
    }

    /** Staff accept (status 1, the amount is credited) or reject (3) a receipt or cheque; the user is notified. */
    public synchronized void reviewReceipt(int receiptId, boolean accepted) {
        Json receipt = need(receipts, receiptId, "Receipt");
        Json user = find(users, "user_id", receipt.i("_user"));
        receipt.put("status", accepted ? 1 : 3);
        if (accepted) Desk.transaction(this, user, receipt.i("amount"), "receipt", "Receipt " + receipt.str("receipt_number"), receiptId);
        Desk.notify(this, user, receipt.i("type") == 1 ? 8 : 9, receiptId, Json.of("receipt_number", receipt.str("receipt_number"),
                "status_text", accepted ? "Accepted" : "Rejected"));
    }

    /** The user with this username, with server-side keys (those starting with "_"). */
    public synchronized Json user(String username) {
        return find(users, "username", username);
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend().start();
        System.out.println("backend stand-in on 127.0.0.1:" + backend.port());
        Thread.currentThread().join();
    }
}
