// REPLACEMENT of the app's server for the tests and the start run, NOT the real server. It does the
// work from the requests (users, SMS codes, orders, wallet, files, chat messages, all in memory) as
// the app's calling code uses it: the HTTP API /super/<method>, /images/ and
// /speech/ files, the pages, a stand-in of WeChat's OAuth endpoint, and (Chat.java) the chat socket.
// Static data (schools, ads, order types, notices, help, introduction) comes from data.json.
// Payments answer unpaid (app_pay_validate fails) unless a test has called answerPaid(true).
// An SMS code is not in getCode's answer; register and forget_password check it (identifying_code).
// Binds 127.0.0.1 only. JDK only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public final class Server {
    static final String HOST = "127.0.0.1";
    static final int CHAT_PORT = 50001;
    private static final String KEY = "stubserver.state";

    private Server() {}

    /** A failed call: answered {"success":false,"message":...}. */
    static final class Fail extends RuntimeException {
        Fail(String m) { super(m); }
    }

    // ------------------------------------------------------------------ state
    // Everything lives in one map of JDK types kept in the system properties, so that a copy of this
    // class loaded by another class loader (Robolectric makes one per sandbox) sees the same state as
    // the copy whose threads serve the sockets.
    @SuppressWarnings("unchecked")
    static Map<String, Object> st() {
        Properties p = System.getProperties();
        synchronized (p) {
            Object o = p.get(KEY);
            if (o == null) {
                Map<String, Object> m = new ConcurrentHashMap<>();
                for (String k : new String[]{"users", "orders", "msgs", "codes", "files", "conns", "pending"})
                    m.put(k, new ConcurrentHashMap<>());
                for (String k : new String[]{"uid", "oid", "mid"}) m.put(k, new AtomicInteger());
                Map<String, Object> data = (Map<String, Object>) Util.parse(readData());
                m.put("data", data);
                Map<String, byte[]> files = (Map<String, byte[]>) m.get("files");
                for (Map<String, Object> ad : list(data, "ads"))
                    files.put((String) ad.get("adv_img"), Util.png(320, 160, Integer.parseInt(((String) ad.get("color")).substring(1), 16)));
                p.put(KEY, m);
                o = m;
            }
            return (Map<String, Object>) o;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T g(String k) { return (T) st().get(k); }

    static Map<Integer, Map<String, Object>> users() { return g("users"); }

    static Map<Integer, Map<String, Object>> orders() { return g("orders"); }

    static int next(String k) { return ((AtomicInteger) g(k)).incrementAndGet(); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> data, String k) { return (List<Map<String, Object>>) data.get(k); }

    static Map<String, Object> data() { return g("data"); }

    private static String readData() {
        try {
            try (InputStream in = Server.class.getResourceAsStream("data.json")) {
                if (in != null) return new String(in.readAllBytes(), Util.UTF8);
            }
            List<File> tries = new ArrayList<>();
            tries.add(new File("stubs/server/stubserver/data.json"));
            try { // target/test-classes -> project root
                File loc = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                tries.add(new File(loc, "../../stubs/server/stubserver/data.json"));
            } catch (Exception ignored) { }
            for (File f : tries) if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), Util.UTF8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("stubserver: data.json not found (run from the project root)");
    }

    static String server() { return System.getProperty("xycr.server", HOST + ":18080"); }

    static String base() { return "http://" + server(); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis())); }

    static String url(Object name, String dir) {
        String s = name == null ? "" : name.toString();
        return s.isEmpty() || s.startsWith("http") ? s : base() + "/" + dir + "/" + s;
    }

    // ------------------------------------------------------------------ public API
    /** Starts the HTTP server on 127.0.0.1:<port of xycr.server> and the chat socket on 127.0.0.1:50001, once. */
    public static synchronized void start() {
        Map<String, Object> s = st();
        synchronized (s) {
            if (s.containsKey("running")) return;
            s.put("running", Boolean.TRUE);
        }
        String sv = server();
        int port = sv.contains(":") ? Integer.parseInt(sv.substring(sv.indexOf(':') + 1)) : 80;
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress(HOST, port), 50);
            h.createContext("/", Server::handle);
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver-http");
                t.setDaemon(true);
                return t;
            }));
            h.start();
            System.out.println("stubserver: HTTP on " + HOST + ":" + port);
        } catch (BindException e) {
            System.out.println("stubserver: " + HOST + ":" + port + " already bound, using the server there");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            Chat.start(CHAT_PORT);
            System.out.println("stubserver: chat socket on " + HOST + ":" + CHAT_PORT);
        } catch (BindException e) {
            System.out.println("stubserver: " + HOST + ":" + CHAT_PORT + " already bound, using the socket there");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Manual run: starts and blocks. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Test only: approves a user as a super (super_verify 3, super_status 1). */
    public static void approve(int userId) {
        synchronized (st()) {
            Map<String, Object> u = users().get(userId);
            if (u == null) throw new IllegalArgumentException("no user " + userId);
            u.put("super_verify", 3);
            u.put("super_status", 1);
        }
    }

    /** Test only: whether WeChat's payments answer paid, so that app_pay_validate passes (default unpaid). */
    public static void answerPaid(boolean paid) {
        st().put("paid", paid);
    }

    /** Test only: the chat socket closes the user's connection (after what is queued for it). */
    public static void dropChat(int userId) {
        BlockingQueue<String> q = Chat.conns().get(userId);
        if (q != null) q.add("");
    }

    /** Test only: the last code "texted" to a number (plain digits), or null. */
    public static String lastCode(String tel) {
        return Server.<Map<String, String>>g("codes").get(tel);
    }

    /** Test only: forgets users, orders, chat messages, codes and the paid answer (keeps schools, ads, files). */
    public static void reset() {
        synchronized (st()) {
            for (String k : new String[]{"users", "orders", "msgs", "codes", "pending"}) ((Map<?, ?>) g(k)).clear();
            st().remove("paid");
        }
    }

    /** Test only: a field of the stored order (keys as in the order object: order_status, super_id, ...), or null. */
    public static String orderField(int orderId, String key) {
        synchronized (st()) {
            Map<String, Object> o = orders().get(orderId);
            return o == null || o.get(key) == null ? null : String.valueOf(o.get(key));
        }
    }

    /** Test only: a field of the stored user (keys as in the user object, super_tel plain), or null. */
    public static String userField(int userId, String key) {
        synchronized (st()) {
            Map<String, Object> u = users().get(userId);
            return u == null || u.get(key) == null ? null : String.valueOf(u.get(key));
        }
    }

    // ------------------------------------------------------------------ HTTP
    private static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            Map<String, Object[]> f = new HashMap<>();
            Util.params(x.getRequestURI().getRawQuery(), x.getRequestHeaders().getFirst("Content-Type"), body, p, f);
            if (path.startsWith("/super/")) {
                Map<String, Object> r = new LinkedHashMap<>();
                try {
                    Object o;
                    synchronized (st()) { o = api(path.substring(7), p, f); }
                    r.put("success", true);
                    r.put("message", "成功");
                    r.put("object", o);
                } catch (Fail e) {
                    r.put("success", false);
                    r.put("message", e.getMessage());
                    r.put("object", null);
                }
                send(x, 200, "application/json; charset=utf-8", Util.json(r).getBytes(Util.UTF8));
            } else if (path.endsWith("/sns/oauth2/access_token")) {
                Map<String, Object> r = new LinkedHashMap<>();
                String code = p.get("code");
                // Any non-empty code gets a token in this stub; WeChat's real endpoint also checks
                // the appid and secret and refuses codes that are expired or already used.
                if (code == null || code.isEmpty()) {
                    r.put("errcode", 40029);
                    r.put("errmsg", "invalid code");
                } else {
                    r.put("access_token", Util.md5("token" + code + System.nanoTime()));
                    r.put("expires_in", 7200);
                    r.put("refresh_token", Util.md5("refresh" + code));
                    // The openid here changes with every code, unlike WeChat, where the openid of
                    // a user stays the same for one app across sign-ins.
                    r.put("openid", "o" + Util.md5("openid" + code).substring(0, 27));
                    r.put("scope", "snsapi_userinfo");
                }
                send(x, 200, "application/json; charset=utf-8", Util.json(r).getBytes(Util.UTF8));
            } else if (path.startsWith("/images/") || path.startsWith("/speech/")) {
                String name = path.substring(8);
                byte[] b = Server.<Map<String, byte[]>>g("files").get(name);
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
                if (b == null) send(x, 404, "text/plain", "not found".getBytes(Util.UTF8));
                else send(x, 200, type, b);
            } else if (path.matches("/(agreement|introduce|notice|help)\\.html")) {
                send(x, 200, "text/html; charset=utf-8", page(path.substring(1, path.indexOf('.'))).getBytes(Util.UTF8));
            } else {
                send(x, 404, "text/plain", "not found".getBytes(Util.UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(Util.UTF8));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    @SuppressWarnings("unchecked")
    private static String page(String name) {
        Map<String, Object> d = data();
        StringBuilder b = new StringBuilder();
        String title;
        switch (name) {
            case "agreement":
                title = "用户协议";
                b.append("<p>").append(esc(d.get("agreement"))).append("</p>");
                break;
            case "introduce":
                Map<String, Object> in = (Map<String, Object>) d.get("introduce");
                title = String.valueOf(in.get("introduce_title"));
                b.append("<p>").append(esc(in.get("introduce_desc"))).append("</p>");
                break;
            case "notice":
                title = "系统通知";
                for (Map<String, Object> n : list(d, "notices"))
                    b.append("<h3>").append(esc(n.get("notice_title"))).append("</h3><p>").append(esc(n.get("notice_desc")))
                            .append("</p><small>").append(esc(n.get("notice_time"))).append("</small>");
                break;
            default:
                title = "帮助";
                for (Map<String, Object> h : list(d, "help")) b.append("<p>").append(esc(h.get("help_desc"))).append("</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + b + "</body></html>";
    }

    // ------------------------------------------------------------------ the API
    static int decInt(String v) { return Util.toInt(Util.dec(v)); }

    static Map<String, Object> user(String encId) {
        Map<String, Object> u = users().get(decInt(encId));
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    static Map<String, Object> byTel(String tel) {
        for (Map<String, Object> u : users().values()) if (u.get("super_tel").equals(tel)) return u;
        return null;
    }

    static Map<String, Object> order(String encId) {
        Map<String, Object> o = orders().get(decInt(encId));
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    /** The code texted to the number must come back with the registration or the new password. */
    static void checkCode(String tel, Map<String, String> p) {
        String code = Util.dec(p.get("identifying_code"));
        if (code == null || !code.equals(Server.<Map<String, String>>g("codes").get(tel))) throw new Fail("验证码错误");
    }

    static int in(Map<String, Object> m, String k) { return Util.toInt(m.get(k)); }

    static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail("缺少参数 " + k);
        return v.trim();
    }

    static Map<String, Object> userOut(Map<String, Object> u) {
        Map<String, Object> r = new LinkedHashMap<>(u);
        r.remove("super_pwd");
        r.put("super_tel", Util.enc((String) u.get("super_tel")));
        for (String k : new String[]{"super_pic", "super_id_pic", "super_school_pic"}) r.put(k, url(u.get(k), "images"));
        r.put("school_name", "");
        for (Map<String, Object> s : list(data(), "schools"))
            if (in(s, "id") == in(u, "super_school_id")) r.put("school_name", s.get("school_name"));
        return r;
    }

    static Map<String, Object> orderOut(Map<String, Object> o) {
        Map<String, Object> r = new LinkedHashMap<>(o);
        r.remove("prepay_id");
        for (Map<String, Object> t : list(data(), "order_types"))
            if (in(t, "id") == in(o, "type_id")) r.put("type_name", t.get("type_name"));
        Map<String, Object> lazy = users().get(in(o, "lazy_id")), sup = users().get(in(o, "super_id"));
        if (lazy != null) {
            r.put("lazy_name", lazy.get("super_name"));
            r.put("lazier_pic", url(lazy.get("super_pic"), "images"));
            r.put("lazy_tel", lazy.get("super_tel"));
        }
        if (sup != null) {
            r.put("super_name", sup.get("super_name"));
            r.put("super_pic", url(sup.get("super_pic"), "images"));
        }
        return r;
    }

    static List<Object> page(List<Map<String, Object>> l, Map<String, String> p, int size) {
        l.sort((a, b) -> in(b, "id") - in(a, "id"));
        int pg = Math.max(1, Util.toInt(p.getOrDefault("page", "1"))), n = Util.toInt(p.getOrDefault("page_size", "" + size));
        if (n <= 0) n = size;
        List<Object> r = new ArrayList<>();
        for (int i = (pg - 1) * n; i < Math.min(l.size(), pg * n); i++) r.add(orderOut(l.get(i)));
        return r;
    }

    @SuppressWarnings("unchecked")
    static Object api(String m, Map<String, String> p, Map<String, Object[]> f) {
        Map<String, Object> d = data();
        switch (m) {
            case "getCode": {
                String tel = Util.dec(p.get("super_tel"));
                if (tel == null) throw new Fail("手机号错误");
                int type = Util.toInt(p.get("code_type"));
                if (type == 1 && byTel(tel) != null) throw new Fail("该手机号已注册");
                if (type == 2 && byTel(tel) == null) throw new Fail("该手机号未注册");
                String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                System.out.println("SMS to " + tel + ": " + code);
                Server.<Map<String, String>>g("codes").put(tel, code);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("super_tel", p.get("super_tel"));
                r.put("get_code_time", now());
                return r;
            }
            case "register": {
                String tel = Util.dec(p.get("super_tel")), pwd = Util.dec(p.get("super_pwd"));
                if (tel == null || pwd == null) throw new Fail("手机号或密码错误");
                if (byTel(tel) != null) throw new Fail("该手机号已注册");
                checkCode(tel, p);
                int status = Util.toInt(p.get("super_status")) == 1 ? 1 : 2;
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("id", next("uid"));
                u.put("super_tel", tel);
                u.put("super_pwd", pwd);
                u.put("super_name", need(p, "super_name"));
                u.put("super_sex", Util.toInt(p.get("super_sex")) == 1 ? 1 : 0);
                u.put("super_pic", p.getOrDefault("super_pic", ""));
                u.put("super_id_pic", p.getOrDefault("super_id_pic", ""));
                u.put("super_school_pic", p.getOrDefault("super_school_pic", ""));
                u.put("super_status", status);
                u.put("super_wallet", 0.0);
                u.put("super_wallet_read", 0);
                u.put("super_school_id", Util.toInt(p.get("super_school_id")));
                u.put("super_verify", status == 1 ? 2 : 1);
                users().put(in(u, "id"), u);
                return userOut(u);
            }
            case "login": {
                String tel = Util.dec(p.get("super_tel")), pwd = Util.dec(p.get("super_pwd"));
                Map<String, Object> u = tel == null ? null : byTel(tel);
                if (u == null || !u.get("super_pwd").equals(pwd)) throw new Fail("手机号或密码错误");
                return userOut(u);
            }
            case "forget_password": {
                String tel = Util.dec(p.get("super_tel")), pwd = Util.dec(p.get("super_pwd"));
                Map<String, Object> u = tel == null ? null : byTel(tel);
                if (u == null) throw new Fail("该手机号未注册");
                checkCode(tel, p);
                if (pwd == null || pwd.isEmpty()) throw new Fail("密码错误");
                u.put("super_pwd", pwd);
                return null;
            }
            case "get_super_info":
                return userOut(user(p.get("_id")));
            case "super_promote": {
                Map<String, Object> u = user(p.get("_id"));
                u.put("super_id_pic", need(p, "super_id_pic"));
                u.put("super_school_pic", need(p, "super_school_pic"));
                u.put("super_verify", 2);
                return userOut(u);
            }
            case "order": {
                double money;
                try { money = Double.parseDouble(need(p, "order_money")); } catch (NumberFormatException e) { money = 0; }
                if (!(money > 0)) throw new Fail("金额错误");
                int type = Util.toInt(p.get("type_id"));
                if (type < 1 || type > 3) throw new Fail("订单类型错误");
                Map<String, Object> lazy = users().get(Util.toInt(p.get("lazy_id")));
                if (lazy == null) throw new Fail("用户不存在");
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", next("oid"));
                o.put("type_id", type);
                o.put("order_money", money);
                o.put("detail_desc", p.getOrDefault("detail_desc", ""));
                o.put("order_status", 1);
                o.put("order_date", now());
                o.put("lazy_id", in(lazy, "id"));
                o.put("super_id", 0);
                o.put("rush_date", "");
                o.put("trade_date", "");
                o.put("super_school_id", in(lazy, "super_school_id"));
                orders().put(in(o, "id"), o);
                return orderOut(o);
            }
            case "get_order_list": {
                int uid = decInt(p.get("_id")), status = Util.toInt(p.get("order_status")), type = Util.toInt(p.get("type_id"));
                String who = Util.toInt(p.get("super_status")) == 1 ? "super_id" : "lazy_id";
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> o : orders().values()) {
                    int s = in(o, "order_status");
                    if (in(o, who) == uid && (type == 999 || in(o, "type_id") == type)
                            && (status == 999 || s == status || (status == 2 && s == 3))) l.add(o);
                }
                return page(l, p, 30);
            }
            case "get_going_order_list": {
                int school = Util.toInt(p.get("super_school_id")), type = Util.toInt(p.get("type_id"));
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> o : orders().values())
                    if (in(o, "order_status") == 1 && in(o, "super_school_id") == school && (type == 999 || in(o, "type_id") == type)) l.add(o);
                return page(l, p, 10);
            }
            case "grab_order": {
                Map<String, Object> o = order(p.get("order_id")), u = user(p.get("super_id"));
                if (in(u, "super_status") != 1) throw new Fail("您还不是超人");
                if (in(o, "lazy_id") == in(u, "id")) throw new Fail("不能抢自己的订单");
                if (in(o, "order_status") != 1) throw new Fail("订单已被抢或已取消");
                o.put("super_id", in(u, "id"));
                o.put("order_status", 2);
                o.put("rush_date", now());
                return orderOut(o);
            }
            case "cancel_order": {
                Map<String, Object> o = order(p.get("order_id"));
                int uid = in(user(p.get("super_id")), "id"), s = in(o, "order_status");
                if (uid != in(o, "lazy_id") && uid != in(o, "super_id")) throw new Fail("无权取消该订单");
                if (s != 1 && s != 2) throw new Fail("该订单不能取消");
                o.put("order_status", 0);
                return orderOut(o);
            }
            case "finish_order": {
                Map<String, Object> o = order(p.get("order_id"));
                if (in(user(p.get("super_id")), "id") != in(o, "super_id")) throw new Fail("无权操作该订单");
                if (in(o, "order_status") != 2) throw new Fail("订单状态错误");
                o.put("order_status", 3);
                return orderOut(o);
            }
            case "pay_order": {
                Map<String, Object> o = order(p.get("order_id"));
                int s = in(o, "order_status");
                if (in(user(p.get("super_id")), "id") != in(o, "lazy_id")) throw new Fail("无权支付该订单");
                if (s != 2 && s != 3) throw new Fail("该订单不能支付");
                String prepay = "wx" + System.currentTimeMillis() + o.get("id");
                o.put("prepay_id", prepay);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("appid", "YOUR_WECHAT_APP_ID");
                r.put("partnerid", "1900000109");
                r.put("prepayid", prepay);
                r.put("package", "Sign=WXPay");
                r.put("noncestr", Util.md5(prepay + System.nanoTime()).substring(0, 16));
                r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> e : new TreeMap<>(r).entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                r.put("sign", Util.md5(sb + "key=stub").toUpperCase(Locale.ROOT));
                return r;
            }
            case "app_pay_validate": {
                Map<String, Object> o = order(p.get("order_id"));
                int s = in(o, "order_status");
                if (!Boolean.TRUE.equals(st().get("paid")) || o.get("prepay_id") == null || (s != 2 && s != 3)) throw new Fail("订单未支付");
                o.put("order_status", 4);
                o.put("trade_date", now());
                Map<String, Object> sup = users().get(in(o, "super_id"));
                if (sup != null) {
                    sup.put("super_wallet", ((Number) sup.get("super_wallet")).doubleValue() + ((Number) o.get("order_money")).doubleValue());
                    sup.put("super_wallet_read", 1);
                }
                return orderOut(o);
            }
            case "read_wallet": {
                Map<String, Object> u = user(p.get("_id"));
                u.put("super_wallet_read", 0);
                return userOut(u);
            }
            case "get_cash": {
                Map<String, Object> u = user(p.get("_id"));
                if (p.getOrDefault("openid", "").isEmpty()) throw new Fail("微信授权失败");
                double amount, wallet = ((Number) u.get("super_wallet")).doubleValue();
                try { amount = Double.parseDouble(need(p, "amount")); } catch (NumberFormatException e) { amount = 0; }
                if (!(amount > 0)) throw new Fail("提现金额错误");
                if (amount > wallet) throw new Fail("余额不足");
                u.put("super_wallet", wallet - amount);
                return userOut(u);
            }
            case "upload_img.do": {
                Object[] file = f.get("file");
                if (file == null) throw new Fail("没有上传文件");
                String fn = (String) file[0];
                String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
                String name = UUID.randomUUID().toString().replace("-", "") + ext;
                Server.<Map<String, byte[]>>g("files").put(name, (byte[]) file[1]);
                return Collections.singletonMap("file_name", name);
            }
            case "get_adv_img_list": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> ad : list(d, "ads")) {
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put("id", ad.get("id"));
                    a.put("adv_comment", ad.get("adv_comment"));
                    a.put("adv_img", url(ad.get("adv_img"), "images"));
                    a.put("adv_url", base() + ad.get("adv_url"));
                    r.add(a);
                }
                return r;
            }
            case "get_school":
                return d.get("schools");
            case "get_order_type":
                return d.get("order_types");
            case "get_last_notice":
                return d.get("notices");
            case "get_help":
                return d.get("help");
            case "get_introduce":
                return d.get("introduce");
            case "get_order_detail_by_id": {
                String v = p.get("order_id");
                int id = Util.dec(v) != null ? decInt(v) : Util.toInt(v);
                List<Object> l = Server.<Map<Integer, List<Object>>>g("msgs").get(id);
                return l == null ? new ArrayList<>() : new ArrayList<>(l);
            }
            default:
                throw new Fail("未知接口 " + m);
        }
    }
}
