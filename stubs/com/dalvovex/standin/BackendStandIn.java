// Stands in for the app's own backend, which can't be had: a small working server on 127.0.0.1 that
// answers every endpoint ApiManagerService declares (under /api/v1/, plus /webapi/v1/userInfo/getInfo)
// and the two Baidu OCR paths, with real behaviour over an in-memory store (Store). Answers are built
// on the app's own model classes and written with Gson, in the envelope {"code","msg","data"}.
package com.dalvovex.standin;

import com.dalvovex.networkapi.api.model.CommonModel;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server. {@link #start()} starts it once on a free loopback port and points the app's base URLs
 * (system properties {@code api.base.url} and {@code baidu.base.url}) at it. The static hooks play
 * the carrier's and the operator's side: {@link #lastSmsCode}, {@link #receiveReply},
 * {@link #reviewTemplates}, {@link #publishVersion}.
 */
public final class BackendStandIn {

    private static HttpServer server;
    private static String baseUrl;

    private BackendStandIn() {
    }

    /** Starts the server once (later calls return the same URL); returns "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            Store.init(baseUrl);
            s.createContext("/", BackendStandIn::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start, "backend-stand-in-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
        System.setProperty("api.base.url", baseUrl);
        System.setProperty("baidu.base.url", baseUrl);
        return baseUrl;
    }

    /** Manual runs: starts the server and waits. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("[backend stand-in] listening on " + start());
        Thread.sleep(Long.MAX_VALUE);
    }

    /** The last verification code "sent" to this phone, or null. */
    public static String lastSmsCode(String phone) {
        start();
        synchronized (Store.LOCK) {
            return Store.LAST_CODE.get(Store.digits(phone));
        }
    }

    /**
     * A carrier delivers an SMS from fromPhone: it is recorded as a reply to the latest message sent
     * to that number. Returns false when no message was ever sent to it.
     */
    public static boolean receiveReply(String fromPhone, String text) {
        start();
        synchronized (Store.LOCK) {
            return Messaging.receiveReply(Store.digits(fromPhone), text);
        }
    }

    /** The operator reviews every pending template and every task awaiting content review. */
    public static int reviewTemplates(boolean pass) {
        start();
        synchronized (Store.LOCK) {
            return Messaging.review(pass);
        }
    }

    /**
     * The operators publish a build: the version check then reports it (with this code, name and
     * release notes) and its download URL, served by the stand-in under /files/. Returns that URL.
     */
    public static String publishVersion(int versionCode, String versionName, String notes) {
        start();
        synchronized (Store.LOCK) {
            return Services.publishVersion(versionCode, versionName, notes);
        }
    }

    // ---------------------------------------------------------------- routing

    interface H {
        Object run(Req r) throws Exception;
    }

    private interface Job {
        Object run() throws Exception;
    }

    /** A server-side refusal: becomes {"code": code, "msg": msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        Fail(String msg) {
            this(500, msg);
        }
    }

    /** Data with a message of its own. */
    static final class Ok {
        final Object data;
        final String msg;

        Ok(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    static final Map<String, H> ROUTES = new HashMap<>();

    /** Registers a path relative to /api/v1/; a path ending in "/" takes the rest as {@link Req#tail}. */
    static void on(String path, H h) {
        ROUTES.put(path, h);
    }

    static final Gson GSON = appGson();

    static {
        Accounts.routes();
        Messaging.routes();
        Services.routes();
    }

    private static Gson appGson() {
        try {
            Class<?> c = Class.forName("com.dalvovex.networkapi.api.apiutils.GsonUtils");
            Object companion = c.getField("Companion").get(null);
            return (Gson) companion.getClass().getMethod("getGson").invoke(companion);
        } catch (ReflectiveOperationException | LinkageError e) {
            return new Gson();
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^[a-zA-Z]+://[^/]*", "");
            String path = URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("\\s+", "").replaceAll("/{2,}", "/");
            Req r = new Req(ex, path);
            if (path.endsWith("/oauth/2.0/token")) {
                send(ex, 200, "application/json;charset=utf-8", json(sync(() -> Services.baiduToken(r))));
            } else if (path.endsWith("/rest/2.0/ocr/v1/numbers")) {
                send(ex, 200, "application/json;charset=utf-8", json(Services.baiduNumbers(r)));
            } else if (path.startsWith("/h5/")) {
                send(ex, 200, "text/html;charset=utf-8", ((String) sync(() -> Services.html(path.substring(4)))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") || path.startsWith("/img/")) {
                Object[] file = (Object[]) sync(() -> Services.file(path));
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, (String) file[0], (byte[]) file[1]);
                }
            } else if (!signed(ex)) {
                Map<String, Object> refused = new LinkedHashMap<>();
                refused.put("code", 403);
                refused.put("msg", "签名校验失败");
                refused.put("errorCode", "403");
                send(ex, 200, "application/json;charset=utf-8", json(refused));
            } else {
                send(ex, 200, "application/json;charset=utf-8", json(envelope(path, r)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * The app signs each request: HmacSHA256 over nonceStr + timeStamp, keyed with its requestId
     * (the install's uuid, "android" before it has one), as lower-case hex.
     */
    private static boolean signed(HttpExchange ex) {
        String nonce = ex.getRequestHeaders().getFirst("nonceStr");
        String time = ex.getRequestHeaders().getFirst("timeStamp");
        String signature = ex.getRequestHeaders().getFirst("signature");
        String key = ex.getRequestHeaders().getFirst("requestId");
        if (nonce == null || time == null || signature == null) {
            return false;
        }
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec((key == null || key.isEmpty() ? "android" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((nonce + time).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(signature);
        } catch (java.security.GeneralSecurityException e) {
            return false;
        }
    }

    private static Map<String, Object> envelope(String path, Req r) {
        int at = path.indexOf("/api/v1/");
        int len = 8;
        if (at < 0) {
            at = path.indexOf("/webapi/v1/");
            len = 11;
        }
        String rel = at < 0 ? path.replaceFirst("^/", "") : path.substring(at + len);
        H h = ROUTES.get(rel);
        if (h == null) {
            int slash = rel.lastIndexOf('/');
            while (h == null && slash > 0) {
                h = ROUTES.get(rel.substring(0, slash + 1));
                if (h != null) {
                    r.tail = rel.substring(slash + 1);
                } else {
                    slash = rel.lastIndexOf('/', slash - 1);
                }
            }
        }
        if (h == null && rel.endsWith("upload")) {
            h = ROUTES.get("file/upload");
        }
        if (h == null && rel.startsWith("userConfig/set")) {
            h = ROUTES.get("userConfig/setAppUserSetInfo");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            if (h == null) {
                throw new Fail(404, "接口不存在: " + rel);
            }
            H handler = h;
            Object data = sync(() -> handler.run(r));
            String msg = "操作成功";
            if (data instanceof Ok) {
                msg = ((Ok) data).msg;
                data = ((Ok) data).data;
            }
            out.put("code", 200);
            out.put("msg", msg);
            out.put("errorCode", "0");
            out.put("data", data);
        } catch (Fail f) {
            out.put("code", f.code);
            out.put("msg", f.getMessage());
            out.put("errorCode", String.valueOf(f.code));
        }
        return out;
    }

    private static Object sync(Job job) {
        synchronized (Store.LOCK) {
            try {
                return job.run();
            } catch (Fail | IllegalStateException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- model conversion

    /** Fills the app's model class from a map (or a model), so the JSON is exactly what the app parses. */
    static <T> T as(Class<T> cls, Object src) {
        return src == null ? null : GSON.fromJson(GSON.toJsonTree(src), cls);
    }

    static ArrayList<Object> asList(Class<?> cls, List<?> src) {
        ArrayList<Object> out = new ArrayList<>();
        for (Object o : src) {
            out.add(as(cls, o));
        }
        return out;
    }

    /** A CommonModel: its non-null text fields the answer leaves out are sent as "". */
    static CommonModel common(Rec src) {
        for (String k : new String[]{"message", "access_token", "code", "url", "imgUrl", "title", "msg", "redirectUrl", "filePath", "linkContent"}) {
            src.putIfAbsent(k, "");
        }
        return as(CommonModel.class, src);
    }

    static ArrayList<Object> commonList(List<Rec> src) {
        ArrayList<Object> out = new ArrayList<>();
        for (Rec r : src) {
            out.add(common(r));
        }
        return out;
    }

    /** For models not (yet) in the tree: the named class when present, else the map as it is. */
    static Object asNamed(String cls, Object src) {
        try {
            return as(Class.forName(cls), src);
        } catch (ClassNotFoundException e) {
            return src;
        }
    }

    /** One page of rows: count, offset, pageSize, pageCount, pageNo, data. */
    static Rec page(List<?> rows, Req r) {
        int no = r.pageNo();
        int size = r.pageSize();
        int from = Math.min(rows.size(), (no - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return new Rec().with("count", rows.size()).with("offset", from).with("pageSize", size)
                .with("pageCount", (rows.size() + size - 1) / size).with("pageNo", no)
                .with("data", new ArrayList<>(rows.subList(from, to)));
    }

    // ---------------------------------------------------------------- requests

    /** One request: query, form, JSON or multipart fields merged into one map with lower-case keys. */
    static final class Req {
        final String path;
        final Map<String, Object> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String token;
        String tail = "";

        Req(HttpExchange ex, String path) throws IOException {
            this.path = path;
            this.token = ex.getRequestHeaders().getFirst("x-access-token");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{") || text.startsWith("[")) {
                    Object parsed = GSON.fromJson(text, Object.class);
                    if (parsed instanceof Map) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
                            p.put(String.valueOf(e.getKey()).toLowerCase(Locale.ROOT), e.getValue());
                        }
                    } else {
                        p.put("_list", parsed);
                    }
                } else {
                    form(text);
                }
            }
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = dec(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
                String v = eq < 0 ? "" : dec(pair.substring(eq + 1));
                add(k, v);
            }
        }

        @SuppressWarnings("unchecked")
        private void add(String k, Object v) {
            Object old = p.get(k);
            if (old == null) {
                p.put(k, v);
            } else if (old instanceof List) {
                ((List<Object>) old).add(v);
            } else {
                p.put(k, new ArrayList<>(Arrays.asList(old, v)));
            }
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1").toLowerCase(Locale.ROOT);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), bytes);
                } else {
                    add(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        Object get(String... keys) {
            for (String k : keys) {
                Object v = p.get(k.toLowerCase(Locale.ROOT));
                if (v != null) {
                    return v;
                }
            }
            return null;
        }

        /** The first present key as text (numbers without ".0", a one-element list as its element). */
        String str(String... keys) {
            Object v = get(keys);
            if (v instanceof List) {
                List<?> l = (List<?>) v;
                v = l.size() == 1 ? l.get(0) : String.join(",", Store.texts(l));
            }
            return v == null ? null : Store.text(v);
        }

        String s(String... keys) {
            String v = str(keys);
            return v == null ? "" : v.trim();
        }

        long l(long def, String... keys) {
            String v = s(keys);
            try {
                return v.isEmpty() ? def : new BigDecimal(v).longValue();
            } catch (NumberFormatException e) {
                return "true".equalsIgnoreCase(v) ? 1 : "false".equalsIgnoreCase(v) ? 0 : def;
            }
        }

        int i(int def, String... keys) {
            return (int) l(def, keys);
        }

        double d(double def, String... keys) {
            String v = s(keys);
            try {
                return v.isEmpty() ? def : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A list field: a JSON array, a JSON array written as a string, repeated form fields or "a,b,c". */
        List<Object> list(String... keys) {
            Object v = get(keys);
            if (v == null) {
                v = p.get("_list");
            }
            if (v instanceof String) {
                String t = ((String) v).trim();
                if (t.startsWith("[")) {
                    v = GSON.fromJson(t, List.class);
                } else {
                    List<Object> out = new ArrayList<>();
                    for (String x : t.split("[,，;\\s]+")) {
                        if (!x.isEmpty()) {
                            out.add(x);
                        }
                    }
                    return out;
                }
            }
            if (v instanceof List) {
                return new ArrayList<>((List<?>) v);
            }
            return v == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v));
        }

        int pageNo() {
            return Math.max(1, i(1, "pageNo", "page", "pageNum", "current"));
        }

        int pageSize() {
            int size = i(10, "pageSize", "size", "limit", "rows");
            return size <= 0 ? 10 : Math.min(size, 500);
        }

        /** The logged-in account, or code 401 when the token is missing or unknown. */
        Rec user() {
            Rec u = Store.userByToken(token);
            if (u == null) {
                throw new Fail(401, "登录已失效，请重新登录");
            }
            return u;
        }

        int tailId() {
            try {
                return Integer.parseInt(tail.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误: " + tail);
            }
        }
    }
}
