// Replacement for the app's REST backend (the real server can't be had): an in-memory server on the JDK's
// com.sun.net.httpserver with gson. It serves the routes of shared/inventory/server-api.md under /api, keeps all
// state in memory and computes every answer from it; what only the customer side would create (customers,
// orders, comments, merchants, areas, genres, banners, other waiters, certification standards) comes from the
// seed file. Run: java com.mibezo.backend.BackendServer <port> [seed path].
package com.mibezo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {

    /** method, path under /api ({} = any segment), handler key, auth: P public, T token for own {waiter_id}, A any token */
    private static final String[] ROUTES = {
            "POST /sms/verify_codes sms P",
            "POST /waiters register P",
            "POST /waiters/password reset P",
            "POST /waiters/token/mobile login P",
            "GET /waiters/genres genres P",
            "GET /waiters/certification_standards standards P",
            "GET /waiters waiters P",
            "GET /banners/waiter banners P",
            "GET /area/cities cities P",
            "GET /area/districts districts P",
            "GET /merchants merchants P",
            "GET /merchants/{} merchant P",
            "GET /files/{} file P",
            "GET /html/{} html P",
            "GET /chat/userinfo chatusers A",
            "POST /chat/stat chatstat A",
            "GET /customers/{} customer A",
            "GET /waiters/{} profile P",
            "POST /waiters/{} modify T",
            "DELETE /waiters/{}/token logout T",
            "POST /waiters/{}/avatar avatar T",
            "POST /waiters/{}/album album T",
            "DELETE /waiters/{}/album albumdel T",
            "POST /waiters/{}/merchant_album malbum T",
            "DELETE /waiters/{}/merchant_album malbumdel T",
            "POST /waiters/{}/profile_audited_state audit T",
            "POST /waiters/{}/report report A",
            "GET /waiters/{}/orders/count count P",
            "GET /waiters/{}/orders/comments comments P",
            "GET /waiters/{}/orders/recent_booked recent T",
            "GET /waiters/{}/orders orders T",
            "GET /waiters/{}/orders/{} order T",
            "DELETE /waiters/{}/orders/{} orderdel T",
            "POST /waiters/{}/orders/{}/state orderstate T",
            "POST /waiters/{}/orders/{}/booked_time ordertime T",
            "POST /waiters/{}/orders/{}/confirmation confirm T",
            "GET /waiters/{}/orders/{}/comments ordercomment A",
            "POST /waiters/{}/orders/{}/comments/{}/report commentreport T",
            "GET /waiters/{}/consumers consumers T",
            "GET /waiters/{}/consumers/count consumercount T",
            "GET /waiters/{}/followers followers T",
            "GET /waiters/{}/followers/count followercount T",
            "GET /waiters/{}/consumers/messages groupstate T",
            "POST /waiters/{}/consumers/messages groupsend T",
            "POST /waiters/{}/whitelist whiteadd T",
            "GET /waiters/{}/whitelist/{} whiteget T",
            "DELETE /waiters/{}/whitelist/{} whitedel T",
            "POST /waiters/{}/blacklist blackadd T",
            "GET /waiters/{}/blacklist blacklist T",
            "GET /waiters/{}/blacklist/{} blackget T",
            "DELETE /waiters/{}/blacklist/{} blackdel T",
            "GET /waiters/{}/wallet/balance balance T",
            "GET /waiters/{}/wallet wallet T",
            "GET /waiters/{}/wallet/withdraw_limit limit P",
            "POST /waiters/{}/wallet/withdraws withdraw T",
            "GET /waiters/{}/payment_account/alipay alipay T",
            "POST /waiters/{}/payment_account/alipay alipaybind T",
            "GET /waiters/{}/points/balance pbalance T",
            "GET /waiters/{}/points points T",
            "POST /waiters/{}/points/exchanges exchange T",
            "POST /waiters/{}/signin signin T",
            "POST /waiters/{}/geo geo T",
            "POST /waiters/{}/heartbeat heartbeat T",
            "POST /waiters/{}/usage_stat usage T",
    };
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final int PAGE = 10;
    private static final String QRCODE = "qrcode.png";

    /** a waiter: the profile as GET /waiters/{id} gives it (which adds the QR code's address), plus what only the server knows */
    static class W {
        JsonObject p;
        String mobile = "", password = "", chatPassword = "", token, alipay = "", alipayName = "", signinDay = "";
        String workState = "FREE";
        double lat, lng;
        long lastActive, balance, points, groupMsgAt;
        int heartbeats;
        List<JsonObject> wallet = new ArrayList<JsonObject>(), pointLog = new ArrayList<JsonObject>();
        Set<String> white = new LinkedHashSet<String>(), black = new LinkedHashSet<String>();

        String mid() {
            return s(p, "mid");
        }

        JsonObject b() {
            return p.getAsJsonObject("business");
        }
    }

    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Gson gson = new Gson();
    private final JsonObject conf;
    private final JsonArray standards, cities, districts, genres, merchants, banners;
    private final List<W> waiters = new ArrayList<W>();
    private final List<JsonObject> customers, orders, comments, follows;
    private final List<JsonObject> groupMessages = new ArrayList<JsonObject>(), stats = new ArrayList<JsonObject>();
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private final Map<String, String> lastCode = new HashMap<String, String>();
    private final Map<String, W> tokens = new HashMap<String, W>();
    private final Map<String, Req.Upload> files = new HashMap<String, Req.Upload>();
    private final Set<String> reports = new HashSet<String>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;
    private int port, fileSeq;

    public BackendServer(String seedPath) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
            // the service that makes each waiter's follow QR code can't be had: every waiter gets this placeholder
            files.put(QRCODE, new Req.Upload(QRCODE, Files.readAllBytes(Paths.get(seedPath).resolveSibling(QRCODE))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        conf = seed.getAsJsonObject("config");
        standards = seed.getAsJsonArray("standards");
        cities = seed.getAsJsonArray("cities");
        districts = seed.getAsJsonArray("districts");
        genres = seed.getAsJsonArray("genres");
        merchants = seed.getAsJsonArray("merchants");
        banners = seed.getAsJsonArray("banners");
        customers = list(seed.getAsJsonArray("customers"));
        orders = list(seed.getAsJsonArray("orders"));
        comments = list(seed.getAsJsonArray("comments"));
        follows = list(seed.getAsJsonArray("followers"));
        for (JsonObject c : customers) {
            if (!c.has("avatar")) c.add("avatar", image(""));
        }
        for (JsonElement e : seed.getAsJsonArray("waiters")) {
            JsonObject o = e.getAsJsonObject();
            W w = newWaiter(s(o, "mid"), s(o, "mobile"), s(o, "password"));
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                String k = f.getKey(), v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : "";
                if (k.equals("balance")) w.balance = Long.parseLong(v);
                else if (k.equals("points")) w.points = Long.parseLong(v);
                else if (k.equals("lat")) w.lat = Double.parseDouble(v);
                else if (k.equals("lng")) w.lng = Double.parseDouble(v);
                else if (k.equals("last_active_time")) w.lastActive = Long.parseLong(v);
                else if (k.equals("work_state")) w.workState = v;
                else if (k.equals("alipay_account")) w.alipay = v;
                else if (k.equals("alipay_name")) w.alipayName = v;
                else if (k.equals("wallet")) w.wallet = list(f.getValue().getAsJsonArray());
                else if (k.equals("points_log")) w.pointLog = list(f.getValue().getAsJsonArray());
                else if (k.equals("blacklist")) {
                    for (JsonElement id : f.getValue().getAsJsonArray()) w.black.add(id.getAsString());
                }
                else if (k.equals("business")) {
                    for (Map.Entry<String, JsonElement> bf : f.getValue().getAsJsonObject().entrySet()) w.b().add(bf.getKey(), bf.getValue());
                } else if (!k.equals("mobile") && !k.equals("password")) w.p.add(k, f.getValue());
            }
            waiters.add(w);
        }
        for (JsonObject c : comments) {
            JsonObject o = findOrder(s(c, "order_id"));
            c.addProperty("waiter_id", s(o, "waiter_id"));
            c.addProperty("customer_id", s(o, "customer_id"));
        }
    }

    // ---------------------------------------------------------------- API for tests and the command line

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 1 ? args[1] : "stubs/backend/seed.json");
        s.start(Integer.parseInt(args[0]));
        System.out.println("backend at " + s.baseUrl());
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/api";
    }

    /** the last SMS code issued to this mobile (the app reads it from the answer; no SMS is sent) */
    public synchronized String lastSmsCode(String mobile) {
        return lastCode.get(mobile);
    }

    /** a new unhandled order from a customer to a waiter, as the customer app would submit it; returns its id */
    public synchronized String addOrder(String waiterMid, String customerMid) {
        W w = waiter(waiterMid);
        JsonObject c = customer(customerMid);
        JsonArray prices = prices(s(w.b(), "price"));
        JsonObject item = prices.size() > 0 ? prices.get(0).getAsJsonObject() : new JsonObject();
        long id = 50000;
        for (JsonObject o : orders) id = Math.max(id, Long.parseLong(s(o, "order_id")));
        JsonObject o = obj("order_id", "" + (id + 1), "waiter_id", waiterMid, "customer_id", customerMid,
                "state", "unhandled", "confirmation", "none", "booked_time", "" + (now() + 7200), "submitted_time", "" + now(),
                "service_name", s(item, "name"), "service_duration", s(item, "time"), "service_price", s(item, "price"),
                "contact_name", s(c, "nickname"), "contact_mobile", s(c, "mobile"), "lat", s(c, "lat"), "lng", s(c, "lng"));
        orders.add(o);
        return s(o, "order_id");
    }

    /** a customer's comment on an order with this many photos, as the customer app would post it */
    public synchronized void addComment(String orderId, int photos) {
        JsonObject o = findOrder(orderId);
        JsonArray album = new JsonArray();
        for (int i = 0; i < photos; i++) album.add(image(""));
        comments.add(obj("comment_id", "7" + orderId, "order_id", orderId, "rank", "good", "star_attitude", "5",
                "star_environment", "5", "star_service", "5", "comment_content", "环境很好，照片为证", "comment_time", "" + now(),
                "is_real_avatar", "1", "comment_album", album, "waiter_id", s(o, "waiter_id"), "customer_id", s(o, "customer_id")));
    }

    /** a copy of a waiter's profile as the app is served it */
    public synchronized JsonObject waiterProfile(String mid) {
        return profile(mid, null);
    }

    /** the waiter's current login token, or null when logged out */
    public synchronized String token(String mid) {
        return waiter(mid).token;
    }

    /** how many heartbeats the waiter has posted */
    public synchronized int heartbeats(String mid) {
        return waiter(mid).heartbeats;
    }

    /** the waiter's points balance */
    public synchronized long points(String mid) {
        return waiter(mid).points;
    }

    /** the waiter's last posted location: {lat, lng} */
    public synchronized double[] location(String mid) {
        W w = waiter(mid);
        return new double[]{w.lat, w.lng};
    }

    /** a waiter's money as stored: balance and points, the bound Alipay account, the wallet and points records */
    public synchronized JsonObject wallet(String mid) {
        W w = waiter(mid);
        JsonArray records = new JsonArray(), pointRecords = new JsonArray();
        for (JsonObject o : w.wallet) records.add(o.deepCopy());
        for (JsonObject o : w.pointLog) pointRecords.add(o.deepCopy());
        return obj("balance", "" + w.balance, "points", "" + w.points, "alipay_account", w.alipay,
                "alipay_name", w.alipayName, "wallet", records, "points_log", pointRecords);
    }

    /** the customers a waiter has blacklisted */
    public synchronized List<String> blacklist(String mid) {
        return new ArrayList<String>(waiter(mid).black);
    }

    /** whether a report by one waiter of another person is stored */
    public synchronized boolean reported(String reporterMid, String targetMid) {
        return reports.contains(reporterMid + ">" + targetMid);
    }

    /** a copy of an order as stored (state, confirmation, booked_time, deleted...) */
    public synchronized JsonObject order(String orderId) {
        JsonObject o = findOrder(orderId);
        return o == null ? null : o.deepCopy();
    }

    /** a copy of a waiter's whitelist (followed customer ids) */
    public synchronized Set<String> whitelist(String mid) {
        return new LinkedHashSet<String>(waiter(mid).white);
    }

    /** copies of the group messages a waiter has sent ({waiter_id, message, time, to: [customer ids]}) */
    public synchronized List<JsonObject> groupMessages(String mid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject m : groupMessages) {
            if (s(m, "waiter_id").equals(mid)) l.add(m.deepCopy());
        }
        return l;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        JsonObject env = new JsonObject();
        byte[] out = null;
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) throw new Fail(404, "接口不存在");
            String[] seg = path.substring(5).split("/");
            String[] route = match(ex.getRequestMethod(), seg);
            if (route == null) throw new Fail(404, "接口不存在");
            Object data;
            synchronized (this) {
                W me = null;
                if (!route[3].equals("P")) {
                    me = me(r);
                    if (route[3].equals("T") && seg[0].equals("waiters") && !seg[1].equals(me.mid())) throw new Fail(200, "无权操作");
                }
                data = run(route[2], seg, r, me);
            }
            if (data instanceof Raw) {
                type = ((Raw) data).type;
                out = ((Raw) data).bytes;
            } else {
                env.addProperty("code", 0);
                env.addProperty("error", "");
                if (data != null) env.add("data", (JsonElement) data);
            }
        } catch (Fail f) {
            status = f.status;
            env.addProperty("code", 1);
            env.addProperty("error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            env.addProperty("code", 1);
            env.addProperty("error", "服务器内部错误");
        }
        if (out == null) out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static String[] match(String method, String[] seg) {
        for (String line : ROUTES) {
            String[] r = line.split(" ");
            String[] p = r[1].substring(1).split("/");
            if (!r[0].equals(method) || p.length != seg.length) continue;
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) ok = p[i].equals("{}") ? !seg[i].isEmpty() : p[i].equals(seg[i]);
            if (ok) return r;
        }
        return null;
    }

    /** the waiter of the request's Bearer token, or HTTP 401 */
    private W me(Req r) {
        W w = r.token == null ? null : tokens.get(r.token);
        if (w == null) throw new Fail(401, "请重新登录");
        return w;
    }

    // ---------------------------------------------------------------- routes

    private Object run(String key, String[] seg, Req r, W me) {
        switch (key) {
            case "sms": {
                String mobile = r.get("mobile"), type = r.get("sms_type");
                if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
                W w = byMobile(mobile);
                if (type.equals("register")) {
                    if (w != null) throw fail("该手机号已注册");
                } else if (type.equals("reset_password")) {
                    if (w == null) throw fail("该手机号尚未注册");
                } else if (type.equals("bind_payment_account")) {
                    if (me(r) != w) throw fail("请使用本人注册的手机号");
                } else throw fail("短信类型不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                String life = s(conf, "sms_lifetime");
                codes.put(mobile + "|" + type, new String[]{code, "" + (now() + Long.parseLong(life))});
                lastCode.put(mobile, code);
                return obj("verify_code", code, "lifetime", life);
            }
            case "register": {
                String mobile = r.get("mobile"), pwd = r.get("password");
                if (!mobile.matches("1\\d{10}")) throw fail("手机号格式不正确");
                if (byMobile(mobile) != null) throw fail("该手机号已注册");
                if (pwd.length() < 6 || pwd.length() > 18) throw fail("密码长度应为6-18位");
                if (r.get("invite_code").isEmpty()) throw fail("请输入激活码");
                checkCode(mobile, "register", r.get("verify_code"));
                long mid = 10000;
                for (W w : waiters) mid = Math.max(mid, Long.parseLong(w.mid()));
                waiters.add(newWaiter("" + (mid + 1), mobile, pwd));
                return null;
            }
            case "reset": {
                W w = byMobile(r.get("mobile"));
                String pwd = r.get("password");
                if (w == null) throw fail("该手机号尚未注册");
                if (pwd.length() < 6 || pwd.length() > 18) throw fail("密码长度应为6-18位");
                checkCode(w.mobile, "reset_password", r.get("verify_code"));
                w.password = pwd;
                return null;
            }
            case "login": {
                W w = byMobile(r.get("mobile"));
                if (w == null || !w.password.equals(r.get("password"))) throw fail("手机号或密码错误");
                tokens.remove(w.token);
                w.token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(w.token, w);
                w.lastActive = now();
                return obj("token", w.token, "mid", w.mid(), "chat",
                        obj("username", s(w.p, "chat_username"), "password", w.chatPassword, "appkey", s(conf, "chat_appkey")));
            }
            case "logout":
                tokens.remove(me.token);
                me.token = null;
                return null;
            case "genres":
                return obj("list", genres.deepCopy());
            case "standards":
                return obj("standard", standards.deepCopy());
            case "cities":
                return obj("list", cities.deepCopy());
            case "districts": {
                JsonArray a = new JsonArray();
                for (JsonElement e : districts) {
                    JsonObject d = e.getAsJsonObject();
                    if (r.get("city_id").isEmpty() || r.get("city_id").equals(s(d, "city_id")))
                        a.add(obj("district_id", s(d, "district_id"), "district_name", s(d, "district_name")));
                }
                return obj("list", a);
            }
            case "merchants": {
                JsonArray a = new JsonArray();
                String kw = r.get("keyword");
                for (JsonElement e : merchants) {
                    JsonObject m = e.getAsJsonObject();
                    if ((r.get("district_id").isEmpty() || r.get("district_id").equals(s(m, "district_id")))
                            && (s(m, "merchant_name").contains(kw) || s(m, "address").contains(kw)))
                        a.add(obj("merchant_id", s(m, "merchant_id"), "merchant_name", s(m, "merchant_name"), "address", s(m, "address")));
                }
                return obj("list", a);
            }
            case "merchant": {
                JsonObject m = merchant(seg[1]).deepCopy();
                m.remove("district_id");
                return m;
            }
            case "banners": {
                JsonArray a = new JsonArray();
                for (JsonElement e : banners) {
                    JsonObject b = e.getAsJsonObject();
                    if (r.get("city_id").isEmpty() || r.get("city_id").equals(s(b, "city_id")))
                        a.add(obj("banner_id", s(b, "banner_id"), "image_url", s(b, "image_url"), "link_url", s(b, "link_url"), "title", s(b, "title")));
                }
                return obj("list", a);
            }
            case "file": {
                Req.Upload f = files.get(seg[1]);
                if (f == null) throw new Fail(404, "文件不存在");
                String n = f.filename.toLowerCase();
                return new Raw(n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", f.bytes);
            }
            case "html": {
                String body;
                if (seg[1].equals("app_waiter_wallet_rule.html")) {
                    body = "<h3>我的钱包规则说明</h3><p>钱包余额可提现到本人绑定的支付宝账户。</p><p>每次提现金额不低于"
                            + yuan(Long.parseLong(s(conf, "withdraw_min"))) + "元，不超过" + yuan(Long.parseLong(s(conf, "withdraw_max"))) + "元，且不超过余额。</p>";
                } else if (seg[1].equals("app_waiter_points_rule.html")) {
                    long cents = Long.parseLong(s(conf, "points_to_cents"));
                    body = "<h3>我的积分规则说明</h3><p>每日签到获得" + s(conf, "signin_points") + "积分。</p><p>积分可一次全部兑换为现金，1积分="
                            + String.format(Locale.US, "%.2f", cents / 100.0) + "元，兑换后计入钱包余额。</p>";
                } else throw new Fail(404, "页面不存在");
                return new Raw("text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            case "profile":
                return profile(seg[1], r.host);
            case "modify":
                modify(me, r);
                return null;
            case "avatar": {
                Req.Upload f = r.files.get("avatar");
                if (f == null) throw fail("请选择头像图片");
                String url = store(r, f);
                me.p.add("avatar", image(url));
                return new JsonPrimitive(url);
            }
            case "album":
            case "malbum": {
                boolean mine = key.equals("album");
                JsonArray a = mine ? me.p.getAsJsonArray("album") : me.b().getAsJsonArray("merchant_album");
                int max = mine ? 8 : 4;
                Req.Upload f = r.file();
                if (f == null) throw fail("请选择图片");
                int index = r.get("index").matches("\\d+") ? Integer.parseInt(r.get("index")) : a.size();
                if (index >= a.size() && a.size() >= max) throw fail("最多上传" + max + "张照片");
                JsonObject img = image(store(r, f));
                if (index < a.size()) a.set(index, img);
                else a.add(img);
                if (!mine) return null;
                JsonArray urls = new JsonArray();
                for (JsonElement e : a) urls.add(s(e.getAsJsonObject(), "small_image_url"));
                return urls;
            }
            case "albumdel":
            case "malbumdel": {
                JsonArray a = key.equals("albumdel") ? me.p.getAsJsonArray("album") : me.b().getAsJsonArray("merchant_album");
                String url = r.get("file_url");
                if (url.isEmpty()) throw fail("请选择要删除的照片");
                for (int i = 0; i < a.size(); i++) {
                    JsonObject img = a.get(i).getAsJsonObject();
                    if (url.equals(s(img, "small_image_url")) || url.equals(s(img, "large_image_url"))) {
                        a.remove(i);
                        return null;
                    }
                }
                throw fail("照片不存在");
            }
            case "audit":
                if (!r.get("audited_state").equals("audit_applied")) throw fail("审核状态不正确");
                if (s(me.p, "profile_audited_state").equals("audit_applied")) throw fail("资料正在审核中，请耐心等待");
                me.p.addProperty("profile_audited_state", "audit_applied");
                return null;
            case "report": {
                if (findWaiter(seg[1]) == null && findCustomer(seg[1]) == null) throw fail("举报对象不存在");
                if (r.get("reason").isEmpty()) throw fail("请选择举报原因");
                if (!reports.add(me.mid() + ">" + seg[1])) throw fail("您已经举报过了，我们会尽快处理");
                return null;
            }
            case "count":
                return stats(waiter(seg[1]).mid());
            case "comments": {
                waiter(seg[1]);
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject c : comments) {
                    if (s(c, "waiter_id").equals(seg[1]) && (r.get("rank").isEmpty() || r.get("rank").equals(s(c, "rank"))))
                        l.add(commentOut(c));
                }
                sort(l, "comment_time", true);
                JsonObject d = new JsonObject();
                d.addProperty("page", page(r));
                d.add("list", slice(l, page(r)));
                return d;
            }
            case "recent": {
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject o : myOrders(me)) {
                    if (s(o, "customer_id").equals(r.get("customer_id"))) l.add(obj("booked_time", s(o, "booked_time")));
                }
                sort(l, "booked_time", true);
                return obj("list", slice(l, 1));
            }
            case "orders": {
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject o : myOrders(me)) {
                    if ((r.get("state").isEmpty() || r.get("state").equals(s(o, "state")))
                            && (r.get("confirmation").isEmpty() || r.get("confirmation").equals(s(o, "confirmation")))
                            && (r.get("customer_id").isEmpty() || r.get("customer_id").equals(s(o, "customer_id"))))
                        l.add(orderInfo(o));
                }
                sort(l, "order_id", true); // orders submitted in the same second: the later one first
                sort(l, "submitted_time", true);
                return obj("page", "" + page(r), "mobile_display_seconds", s(conf, "mobile_display_seconds"),
                        "confirmation_delay_seconds", s(conf, "confirmation_delay_seconds"), "list", slice(l, page(r)));
            }
            case "order": {
                JsonObject o = myOrder(me, seg[3]);
                JsonObject c = customer(s(o, "customer_id"));
                return obj("service_name", s(o, "service_name"), "service_duration", s(o, "service_duration"),
                        "service_price", s(o, "service_price"),
                        "merchant_name", o.has("merchant_name") ? s(o, "merchant_name") : s(me.b(), "merchant_name"),
                        "merchant_address", o.has("merchant_address") ? s(o, "merchant_address") : s(me.b(), "merchant_address"),
                        "confirmation", s(o, "confirmation"), "state", s(o, "state"), "customer_id", s(c, "mid"),
                        "chat_username", s(c, "chat_username"), "booked_time", s(o, "booked_time"),
                        "submitted_time", s(o, "submitted_time"), "contact_name", s(o, "contact_name"),
                        "contact_mobile", s(o, "contact_mobile"), "has_comment", commentOf(s(o, "order_id")) != null ? "1" : "0");
            }
            case "orderdel": {
                JsonObject o = myOrder(me, seg[3]);
                if (s(o, "state").equals("unhandled")) throw fail("请先处理该订单");
                o.addProperty("deleted", "1");
                return null;
            }
            case "orderstate": {
                JsonObject o = myOrder(me, seg[3]);
                String state = r.get("state");
                if (!state.equals("accepted") && !state.equals("rejected")) throw fail("订单状态不正确");
                if (!s(o, "state").equals("unhandled")) throw fail("该订单已处理，不能再" + (state.equals("accepted") ? "接单" : "拒绝"));
                o.addProperty("state", state.equals("accepted") ? "accepted" : "cancel");
                o.addProperty("confirmation", "none");
                if (state.equals("rejected")) o.addProperty("reject_reason", r.get("reason"));
                return null;
            }
            case "ordertime": {
                JsonObject o = myOrder(me, seg[3]);
                if (!s(o, "state").equals("unhandled") && !(s(o, "state").equals("accepted") && s(o, "confirmation").equals("none")))
                    throw fail("该订单不能修改预约时间");
                o.addProperty("booked_time", "" + seconds(r.get("booked_time")));
                return null;
            }
            case "confirm": {
                JsonObject o = myOrder(me, seg[3]);
                String v = r.has("confirmation") ? r.get("confirmation") : r.get("state");
                if (!v.equals("presence") && !v.equals("absence")) throw fail("确认状态不正确");
                if (!s(o, "state").equals("accepted") || !s(o, "confirmation").equals("none")) throw fail("该订单不能确认");
                o.addProperty("confirmation", v);
                return null;
            }
            case "ordercomment": {
                JsonObject o = findOrder(seg[3]);
                if (o == null || !s(o, "waiter_id").equals(me.mid())) throw fail("订单不存在");
                JsonObject c = commentOf(seg[3]);
                if (c == null) throw fail("该订单暂无评价");
                return commentOut(c);
            }
            case "commentreport": {
                myOrder(me, seg[3]);
                JsonObject c = commentOf(seg[3]);
                if (c == null || !s(c, "comment_id").equals(seg[5])) throw fail("评价不存在");
                if (r.get("reason").isEmpty()) throw fail("请选择举报原因");
                if (!reports.add(me.mid() + ">comment:" + seg[5])) throw fail("您已经举报过该评价，我们会尽快处理");
                return null;
            }
            case "customer": {
                JsonObject c = customer(seg[1]);
                int book = 0, absence = 0;
                for (JsonObject o : orders) {
                    if (!s(o, "customer_id").equals(seg[1])) continue;
                    book++;
                    if (s(o, "confirmation").equals("absence")) absence++;
                }
                return obj("mid", s(c, "mid"), "nickname", s(c, "nickname"), "gender", s(c, "gender"), "year", s(c, "year"),
                        "nickname_is_real", s(c, "nickname_is_real"), "city_id", s(c, "city_id"), "avatar", c.get("avatar").deepCopy(),
                        "absence_times", "" + absence, "book_times", "" + book, "passport_state", s(c, "passport_state"));
            }
            case "consumers":
            case "followers": {
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (String id : key.equals("consumers") ? consumerIds(me) : followerIds(me)) l.add(customerOut(me, customer(id)));
                String by = r.get("orderby");
                if (key.equals("followers")) sort(l, "following_time", true);
                else if (by.equals("book_times")) sort(l, "book_times", true);
                else if (by.equals("range")) sort(l, "dis", false);
                else sort(l, "latest_booked_time", true);
                return obj("custom", "" + consumerIds(me).size(), "follow", "" + followerIds(me).size(), "page", "" + page(r),
                        "list", slice(l, page(r)), "v", "");
            }
            case "consumercount":
                return obj("count", "" + consumerIds(me).size());
            case "followercount":
                return obj("count", "" + followerIds(me).size());
            case "groupstate": {
                boolean allowed = me.groupMsgAt < weekStart();
                JsonObject d = new JsonObject();
                d.addProperty("is_allowed", allowed);
                d.addProperty("message", allowed ? "" : "本周已发送！");
                return d;
            }
            case "groupsend": {
                if (r.get("message").isEmpty()) throw fail("请输入群发内容");
                if (me.groupMsgAt >= weekStart()) throw fail("本周已发送！");
                Set<String> to = consumerIds(me);
                if (to.isEmpty()) throw fail("您还没有顾客");
                me.groupMsgAt = now();
                JsonArray a = new JsonArray();
                for (String id : to) a.add(id);
                groupMessages.add(obj("waiter_id", me.mid(), "message", r.get("message"), "time", "" + now(), "to", a));
                return null;
            }
            case "whiteadd":
                me.white.add(s(customer(r.get("customer_id")), "mid"));
                return null;
            case "whitedel":
                me.white.remove(seg[3]);
                return null;
            case "whiteget":
                return obj("in_whitelist", me.white.contains(seg[3]) ? "1" : "0");
            case "blackadd":
                me.black.add(s(customer(r.get("customer_id")), "mid"));
                return null;
            case "blackdel":
                me.black.remove(seg[3]);
                return null;
            case "blackget":
                return obj("in_blacklist", me.black.contains(seg[3]) ? "1" : "0");
            case "blacklist": {
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (String id : me.black) {
                    JsonObject c = customer(id);
                    l.add(obj("mid", id, "nickname", s(c, "nickname"), "avatar", c.get("avatar").deepCopy()));
                }
                return obj("page", "" + page(r), "list", slice(l, page(r)));
            }
            case "balance":
                return obj("balance", "" + me.balance);
            case "wallet":
                return obj("list", slice(me.wallet, page(r)));
            case "limit":
                waiter(seg[1]);
                return obj("min", s(conf, "withdraw_min"), "max", s(conf, "withdraw_max"));
            case "withdraw": {
                if (me.alipay.isEmpty()) throw fail("请先绑定支付宝账号");
                long amount;
                try {
                    amount = Math.round(Double.parseDouble(r.get("amount")));
                } catch (NumberFormatException e) {
                    throw fail("提现金额不正确");
                }
                long min = Long.parseLong(s(conf, "withdraw_min")), max = Long.parseLong(s(conf, "withdraw_max"));
                if (amount < min || amount > max) throw fail("提现金额不低于" + yuan(min) + "元，不超过" + yuan(max) + "元");
                if (amount > me.balance) throw fail("余额不足");
                me.balance -= amount;
                me.wallet.add(0, obj("title", "提现到支付宝", "created_time", "" + now(), "amount", "" + (-amount)));
                return null;
            }
            case "alipay":
                return obj("account", me.alipay, "real_name", me.alipayName);
            case "alipaybind": {
                if (r.get("account").isEmpty() || r.get("real_name").isEmpty()) throw fail("请填写支付宝账号和真实姓名");
                checkCode(me.mobile, "bind_payment_account", r.get("verify_code"));
                me.alipay = r.get("account");
                me.alipayName = r.get("real_name");
                return null;
            }
            case "pbalance":
                return obj("balance", "" + me.points);
            case "points":
                return obj("list", slice(me.pointLog, page(r)));
            case "exchange": {
                if (me.points <= 0) throw fail("积分不足，无法兑换");
                long cents = me.points * Long.parseLong(s(conf, "points_to_cents"));
                me.pointLog.add(0, obj("title", "积分兑换现金", "point", "" + (-me.points), "created_time", "" + now()));
                me.wallet.add(0, obj("title", "积分兑换", "created_time", "" + now(), "amount", "" + cents));
                me.balance += cents;
                me.points = 0;
                return null;
            }
            case "signin": {
                String today = LocalDate.now(ZONE).toString();
                if (today.equals(me.signinDay)) throw fail("今天已经签到过了");
                me.signinDay = today;
                long n = Long.parseLong(s(conf, "signin_points"));
                me.points += n;
                me.pointLog.add(0, obj("title", "每日签到", "point", "" + n, "created_time", "" + now()));
                return null;
            }
            case "geo":
                try {
                    me.lat = Double.parseDouble(r.get("lat"));
                    me.lng = Double.parseDouble(r.get("lng"));
                } catch (NumberFormatException e) {
                    throw fail("位置信息不正确");
                }
                me.lastActive = now();
                return obj("location", me.lat + "," + me.lng, "check_time_interval", s(conf, "check_time_interval"),
                        "max_ignorable_distance", s(conf, "max_ignorable_distance"));
            case "heartbeat":
                me.heartbeats++;
                me.lastActive = now();
                return obj("time_interval", s(conf, "heartbeat_interval"));
            case "usage":
                stats.add(obj("mid", me.mid(), "operation", r.get("operation"), "time", "" + now()));
                return null;
            case "chatstat":
                stats.add(obj("mid", me.mid(), "operation", "chat", "to", r.get("to"), "time", "" + now()));
                return null;
            case "chatusers": {
                JsonArray a = new JsonArray();
                for (String u : r.get("users").split(",")) {
                    for (JsonObject c : customers) {
                        if (s(c, "chat_username").equals(u))
                            a.add(obj("chat_username", u, "mid", s(c, "mid"), "nickname", s(c, "nickname"), "avatar", c.get("avatar").deepCopy()));
                    }
                    for (W w : waiters) {
                        if (s(w.p, "chat_username").equals(u))
                            a.add(obj("chat_username", u, "mid", w.mid(), "nickname", s(w.p, "nickname"), "avatar", w.p.get("avatar").deepCopy()));
                    }
                }
                if (a.size() == 0) throw fail("未找到聊天对象");
                return obj("list", a);
            }
            case "waiters":
                return waiterList(r);
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private void modify(W me, Req r) {
        JsonObject p = me.p, b = me.b();
        int n = 0;
        if (r.has("merchant_id")) {
            String id = r.get("merchant_id");
            if (!id.isEmpty()) {
                JsonObject m = merchant(id);
                b.addProperty("merchant_name", s(m, "merchant_name"));
                b.addProperty("merchant_address", s(m, "address"));
                b.addProperty("merchant_phone", s(m, "phone"));
                b.addProperty("merchant_introduce", s(m, "introduce"));
            }
            p.addProperty("merchant_id", id);
            b.addProperty("merchant_id", id);
            n++;
        } else if (r.has("merchant_name")) {
            p.addProperty("merchant_id", "0");
            b.addProperty("merchant_id", "0");
        }
        for (String k : new String[]{"nickname", "gender", "year", "city_id", "genre_id", "introduce", "district_id", "profile_is_secret"}) {
            if (!r.has(k)) continue;
            String v = r.get(k);
            if (k.equals("nickname") && (v.isEmpty() || v.length() > 20)) throw fail("昵称应为1-20个字");
            if (k.equals("gender") && !v.equals("male") && !v.equals("female")) throw fail("性别不正确");
            if (k.equals("year") && !v.isEmpty() && (!v.matches("\\d{4}") || Integer.parseInt(v) > LocalDate.now(ZONE).getYear()))
                throw fail("出生年份不正确");
            if (k.equals("city_id") && !contains(cities, "city_id", v)) throw fail("城市不存在");
            if (k.equals("genre_id") && !contains(genres, "id", v)) throw fail("类型不存在");
            if (k.equals("district_id") && !v.isEmpty() && !contains(districts, "district_id", v)) throw fail("区域不存在");
            if (k.equals("profile_is_secret") && !v.equals("0") && !v.equals("1")) throw fail("设置不正确");
            p.addProperty(k, v);
            n++;
        }
        for (String k : new String[]{"staff_code", "merchant_name", "merchant_address", "merchant_phone", "merchant_introduce", "price"}) {
            if (!r.has(k)) continue;
            if (k.equals("price") && prices(r.get(k)) == null) throw fail("价格格式不正确");
            b.addProperty(k, r.get(k));
            n++;
        }
        if (r.has("template_waiter_code")) {
            W t = null;
            for (W w : waiters) {
                if (s(w.p, "waiter_code").equals(r.get("template_waiter_code")) && w != me) t = w;
            }
            if (t == null) throw fail("未找到该技师编号");
            b.addProperty("price", s(t.b(), "price"));
            n++;
        }
        if (n == 0) throw fail("没有要修改的内容");
    }

    private JsonObject waiterList(Req r) {
        double lat = num(r.get("lat")), lng = num(r.get("lng"));
        String city = r.get("city_id"), gender = r.get("gender"), genre = r.get("genre_id"), merchant = r.get("merchant_id");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (W w : waiters) {
            if (!city.isEmpty() && !city.equals(s(w.p, "city_id"))) continue;
            if (!gender.isEmpty() && !gender.equals("all") && !gender.equals(s(w.p, "gender"))) continue;
            if (!genre.isEmpty() && !genre.equals("0") && !genre.equals(s(w.p, "genre_id"))) continue;
            if (!merchant.isEmpty() && !merchant.equals(s(w.b(), "merchant_id"))) continue;
            if (!r.get("dis").isEmpty() && num(km(lat, lng, w.lat, w.lng)) > num(r.get("dis"))) continue;
            JsonObject st = stats(w.mid());
            JsonArray album = new JsonArray();
            for (JsonElement e : w.p.getAsJsonArray("album")) album.add(s(e.getAsJsonObject(), "small_image_url"));
            String year = s(w.p, "year");
            l.add(obj("mid", w.mid(), "nickname", s(w.p, "nickname"), "gender", s(w.p, "gender"), "year", year,
                    "age", year.matches("\\d{4}") ? "" + (LocalDate.now(ZONE).getYear() - Integer.parseInt(year)) : "",
                    "avatar_url", s(w.p.getAsJsonObject("avatar"), "small_image_url"), "avatar", w.p.get("avatar").deepCopy(),
                    "lat", "" + w.lat, "lng", "" + w.lng, "dis", km(lat, lng, w.lat, w.lng), "last_active_time", "" + w.lastActive,
                    "genre_id", s(w.p, "genre_id"), "book_times", s(st, "book_times"), "comment_times", s(st, "comment_times"),
                    "comment_star", s(st, "comment_star"), "fav_rate", s(st, "fav_rate"), "is_star", s(w.p, "is_star"),
                    "is_certified", s(w.p, "is_certified"), "staff_certified_time", s(w.p, "staff_certified_time"),
                    "merchant_name", s(w.b(), "merchant_name"), "work_state", w.workState, "album", album,
                    "price", prices(s(w.b(), "price"))));
        }
        String by = r.get("orderby");
        if (by.equals("book_times") || by.equals("fav_rate")) sort(l, by, true);
        else if (by.equals("distance")) sort(l, "dis", false);
        else sort(l, "last_active_time", true);
        JsonObject d = new JsonObject();
        d.addProperty("page", page(r));
        d.add("list", slice(l, page(r)));
        return d;
    }

    // ---------------------------------------------------------------- state helpers

    private W newWaiter(String mid, String mobile, String password) {
        W w = new W();
        w.mobile = mobile;
        w.password = password;
        w.chatPassword = Long.toHexString(random.nextLong());
        w.p = obj("mid", mid, "waiter_code", "" + (790000 + Long.parseLong(mid)), "nickname", "", "gender", "", "year", "",
                "genre_id", "0", "city_id", "0", "district_id", "0", "merchant_id", "0", "introduce", "", "avatar", image(""),
                "album", new JsonArray(),
                "business", obj("merchant_id", "0", "merchant_name", "", "merchant_phone", "", "merchant_address", "",
                        "merchant_introduce", "", "staff_code", "", "price", "[]", "merchant_album", new JsonArray()),
                "passport_state", "register", "profile_audited_state", "auditable", "staff_audited_state", "",
                "is_certified", "0", "is_star", "0", "staff_certified_time", "0", "profile_is_secret", "0",
                "chat_username", "w" + mid);
        return w;
    }

    private void checkCode(String mobile, String type, String code) {
        String[] c = codes.get(mobile + "|" + type);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < now()) throw fail("验证码错误或已过期");
        codes.remove(mobile + "|" + type);
    }

    private String store(Req r, Req.Upload f) {
        String name = ++fileSeq + (f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : "");
        files.put(name, f);
        return fileUrl(r.host, name);
    }

    private String fileUrl(String host, String name) {
        return "http://" + (host != null ? host : "127.0.0.1:" + port) + "/api/files/" + name;
    }

    private JsonObject profile(String mid, String host) {
        JsonObject p = waiter(mid).p.deepCopy();
        p.addProperty("wxmp_following_qrcode_url", fileUrl(host, QRCODE));
        return p;
    }

    private W byMobile(String mobile) {
        for (W w : waiters) {
            if (w.mobile.equals(mobile) && !mobile.isEmpty()) return w;
        }
        return null;
    }

    private W findWaiter(String mid) {
        for (W w : waiters) {
            if (w.mid().equals(mid)) return w;
        }
        return null;
    }

    private W waiter(String mid) {
        W w = findWaiter(mid);
        if (w == null) throw fail("该技师不存在");
        return w;
    }

    private JsonObject findCustomer(String mid) {
        for (JsonObject c : customers) {
            if (s(c, "mid").equals(mid)) return c;
        }
        return null;
    }

    private JsonObject customer(String mid) {
        JsonObject c = findCustomer(mid);
        if (c == null) throw fail("用户不存在");
        return c;
    }

    private JsonObject merchant(String id) {
        for (JsonElement e : merchants) {
            if (s(e.getAsJsonObject(), "merchant_id").equals(id)) return e.getAsJsonObject();
        }
        throw fail("商户不存在");
    }

    private JsonObject findOrder(String id) {
        for (JsonObject o : orders) {
            if (s(o, "order_id").equals(id)) return o;
        }
        return null;
    }

    private List<JsonObject> myOrders(W me) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : orders) {
            if (s(o, "waiter_id").equals(me.mid()) && !s(o, "deleted").equals("1")) l.add(o);
        }
        return l;
    }

    private JsonObject myOrder(W me, String id) {
        JsonObject o = findOrder(id);
        if (o == null || !s(o, "waiter_id").equals(me.mid()) || s(o, "deleted").equals("1")) throw fail("订单不存在");
        return o;
    }

    private JsonObject commentOf(String orderId) {
        for (JsonObject c : comments) {
            if (s(c, "order_id").equals(orderId)) return c;
        }
        return null;
    }

    private Set<String> consumerIds(W me) {
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonObject o : orders) {
            if (s(o, "waiter_id").equals(me.mid())) ids.add(s(o, "customer_id"));
        }
        return ids;
    }

    private Set<String> followerIds(W me) {
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonObject f : follows) {
            if (s(f, "waiter_id").equals(me.mid())) ids.add(s(f, "customer_id"));
        }
        return ids;
    }

    private JsonObject stats(String mid) {
        int book = 0, n = 0, good = 0, ok = 0, bad = 0;
        double stars = 0;
        for (JsonObject o : orders) {
            if (s(o, "waiter_id").equals(mid)) book++;
        }
        for (JsonObject c : comments) {
            if (!s(c, "waiter_id").equals(mid)) continue;
            n++;
            stars += (num(s(c, "star_attitude")) + num(s(c, "star_environment")) + num(s(c, "star_service"))) / 3;
            if (s(c, "rank").equals("good")) good++;
            else if (s(c, "rank").equals("ok")) ok++;
            else bad++;
        }
        return obj("book_times", "" + book, "comment_times", "" + n,
                "comment_star", n == 0 ? "0" : String.format(Locale.US, "%.1f", stars / n),
                "rank_good", "" + good, "rank_ok", "" + ok, "rank_bad", "" + bad, "fav_rate", n == 0 ? "0" : "" + Math.round(good * 100.0 / n));
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject cu = customer(s(c, "customer_id"));
        return obj("comment_id", s(c, "comment_id"), "order_id", s(c, "order_id"), "commentator_id", s(cu, "mid"),
                "star_attitude", s(c, "star_attitude"), "star_environment", s(c, "star_environment"), "star_service", s(c, "star_service"),
                "comment_content", s(c, "comment_content"), "comment_time", s(c, "comment_time"), "is_real_avatar", s(c, "is_real_avatar"),
                "nickname", s(cu, "nickname"), "avatar", cu.get("avatar").deepCopy(),
                "comment_album", c.has("comment_album") ? c.get("comment_album").deepCopy() : new JsonArray());
    }

    private JsonObject orderInfo(JsonObject o) {
        JsonObject c = customer(s(o, "customer_id"));
        return obj("order_id", s(o, "order_id"), "order_state", s(o, "state"), "has_comment", commentOf(s(o, "order_id")) != null ? "1" : "0",
                "lat", s(o, "lat"), "lng", s(o, "lng"), "mid", s(c, "mid"), "nickname", s(c, "nickname"), "gender", s(c, "gender"),
                "year", s(c, "year"), "genre_id", o.has("genre_id") ? s(o, "genre_id") : s(waiter(s(o, "waiter_id")).p, "genre_id"),
                "mobile", s(o, "contact_mobile"), "avatar", c.get("avatar").deepCopy(), "booked_time", s(o, "booked_time"),
                "submitted_time", s(o, "submitted_time"), "confirmation", s(o, "confirmation"), "chat_username", s(c, "chat_username"));
    }

    private JsonObject customerOut(W me, JsonObject c) {
        String id = s(c, "mid");
        int book = 0, commented = 0;
        long latest = 0;
        for (JsonObject o : orders) {
            if (!s(o, "waiter_id").equals(me.mid()) || !s(o, "customer_id").equals(id)) continue;
            book++;
            latest = Math.max(latest, (long) num(s(o, "booked_time")));
            if (commentOf(s(o, "order_id")) != null) commented++;
        }
        String following = "0";
        for (JsonObject f : follows) {
            if (s(f, "waiter_id").equals(me.mid()) && s(f, "customer_id").equals(id)) following = s(f, "following_time");
        }
        return obj("id", id, "mid", id, "chat_username", s(c, "chat_username"), "nickname", s(c, "nickname"),
                "gender", s(c, "gender"), "year", s(c, "year"), "avatar", c.get("avatar").deepCopy(),
                "latest_booked_time", "" + latest, "following_time", following, "book_times", "" + book,
                "comment_times", "" + commented, "lat", s(c, "lat"), "lng", s(c, "lng"),
                "dis", km(me.lat, me.lng, num(s(c, "lat")), num(s(c, "lng"))));
    }

    // ---------------------------------------------------------------- small helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static JsonObject image(String url) {
        return obj("small_image_url", url, "large_image_url", url);
    }

    static Fail fail(String msg) {
        return new Fail(200, msg);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long weekStart() {
        return LocalDate.now(ZONE).with(DayOfWeek.MONDAY).atStartOfDay(ZONE).toEpochSecond();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String yuan(long cents) {
        return cents % 100 == 0 ? "" + cents / 100 : String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /** Unix seconds, or "yyyy-MM-dd HH:mm[:ss]" in GMT+8 */
    static long seconds(String v) {
        if (v.matches("\\d+")) return Long.parseLong(v);
        try {
            String f = v.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
            return LocalDateTime.parse(v, DateTimeFormatter.ofPattern(f)).atZone(ZONE).toEpochSecond();
        } catch (RuntimeException e) {
            throw fail("预约时间格式不正确");
        }
    }

    static String km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(Locale.US, "%.1f", 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** the price list held in a JSON string, or null when it is not an array of objects */
    static JsonArray prices(String json) {
        try {
            JsonElement e = JsonParser.parseString(json.isEmpty() ? "[]" : json);
            if (!e.isJsonArray()) return null;
            for (JsonElement i : e.getAsJsonArray()) {
                if (!i.isJsonObject()) return null;
            }
            return e.getAsJsonArray();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean contains(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (s(e.getAsJsonObject(), key).equals(value)) return true;
        }
        return false;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static int page(Req r) {
        return r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
    }

    static JsonArray slice(List<JsonObject> l, int page) {
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(l.size(), page * PAGE); i++) a.add(l.get(i).deepCopy());
        return a;
    }

    static void sort(List<JsonObject> l, final String key, final boolean desc) {
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Double.compare(num(s(a, key)), num(s(b, key)));
                return desc ? -c : c;
            }
        });
    }
}
