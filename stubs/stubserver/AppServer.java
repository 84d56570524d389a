/*
 * Stands in for the app's own server, which cannot be had: the main API (accounts, config,
 * packages, orders, task records and counts, converted-file list, FAQ, logs) and the converter
 * host (upload, /pollings, result files). It listens on 127.0.0.1 only and keeps its state in
 * memory. The SMS gateway and WeChat sign-in are plain stand-ins (the SMS code is logged, a
 * WeChat code names its account) and payment is never made: an order stays unpaid until a test
 * calls markOrderPaid. Conversions are done by Converter. It also stands in for the font host
 * (/soft/font/<name>), answering each font with a copy of one this machine has.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AppServer {
    private static final int FREE_USES_GUEST = 1, FREE_USES = 3, FREE_PAGES = 3, UPLOAD_MB_VIP = 100, UPLOAD_MB_GUEST = 5, UPLOAD_MB_FREE = 10;
    private static final String SERVER_ID = "1";
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "stubserver-convert"); t.setDaemon(true); return t; });
    private final File dir;
    private final SecureRandom random = new SecureRandom();
    private final String appSecret = hex(16);
    private int seq = 100;

    // state (guarded by this)
    private final Map<String, User> usersByToken = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();   // phone -> {code, epoch ms}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    private final Map<String, Record> records = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private User lastLogin;

    static final class User {
        String userId, token, mobile = "", nickname, wechat; long vipUntil; int vipTimes; Pack pack;
        boolean member() { return vipUntil * 1000 > System.currentTimeMillis() || vipTimes > 0; }
    }
    static final class Pack {
        final String id, name, money, days, limitNum, maxSize, batch, recommend;
        Pack(String id, String name, String money, String days, String limitNum, String maxSize, String batch, String recommend) {
            this.id = id; this.name = name; this.money = money; this.days = days; this.limitNum = limitNum; this.maxSize = maxSize; this.batch = batch; this.recommend = recommend;
        }
    }
    static final class Order { String id, payType, money; Pack pack; int num; User user; long createtime, paid; }
    static final class Job {
        String key, kind, handleType, error; int expected = 1; boolean started; volatile String state = "1"; long createtime; int id;
        final List<Converter.Upload> uploads = new ArrayList<>(); List<File> results; File result;
    }
    static final class Record {
        String key, name, server, handleType, userId, token, state = "1"; long size, createtime; int isread, id; boolean vip; User user;
    }

    private static final List<Pack> PACKS = List.of(
            new Pack("1", "月度会员", "29.90", "30", "50", "100", "1", "0"),
            new Pack("2", "季度会员", "59.90", "90", "100", "200", "1", "0"),
            new Pack("3", "年度会员", "99.90", "365", "200", "500", "1", "1"));
    private static final Pack SINGLE = new Pack("20", "按次购买", "2.00", "1", "1", "50", "0", "0");

    private AppServer() throws IOException {
        dir = Files.createTempDirectory("stubserver").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.createContext("/soft/font/", this::serveFont);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver-http"); t.setDaemon(true); return t; }));
    }

    /** Starts a server on a free loopback port. */
    public static AppServer start() {
        try { AppServer s = new AppServer(); s.http.start(); return s; } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** Base URL with a trailing slash, e.g. "http://127.0.0.1:41234/". */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); worker.shutdownNow(); deleteTree(dir); }

    // ---------- test hooks ----------

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) { return lastCodes.get(phone); }

    /** Marks an order paid (what the payment provider's callback would do): the user becomes a member. */
    public synchronized void markOrderPaid(String orderId) {
        for (Order o : orders) if (o.id.equals(orderId) && o.paid == 0) {
            o.paid = now();
            User u = o.user;
            if (o.pack == SINGLE) u.vipTimes += o.num;
            else u.vipUntil = Math.max(now(), u.vipUntil) + Long.parseLong(o.pack.days) * 86400L * o.num;
            if (u.pack == null || o.pack != SINGLE) u.pack = o.pack;
            return;
        }
        throw new IllegalArgumentException("no unpaid order " + orderId);
    }

    public synchronized void markLatestOrderPaid() {
        if (orders.isEmpty()) throw new IllegalStateException("no order");
        markOrderPaid(orders.get(orders.size() - 1).id);
    }

    // ---------- routing ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            Object answer;
            if (type.startsWith("multipart/")) answer = upload(path.substring(1), multipart(body, type));
            else {
                Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                answer = path.equals("/pollings") ? poll(f) : api(path.replaceFirst("^/api/", ""), f);
            }
            if (answer == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Object api(String op, Map<String, String> f) {
        switch (op) {
            case "sendsms": return sendSms(f.getOrDefault("mobile", ""));
            case "phonelogin": return phoneLogin(f);
            case "wechatlogin": return wechatLogin(f);
            case "bindphone": return bindPhone(f);
            case "userinfo": return userInfo(user(f.get("token")));
            case "logoutreason": {
                User u = user(f.get("token"));
                if (u == null) return ok(401, "登录已失效");
                log("account deleted, user " + u.userId + ", reason: " + f.get("reason"));
                usersByToken.remove(u.token); users.remove(u);
                return ok(1, "注销成功");
            }
            case "config": {
                Map<String, Object> d = new LinkedHashMap<>();
                int[] v = {UPLOAD_MB_VIP, FREE_USES_GUEST, FREE_USES, UPLOAD_MB_GUEST, UPLOAD_MB_FREE, FREE_PAGES};
                String[] k = {"upload_limit_vip", "free_exchange_limit_guest", "free_exchange_limit", "upload_limit_guest", "upload_limit_free", "other_free_page"};
                for (int i = 0; i < k.length; i++) d.put(k[i], Map.of("value", v[i]));
                return data(d);
            }
            case "packagelist": {
                List<Object> list = new ArrayList<>();
                for (Pack p : PACKS) list.add(packMap(p));
                return data(list);
            }
            case "singlepackage": return data(Map.of("id", SINGLE.id, "name", SINGLE.name, "price", SINGLE.money));
            case "submitorder": return submitOrder(f);
            case "orderlist": return orderList(f);
            case "filecount": return data(count(f));
            case "serviceaddress": {
                String base = url().substring(0, url().length() - 1);
                return data(Map.of("server", base, "serverid", SERVER_ID, "AppSecret", appSecret, "Referer", base));
            }
            case "downfileinfo": {
                Job j = jobs.get(f.getOrDefault("file_key", ""));
                if (j == null || !"3".equals(j.state)) return ok(0, j == null ? "文件不存在" : "2".equals(j.state) ? "转换失败" : "文件未转换完成");
                Map<String, Object> m = downInfo(j); m.put("success", true);
                return m;
            }
            case "addtask": return addTask(f);
            case "updatefilestate": {
                Record r = records.get(f.getOrDefault("file_key", ""));
                if (r == null) return ok(0, "记录不存在");
                r.state = f.getOrDefault("state", r.state);
                return ok(1, "ok");
            }
            case "fileslist": return filesList(f);
            case "rename": return rename(f.getOrDefault("file_key", ""), f.getOrDefault("new_file_name", ""));
            case "markread": {
                Record r = records.get(f.getOrDefault("file_key", ""));
                if (r == null) return ok(0, "记录不存在");
                r.isread = 1;
                return ok(1, "ok");
            }
            case "remove": {
                String key = f.getOrDefault("file_key", "");
                for (Record x : records.values()) if (String.valueOf(x.id).equals(key)) key = x.key; // the list rows send their id
                Record r = records.remove(key);
                Job j = jobs.remove(key);
                if (j != null) deleteTree(new File(dir, j.key));
                return r == null && j == null ? ok(0, "记录不存在") : ok(1, "删除成功");
            }
            case "issuetags": return data(List.of(Map.of("id", "1", "title", "会员问题"), Map.of("id", "2", "title", "转换问题"), Map.of("id", "3", "title", "账号问题")));
            case "issuelist": return data(faq(f.getOrDefault("id", "")));
            case "videoopen": return data(List.of(Map.of("is_ad", "0")));
            case "reporterror": case "deviceinfo": case "share": case "adconfig":
                log(op + " " + f);
                return ok(1, "ok");
            default: return null;
        }
    }

    // ---------- accounts ----------

    private Object sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) return ok(0, "手机号格式错误");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code + " (stand-in for the SMS gateway)");
        return ok(1, "验证码已发送");
    }

    private boolean codeOk(String phone, String code) {
        String[] c = smsCodes.get(phone);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60_000) return false;
        smsCodes.remove(phone);
        return true;
    }

    private Object phoneLogin(Map<String, String> f) {
        String phone = f.getOrDefault("mobile", "");
        if (!codeOk(phone, f.getOrDefault("code", ""))) return ok(0, "验证码错误");
        User u = null;
        for (User x : users) if (phone.equals(x.mobile)) u = x;
        if (u == null) { u = newUser(); u.mobile = phone; }
        return login(u);
    }

    /** Stand-in for WeChat's sign-in: the code stands for the WeChat account it was issued to. */
    private Object wechatLogin(Map<String, String> f) {
        String code = f.getOrDefault("code", "");
        if (code.isEmpty()) return ok(0, "微信授权失败");
        User u = null;
        // WeChat's own sign-in codes are used only once: the server exchanges them with WeChat for
        // the account's openid. In this stub the code string itself is the account key. Sending
        // the same code again logs into the same user, and WeChat is never asked.
        for (User x : users) if (code.equals(x.wechat)) u = x;
        if (u == null) { u = newUser(); u.wechat = code; }
        return login(u);
    }

    private Object bindPhone(Map<String, String> f) {
        User u = lastLogin; // the call names no account: the one last logged in
        if (u == null) return ok(401, "请先登录");
        String phone = f.getOrDefault("mobile", "");
        if (!codeOk(phone, f.getOrDefault("code", ""))) return ok(0, "验证码错误");
        for (User x : users) if (x != u && phone.equals(x.mobile)) return ok(0, "该手机号已绑定其他账号");
        u.mobile = phone;
        return ok(1, "绑定成功");
    }

    private User newUser() {
        User u = new User();
        u.userId = String.valueOf(++seq);
        u.nickname = "用户" + u.userId;
        users.add(u);
        return u;
    }

    private Object login(User u) {
        if (u.token != null) usersByToken.remove(u.token);
        u.token = hex(16);
        usersByToken.put(u.token, u);
        lastLogin = u;
        return data(Map.of("userInfo", Map.of("token", u.token, "user_id", u.userId)));
    }

    private User user(String token) { return token == null ? null : usersByToken.get(token); }

    /** The user a call names by token or by user id, or null. */
    private User named(String tokenOrId) {
        User u = user(tokenOrId);
        for (User x : users) if (u == null && x.userId.equals(tokenOrId)) u = x;
        return u;
    }

    private Object userInfo(User u) {
        if (u == null) return ok(401, "登录已失效");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.userId); d.put("user_id", u.userId); d.put("username", u.mobile.isEmpty() ? u.nickname : u.mobile);
        d.put("nickname", u.nickname); d.put("avatar", ""); d.put("mobile", u.mobile);
        boolean member = u.member();
        d.put("isvip", member ? "1" : "0");
        d.put("vip_type", !member ? "0" : u.vipUntil * 1000 > System.currentTimeMillis() ? "1" : "2");
        d.put("vip_times", String.valueOf(u.vipTimes));
        int used = 0;
        for (Record r : records.values()) if (r.user == u && !r.vip && !"2".equals(r.state)) used++;
        d.put("free_times", String.valueOf(Math.max(0, FREE_USES - used)));
        d.put("have_singleday_package", "0");
        d.put("file_merge_limit", member ? "20" : "0");
        d.put("unread", 0);
        if (member && u.pack != null) {
            Map<String, Object> vip = new LinkedHashMap<>();
            vip.put("id", u.pack.id); vip.put("package_id", u.pack.id); vip.put("user_id", u.userId); vip.put("name", u.pack.name);
            vip.put("money", u.pack.money); vip.put("num", String.valueOf(u.vipTimes));
            vip.put("exptime", String.valueOf(u.vipUntil)); vip.put("createtime", String.valueOf(now()));
            vip.put("package_auth", Map.of("file_maxsize", u.pack.maxSize, "file_limit_num", u.pack.limitNum, "have_watermark", "0",
                    "table_merge", "1", "batch_process", u.pack.batch));
            d.put("vip", vip);
        }
        return data(d);
    }

    // ---------- packages and orders ----------

    private static Map<String, Object> packMap(Pack p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id); m.put("name", p.name); m.put("money", p.money); m.put("market_price", new BigDecimal(p.money).multiply(BigDecimal.valueOf(2)).toPlainString());
        m.put("expdate", p.days); m.put("exptime_text", p.days + "天"); m.put("file_limit_num", p.limitNum); m.put("file_maxsize", p.maxSize);
        m.put("batch_process", p.batch); m.put("have_watermark", "0"); m.put("table_merge", "1"); m.put("limit", p.limitNum); m.put("recommend", p.recommend);
        m.put("include", List.of("PDF转换", "文档转换", "图片处理", "批量处理"));
        return m;
    }

    private Object submitOrder(Map<String, String> f) {
        User u = user(f.get("account"));
        if (u == null) return ok(401, "请先登录");
        Pack p = SINGLE.id.equals(f.get("package_id")) ? SINGLE : null;
        for (Pack x : PACKS) if (x.id.equals(f.get("package_id"))) p = x;
        if (p == null) return ok(0, "套餐不存在");
        String n = f.getOrDefault("num", "1");
        if (!n.matches("[1-9]\\d{0,3}")) return ok(0, "购买数量错误");
        Order o = new Order();
        o.id = "SO" + System.currentTimeMillis() + (++seq); o.pack = p; o.num = Integer.parseInt(n); o.user = u; o.createtime = now();
        o.payType = "wechat".equals(f.get("paytype")) ? "wechat" : "alipay";
        o.money = new BigDecimal(p.money).multiply(BigDecimal.valueOf(o.num)).toPlainString();
        orders.add(o);
        log("order " + o.id + " created, unpaid: " + p.name + " x" + o.num + " via " + o.payType);
        if (o.payType.equals("wechat")) {
            Map<String, Object> pay = new LinkedHashMap<>();
            // Real WeChat Pay app parameters come from a prepay order placed with WeChat Pay.
            // appid is the app's registered WeChat id, and sign is computed with the merchant key.
            // In this stub appid is a fixed word, prepayid is this server's own order id, and sign
            // is random hex, so WeChat cannot start a payment from them.
            pay.put("appid", "stubserver"); pay.put("partnerid", SERVER_ID); pay.put("prepayid", o.id); pay.put("package", "Sign=WXPay");
            pay.put("noncestr", hex(8)); pay.put("timestamp", String.valueOf(o.createtime)); pay.put("sign", hex(16));
            return data(pay);
        }
        // An Alipay app-pay order string carries app_id, method, charset, timestamp, biz_content
        // and an RSA signature over those fields. This stub returns a bare query of order id,
        // amount and subject, with random hex in place of the signature.
        return data("out_trade_no=" + o.id + "&total_amount=" + o.money + "&subject=" + p.name + "&sign=" + hex(16));
    }

    private Object orderList(Map<String, String> f) {
        User u = lastLogin; // the call names no account: the one last logged in
        if (u == null) return ok(401, "请先登录");
        List<Object> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.user != u) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            long exp = o.paid == 0 ? 0 : o.pack == SINGLE ? 0 : u.vipUntil;
            m.put("name", o.pack.name); m.put("money", o.money); m.put("paytype", o.payType.equals("wechat") ? "微信支付" : "支付宝");
            m.put("status", o.paid == 0 ? "未支付" : exp == 0 || exp > now() ? "使用中" : "已过期");
            m.put("createtime", o.createtime); m.put("exptime", exp);
            list.add(m);
        }
        return data(page(list, f.get("page"), f.get("size")));
    }

    // ---------- records and counts ----------

    private Object addTask(Map<String, String> f) {
        String key = f.getOrDefault("file_key", "");
        if (key.isEmpty()) return ok(0, "file_key为空");
        Record r = new Record();
        r.key = key; r.name = f.getOrDefault("file_name", ""); r.server = f.getOrDefault("server", "");
        r.handleType = f.getOrDefault("handle_type", ""); r.userId = f.getOrDefault("userid", ""); r.token = f.getOrDefault("token", "");
        r.size = f.getOrDefault("file_size", "").matches("\\d+") ? Long.parseLong(f.get("file_size")) : 0;
        r.createtime = now(); r.id = ++seq;
        r.user = named(r.token) != null ? named(r.token) : named(r.userId);
        r.vip = r.user != null && r.user.member();
        if ("local".equals(r.server)) r.state = "3";
        records.put(key, r);
        return ok(1, "ok");
    }

    /** E2: uses by one user or device; type "0" = every kind, is_free/is_vip "1" = only uses made as a non-member/member, is_today "1" = today only. */
    private int count(Map<String, String> f) {
        String id = f.getOrDefault("userid", ""), type = f.getOrDefault("type", "0");
        User u = named(id);
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int n = 0;
        for (Record r : records.values()) {
            boolean mine = !id.isEmpty() && (id.equals(r.userId) || id.equals(r.token)) || u != null && r.user == u;
            if (!mine || "2".equals(r.state)) continue;
            if (!type.isEmpty() && !type.equals("0") && !type.equals(r.handleType)) continue;
            if ("1".equals(f.get("is_free")) && r.vip || "1".equals(f.get("is_vip")) && !r.vip) continue;
            if ("1".equals(f.get("is_today")) && r.createtime < today) continue;
            n++;
        }
        return n;
    }

    private Object filesList(Map<String, String> f) {
        User u = user(f.get("token"));
        if (u == null) return ok(401, "登录已失效");
        // the files tab sends its sort popup's choice as "date" (createtime, new_file_size or new_file_name) and "name" (asc or desc)
        String keyword = f.getOrDefault("keyword", "").toLowerCase(), type = f.getOrDefault("type", ""), order = f.getOrDefault("name", "");
        String key = f.getOrDefault("date", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Record r : records.values()) {
            if (r.user != u) continue;
            Map<String, Object> m = fileMap(r);
            String n = ((String) m.get("new_file_name")).toLowerCase();
            if (!n.contains(keyword) || !typeMatches(type, Converter.ext(n))) continue;
            list.add(m);
        }
        Comparator<Map<String, Object>> c = key.equals("new_file_size") ? Comparator.comparing(m -> (long) m.get("new_file_size"))
                : key.equals("new_file_name") ? Comparator.comparing(m -> (String) m.get("new_file_name"))
                : Comparator.comparing(m -> (long) m.get("createtime") * 1_000_000L + Long.parseLong((String) m.get("id")));
        if (!order.equals("asc")) c = c.reversed();
        list.sort(c);
        return data(page(new ArrayList<>(list), f.get("page"), f.get("pagesize")));
    }

    private static boolean typeMatches(String type, String ext) {
        switch (type) {
            case "": return true;
            case "zip": return ext.matches("zip|rar|7z");
            case "pdf": return ext.equals("pdf");
            case "image": return ext.matches("jpe?g|png|bmp|gif|ico|webp");
            case "video": return ext.matches("mp4|mov|avi|mkv|3gp|flv|wmv");
            case "word": return ext.matches("docx?");
            case "ppt": return ext.matches("pptx?");
            default: return ext.equals(type);
        }
    }

    private Map<String, Object> fileMap(Record r) {
        Map<String, Object> m = new LinkedHashMap<>();
        Job j = jobs.get(r.key);
        boolean done = j != null && "3".equals(j.state);
        m.put("id", String.valueOf(r.id)); m.put("file_key", r.key); m.put("handle_type", r.handleType);
        m.put("new_file_name", done ? j.result.getName() : r.name);
        m.put("new_file_size", done ? j.result.length() : r.size);
        m.put("createtime", r.createtime);
        m.put("fileurl", done && j.results.size() == 1 ? fileUrl(j) : "");
        m.put("downloadurl", done ? fileUrl(j) : "");
        m.put("server", r.server); m.put("status", j != null ? j.state : r.state); m.put("isread", r.isread);
        return m;
    }

    private Object rename(String key, String newName) {
        Record r = records.get(key);
        Job j = jobs.get(key);
        if (r == null && j == null || newName.isBlank() || newName.matches(".*[/\\\\].*")) return ok(0, "重命名失败");
        if (j != null && "3".equals(j.state)) {
            String ext = Converter.ext(j.result.getName());
            if (!Converter.ext(newName).equals(ext)) newName = newName + "." + ext;
            File to = new File(j.result.getParentFile(), newName);
            if (!j.result.renameTo(to)) return ok(0, "重命名失败");
            if (j.results.size() == 1) j.results = List.of(to);
            j.result = to;
        }
        if (r != null) r.name = newName;
        if (j == null || !"3".equals(j.state)) return data(Map.of("file_key", key, "new_file_name", newName, "fileurl", "", "downloadurl", ""));
        return downInfo(j);
    }

    // ---------- converter host ----------

    private synchronized Object upload(String kind, List<Object[]> parts) {
        Map<String, List<String>> fields = new HashMap<>();
        List<Object[]> files = new ArrayList<>();
        for (Object[] p : parts) {
            if (p[1] != null) files.add(p);
            else fields.computeIfAbsent((String) p[0], k -> new ArrayList<>()).add(new String((byte[]) p[2], StandardCharsets.UTF_8));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        String key = Converter.last(fields, "file_key");
        boolean known = kind.matches("(doc|pdf|cad|img|ebook)/[a-z0-9]+");
        if (!known || key.isEmpty() || !key.matches("[A-Za-z0-9]+") || !appSecret.equals(Converter.last(fields, "AppSecret")) || !SERVER_ID.equals(Converter.last(fields, "serverid"))
                || files.isEmpty() && !jobs.containsKey(key)) {
            answer.put("code", 0); answer.put("msg", known ? "参数错误" : "不支持的转换"); answer.put("success", false);
            return answer;
        }
        Job j = jobs.computeIfAbsent(key, k -> { Job n = new Job(); n.key = k; n.kind = kind; n.createtime = now(); n.id = ++seq; return n; });
        j.handleType = handleType(kind, Converter.last(fields, "data_format"));
        if (Converter.last(fields, "n").matches("\\d+")) j.expected = Math.max(1, Integer.parseInt(Converter.last(fields, "n")));
        for (Object[] p : files) {
            String name = new File((String) p[1]).getName().replaceAll("[^\\p{L}\\p{N}._ ()-]", "_");
            File f = new File(dir, key + "/in/" + j.uploads.size() + "/" + (name.isEmpty() ? "file" : name));
            f.getParentFile().mkdirs();
            try { Files.write(f.toPath(), (byte[]) p[2]); } catch (IOException e) { throw new IllegalStateException(e); }
            j.uploads.add(new Converter.Upload(f, fields));
        }
        if (j.uploads.size() >= j.expected && !j.started) { j.started = true; worker.submit(() -> run(j)); }
        answer.put("code", 1); answer.put("msg", "上传成功"); answer.put("success", true);
        answer.put("file_key", key); answer.put("handle_type", j.handleType); answer.put("uploadid", String.valueOf(j.uploads.size()));
        return answer;
    }

    private void run(Job j) {
        try {
            List<File> out = Converter.convert(j.kind, j.uploads, new File(dir, j.key + "/out"));
            File result = out.get(0);
            if (out.size() > 1) { result = new File(dir, j.key + "/" + Converter.stem(out.get(0).getName()).replaceAll("_\\d+$", "") + ".zip"); Converter.zip(out, result); }
            synchronized (this) { j.results = out; j.result = result; j.state = "3"; }
            log("job " + j.key + " (" + j.kind + ") done: " + result.getName());
        } catch (Throwable e) {
            synchronized (this) { j.error = String.valueOf(e); j.state = "2"; }
            log("job " + j.key + " (" + j.kind + ") failed: " + e);
        }
    }

    private synchronized Object poll(Map<String, String> f) {
        Job j = jobs.get(f.getOrDefault("file_key", ""));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", j == null ? 0 : 1); m.put("msg", j == null ? "文件不存在" : j.error == null ? "ok" : j.error); m.put("success", j != null);
        if (j != null) m.put("data", List.of(Map.of("state", j.state)));
        return m;
    }

    private static String handleType(String kind, String format) {
        String op = kind.substring(kind.indexOf('/') + 1);
        if (kind.equals("doc/merge")) return (format.startsWith("xls") ? "excel" : format.startsWith("ppt") ? "ppt" : "word") + "merge";
        if (kind.equals("img/compress")) return "imagecompress";
        return kind.startsWith("pdf/") && !op.matches("pdf.*|split") ? "pdf" + op : op;
    }

    private Map<String, Object> downInfo(Job j) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", String.valueOf(j.id)); d.put("file_key", j.key); d.put("createtime", String.valueOf(j.createtime));
        d.put("fileurl", j.results.size() == 1 ? fileUrl(j) : ""); d.put("downloadurl", fileUrl(j)); d.put("new_file_name", j.result.getName());
        return data(d);
    }

    private String fileUrl(Job j) { return url() + "files/" + j.key + "/" + j.result.getName(); }

    private void serveFile(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        Job j;
        synchronized (this) { j = slash < 0 ? null : jobs.get(rest.substring(0, slash)); }
        if (j == null || j.result == null || !j.result.getName().equals(rest.substring(slash + 1))) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(j.result.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
        ex.sendResponseHeaders(200, j.result.length());
        try (OutputStream o = ex.getResponseBody()) { Files.copy(j.result.toPath(), o); }
    }

    /** Font downloads (/soft/font/<name>): each name gets a copy of a font this machine has, the CJK fallback font. */
    private void serveFont(HttpExchange ex) throws IOException {
        File font = new File("/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf");
        ex.sendResponseHeaders(200, font.length());
        try (OutputStream o = ex.getResponseBody()) { Files.copy(font.toPath(), o); }
    }

    // ---------- FAQ ----------

    private static List<Object> faq(String tag) {
        String[][] all = {
                {"1", "如何开通会员？", "在“我的”页面点击开通会员，选择套餐并完成支付。"},
                {"1", "会员到期后文件还在吗？", "已转换的文件仍在文件列表中，可以继续下载。"},
                {"2", "转换失败怎么办？", "请检查文件是否损坏或加密，加密文件请先输入密码后再转换。"},
                {"2", "转换后的文件在哪里？", "在“文件”页面可以查看、重命名和下载转换后的文件。"},
                {"3", "如何绑定手机号？", "在设置中选择绑定手机，输入收到的验证码即可。"},
                {"3", "如何注销账号？", "在设置中选择注销账号并填写原因，注销后数据无法恢复。"}};
        List<Object> list = new ArrayList<>();
        for (String[] e : all) if (e[0].equals(tag)) list.add(Map.of("id", e[0], "title", e[1], "content", e[2]));
        return list;
    }

    // ---------- helpers ----------

    private static Map<String, Object> ok(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code); m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> data(Object data) { Map<String, Object> m = ok(1, "ok"); m.put("data", data); return m; }

    private static Map<String, Object> page(List<Object> all, String page, String size) {
        int p = page != null && page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
        int s = size != null && size.matches("\\d+") ? Math.max(1, Integer.parseInt(size)) : 10;
        int from = Math.min(all.size(), (p - 1) * s);
        return Map.of("total", String.valueOf(all.size()), "data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + s))));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The parts of a multipart/form-data body, each {name, filename or null, bytes}. */
    static List<Object[]> multipart(byte[] body, String contentType) {
        String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Object[]> parts = new ArrayList<>();
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = head.replaceFirst("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            String file = head.matches("(?s).*filename=\"[^\"]*\".*") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            int end = next - 2; // the CRLF before the boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            parts.add(new Object[]{name, file, content});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static void log(String line) { System.out.println("[stubserver] " + line); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }
}
