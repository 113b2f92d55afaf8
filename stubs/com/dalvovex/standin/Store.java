// Stands in for the app's own backend, which can't be had: the in-memory store of the server stand-in
// (accounts, tokens, verification codes and every per-user table), plus the fixed content of a fresh
// server read from seed.json.
package com.dalvovex.standin;

import com.dalvovex.standin.BackendStandIn.Fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();

    static String base;
    static Rec seed;

    static final List<Rec> USERS = new ArrayList<>();
    static final Map<String, Rec> TOKENS = new HashMap<>();
    /** "purpose|phone" -> {code, time}. */
    static final Map<String, Rec> CODES = new HashMap<>();
    static final Map<String, String> LAST_CODE = new HashMap<>();

    static final List<Rec> CUSTOMERS = new ArrayList<>();
    static final List<Rec> GROUPS = new ArrayList<>();
    static final List<Rec> BLACKLIST = new ArrayList<>();
    static final List<Rec> TEMPLATES = new ArrayList<>();
    static final List<Rec> DRAFTS = new ArrayList<>();
    static final List<Rec> TASKS = new ArrayList<>();
    static final List<Rec> MESSAGES = new ArrayList<>();
    static final List<Rec> REPLIES = new ArrayList<>();
    static final List<Rec> NOTICES = new ArrayList<>();
    static final List<Rec> FEEDBACK = new ArrayList<>();
    static final List<Rec> QUESTIONS = new ArrayList<>();
    static final List<Rec> ORDERS = new ArrayList<>();
    /** Balance movements: kind "gift" or "deduct". */
    static final List<Rec> MONEY = new ArrayList<>();
    static final Map<String, Object[]> FILES = new HashMap<>();
    static final Map<String, Long> BAIDU_TOKENS = new HashMap<>();

    private static int seq = 1000;

    private Store() {
    }

    static void init(String baseUrl) {
        synchronized (LOCK) {
            base = baseUrl;
            if (seed == null) {
                seed = loadSeed();
            }
        }
    }

    /** seed.json from the class path, else from the path in -Dstandin.seed or the source tree. */
    private static Rec loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                return read(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Path path = Paths.get(System.getProperty("standin.seed", "stubs/com/dalvovex/standin/seed.json"));
        try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return read(in);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: seed.json not found on the class path nor at " + path, e);
        }
    }

    private static Rec read(Reader in) {
        return BackendStandIn.GSON.fromJson(in, Rec.class);
    }

    static int id() {
        return ++seq;
    }

    // ---------------------------------------------------------------- seed access

    static List<Rec> seedList(String key) {
        return recs(seed.get(key));
    }

    static Rec seedRec(String key) {
        return Rec.from(seed.get(key));
    }

    static List<Rec> recs(Object list) {
        List<Rec> out = new ArrayList<>();
        if (list instanceof Collection) {
            for (Object o : (Collection<?>) list) {
                out.add(Rec.from(o));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- accounts

    static Rec userByMobile(String mobile) {
        return first(USERS, u -> u.s("mobile").equals(mobile));
    }

    static Rec userById(int id) {
        return first(USERS, u -> u.i("id") == id);
    }

    static Rec userByToken(String token) {
        if (token == null) {
            return null;
        }
        Rec t = TOKENS.get(token.trim());
        if (t == null) {
            return null;
        }
        if (t.l("expires") < System.currentTimeMillis()) {
            TOKENS.remove(token.trim());
            return null;
        }
        return userById(t.i("userId"));
    }

    // ---------------------------------------------------------------- tables

    static List<Rec> mine(List<Rec> table, Rec user) {
        return where(table, r -> r.i("userId") == user.i("id"));
    }

    static Rec mineById(List<Rec> table, Rec user, String idKey, int id, String what) {
        Rec r = first(table, x -> x.i("userId") == user.i("id") && x.i(idKey) == id);
        if (r == null) {
            throw new Fail(what + "不存在");
        }
        return r;
    }

    static List<Rec> where(List<Rec> table, Predicate<Rec> p) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : table) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    static Rec first(List<Rec> table, Predicate<Rec> p) {
        for (Rec r : table) {
            if (p.test(r)) {
                return r;
            }
        }
        return null;
    }

    /** Newest first, by id (ids grow with time). */
    static List<Rec> newestFirst(List<Rec> rows) {
        List<Rec> out = new ArrayList<>(rows);
        out.sort((a, b) -> Integer.compare(b.i("id"), a.i("id")));
        return out;
    }

    // ---------------------------------------------------------------- text, numbers, time

    static String text(Object v) {
        if (v instanceof Double || v instanceof Float) {
            BigDecimal d = new BigDecimal(v.toString());
            return d.stripTrailingZeros().scale() <= 0 ? d.toBigInteger().toString() : d.toPlainString();
        }
        return String.valueOf(v);
    }

    static List<String> texts(Collection<?> values) {
        List<String> out = new ArrayList<>();
        for (Object v : values) {
            out.add(text(v));
        }
        return out;
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "").replaceFirst("^86(1\\d{10})$", "$1");
    }

    static boolean validPhone(String phone) {
        return phone.matches("^1[3-9]\\d{9}$");
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String fmt(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** True when time ("yyyy-MM-dd HH:mm:ss") lies in [begin, end]; an empty bound is open; a bare date covers its whole day. */
    static boolean inRange(String time, String begin, String end) {
        if (!begin.isEmpty()) {
            String b = begin.length() == 10 ? begin + " 00:00:00" : begin;
            if (time.compareTo(b) < 0) {
                return false;
            }
        }
        if (!end.isEmpty()) {
            String e = end.length() == 10 ? end + " 23:59:59" : end;
            return time.compareTo(e) <= 0;
        }
        return true;
    }

    static String sha256(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** The carrier a mobile number belongs to, from the number segments in seed.json. */
    static String carrier(String mobile) {
        Rec carriers = seedRec("carriers");
        for (Map.Entry<String, Object> e : carriers.entrySet()) {
            for (Object prefix : (Collection<?>) e.getValue()) {
                if (mobile.startsWith(String.valueOf(prefix))) {
                    return e.getKey();
                }
            }
        }
        return "";
    }
}
