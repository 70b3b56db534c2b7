package com.lanlalix.server;

/*
 * Stand-in for the app's backend, both hosts on one JDK HttpServer: the API host (members, SMS codes, comments,
 * follows, self-media, circle, magazines, gold tasks, orders, feedback) at "/" and the static data host (channel
 * list and pages, content by key, magazine lists, start settings, web pages, images) under "/data/".
 * Every JSON answer is {"code":0,"message":"","data":...}; code != 0 is an error. State starts from seed.json
 * and lives in memory. Paying by Alipay / WeChat only builds the order, which stays unpaid.
 */
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BiPredicate;
import java.util.regex.*;
import java.util.zip.*;
import static java.nio.charset.StandardCharsets.*;

public class BackendServer implements HttpHandler {
    public static final int ERROR = 1, NOT_LOGGED_IN = 4, NOT_ENOUGH = 5;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String[] IMAGES = {"thumb", "thumblist", "thumblistbig", "thumbig", "thumbcontentbig", "thumb_slider_new"};
    /** the data (seed.json plus "orders" and "feedback"), open to tests */
    public final JsonObject db;
    private final HttpServer http;
    private final Map<String, String> auths = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> tasksDone = new HashSet<>();
    private final Random random = new SecureRandom();
    private final String secret = Long.toHexString(random.nextLong());
    private String base;
    private int seq = 100;

    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    /** port 0 picks a free port; binds the loopback address only */
    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    private BackendServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        db.add("orders", new JsonArray());
        db.add("feedback", new JsonArray());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized String lastSmsCode(String mobile) { return lastCodes.get(mobile); }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ry.port", 8090));
        System.out.println("BackendServer: API http://localhost:" + s.port() + "/  data http://localhost:" + s.port() + "/data/");
        Thread.currentThread().join();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", ""), type = "application/json; charset=utf-8";
        if (path.startsWith("data/")) path = path.substring(5);
        base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/data/";
        Map<String, String> p = new HashMap<String, String>() { // a missing parameter reads as ""
            @Override public String get(Object k) { return getOrDefault(k, ""); }
        };
        Map<String, byte[]> files = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int status = 200, code = 0;
        byte[] out;
        try {
            form(ex.getRequestURI().getRawQuery(), p);
            if (ct.startsWith("multipart/")) multipart(body.toByteArray(), ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
            else if (ct.contains("urlencoded")) form(body.toString("UTF-8"), p);
            if (path.startsWith("img/") || path.startsWith("upload/")) {
                type = "image/png";
                out = path.startsWith("img/") ? png(path) : uploads.get(path);
                if (out == null) throw new ApiError(404, "no file");
            } else if (path.startsWith("page/")) {
                type = "text/html; charset=utf-8";
                out = page(path.substring(5)).replace("\"@/", "\"" + base).getBytes(UTF_8);
            } else if (path.equals("app/update.apk")) {
                type = "application/vnd.android.package-archive";
                out = GSON.toJson(db.getAsJsonObject("setting").get("version")).getBytes(UTF_8); // the update package: its version note
            } else out = envelope(0, "", route(path, p, files));
        } catch (ApiError e) {
            type = "application/json; charset=utf-8";
            code = e.code;
            if (code == 404) status = 404;
            out = envelope(code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            out = envelope(code = ERROR, "服务器错误: " + e, null);
        }
        System.out.println("[BackendServer] " + ex.getRequestMethod() + " /" + path + " " + p.keySet() + " -> " + status + "/" + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    private byte[] envelope(int code, String message, JsonElement data) {
        JsonObject o = obj("code", code, "message", message, "data", data == null ? JsonNull.INSTANCE : data);
        return GSON.toJson(o).replace("\"@/", "\"" + base).getBytes(UTF_8);
    }

    private JsonElement route(String path, Map<String, String> p, Map<String, byte[]> files) {
        JsonObject me = me(p);
        String eid = p.get("eid"), text = p.get("content").trim();
        switch (path) {
            case "index/index": return goldTask(need(me), p);
            case "content/search": {
                String kw = p.get("keyword").trim();
                if (kw.isEmpty()) throw err("请输入关键字");
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject c : news("1")) if ((s(c, "title") + s(c, "summary")).contains(kw)) l.add(item(c));
                return page(l, p);
            }
            case "content/statistics": {
                JsonObject c = content(p.get("contentId"));
                inc(c, "pv");
                int n = 0;
                for (JsonObject m : list("comments")) if (s(m, "topicid").equals(s(c, "id"))) n++;
                return obj("comments", "" + n, "support", "" + num(s(c, "support"), 0), "pv", s(c, "pv"));
            }
            case "comment/lists": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject c : comments()) if (isMain(c) && s(c, "topicid").equals(p.get("topicId"))) {
                    JsonObject o = commentItem(c);
                    JsonArray children = new JsonArray();
                    for (JsonObject r : replies(s(c, "commentid"))) children.add(commentItem(r));
                    o.add("children", children);
                    l.add(o);
                }
                return page(l, p);
            }
            case "comment/idData": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject r : replies(p.get("McommentId"))) l.add(commentItem(r));
                return page(l, 1, Integer.MAX_VALUE);
            }
            case "comment/add": {
                need(me);
                if (text.isEmpty()) throw err("评论内容不能为空");
                String topic = s(content(p.get("topicId")), "id"), mid = p.get("mCommentId"), fid = p.get("followId");
                if (mid.isEmpty() || mid.equals("0")) mid = fid = "0";
                else {
                    JsonObject main = find("comments", "commentid", mid);
                    if (main == null) throw err("评论不存在");
                    if (!isMain(main)) mid = s(main, "mcommentid");
                    if (find("comments", "commentid", fid) == null) fid = mid;
                }
                db.getAsJsonArray("comments").add(obj("commentid", "" + nextId("comments", "commentid"), "topicid", topic,
                        "createdby", s(me, "userId"), "content", text, "created", "" + now(), "mcommentid", mid, "followid", fid,
                        "supports", 0, "likers", new JsonArray()));
                return obj("msg", "评论成功");
            }
            case "comment/support": {
                need(me);
                JsonObject c = find("comments", "commentid", p.get("commentId"));
                if (c == null) throw err("评论不存在");
                JsonPrimitive who = new JsonPrimitive(s(me, "userId"));
                if (c.getAsJsonArray("likers").contains(who)) throw err("您已经赞过了");
                c.getAsJsonArray("likers").add(who);
                inc(c, "supports");
                return obj("supports", s(c, "supports"));
            }
            case "member/login": {
                String u = p.get("username");
                for (JsonObject m : list("members"))
                    if (!u.isEmpty() && (u.equals(s(m, "username")) || u.equals(s(m, "mobile")))) {
                        if (m.has("password") && s(m, "password").equals(p.get("password"))) return login(m);
                        throw err("密码错误");
                    }
                throw err("用户不存在");
            }
            case "member/thirdParty": {
                String id = p.get("unionid");
                if (id.isEmpty()) id = p.get("openid");
                if (id.isEmpty()) throw err("缺少第三方账号");
                JsonObject m = find("members", "unionid", id);
                if (m == null) {
                    m = newMember("wx_" + id, "");
                    m.addProperty("unionid", id);
                    if (!p.get("nickname").isEmpty()) m.addProperty("nickName", p.get("nickname"));
                    if (!p.get("avatar").isEmpty()) m.addProperty("avatar", p.get("avatar"));
                    m.addProperty("userSex", p.get("sex"));
                }
                return login(m);
            }
            case "member/sendMobileMessage": {
                String mobile = p.get("mobile"), check = p.get("checkMobile");
                if (!mobile.matches("1\\d{10}")) throw err("手机号格式有误");
                boolean known = find("members", "mobile", mobile) != null;
                if (check.equals("1") && !known) throw err("该手机号未注册");
                if (check.equals("2") && known) throw err("该手机号已注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                lastCodes.put(mobile, code);
                // No SMS goes out here: the code is only printed to standard output and kept in
                // lastCodes for lastSmsCode, so a client must read it from the log or from a test.
                System.out.println("[BackendServer] SMS code for " + mobile + ": " + code);
                return obj("mobile", mobile);
            }
            case "member/register": {
                String mobile = p.get("mobile");
                if (find("members", "mobile", mobile) != null) throw err("该手机号已注册");
                if (p.get("password").isEmpty()) throw err("密码不能为空");
                checkCode(p);
                JsonObject m = newMember(mobile, mobile);
                m.addProperty("password", p.get("password"));
                return login(m);
            }
            case "member/resetPassword": {
                JsonObject m = find("members", "mobile", p.get("mobile"));
                if (m == null) throw err("该手机号未注册");
                if (p.get("password").isEmpty()) throw err("密码不能为空");
                checkCode(p);
                m.addProperty("password", p.get("password"));
                return login(m);
            }
            case "member/bindMobile": {
                need(me);
                JsonObject other = find("members", "mobile", p.get("mobile"));
                if (other != null && other != me) throw err("该手机号已绑定其他账号");
                checkCode(p);
                me.addProperty("mobile", p.get("mobile"));
                me.addProperty("mobileAuth", 1);
                return info(me, p.get("userAuth"));
            }
            case "member/updateData": {
                need(me);
                for (String k : new String[]{"nickName", "userAddress", "position", "company", "email"})
                    if (p.containsKey(k)) me.addProperty(k, p.get(k));
                return info(me, p.get("userAuth"));
            }
            case "member/avatar": {
                need(me);
                byte[] f = files.get("avatar");
                if (f == null || f.length == 0) throw err("请选择头像");
                String name = "upload/avatar" + s(me, "userId") + "_" + (++seq) + ".png";
                uploads.put(name, f);
                me.addProperty("avatar", "@/" + name);
                return info(me, p.get("userAuth"));
            }
            case "member/follow": {
                need(me);
                String type = "weMedia".equals(p.get("type")) ? "weMedia" : "member", id = p.get("userId");
                if (type.equals("weMedia") ? find("weMedias", "id", id) == null : member(id) == null || member(id) == me)
                    throw err("关注对象不存在");
                JsonArray f = me.getAsJsonArray("follows");
                JsonPrimitive key = new JsonPrimitive(type + ":" + id);
                String exec = p.get("exec");
                boolean on = exec.equals("create") || !exec.equals("cancel") && !f.contains(key);
                f.remove(key);
                if (on) f.add(key);
                return obj("msg", on ? "关注成功" : "已取消关注");
            }
            case "member/goldTask": return db.get("tasks").deepCopy();
            case "member/ideaBack": {
                need(me);
                if (text.isEmpty()) throw err("请输入反馈意见");
                db.getAsJsonArray("feedback").add(obj("userId", s(me, "userId"), "content", text, "time", fmt(now())));
                return obj("msg", "感谢您的反馈");
            }
            case "weMedia/lists": {
                List<JsonObject> ws = list("weMedias");
                String kw = p.get("keyword");
                ws.removeIf(w -> !(s(w, "name") + s(w, "desc")).contains(kw));
                ws.sort(Comparator.comparingInt(w -> -fans("weMedia:" + s(w, "id"))));
                JsonArray hot = new JsonArray();
                List<JsonElement> commend = new ArrayList<>();
                for (JsonObject w : ws) {
                    hot.add(weMedia(w, me));
                    if (!kw.isEmpty() || w.has("commend") && w.get("commend").getAsBoolean()) commend.add(weMedia(w, me));
                }
                JsonObject pg = page(commend, p);
                return obj("hot", hot, "commend", pg.get("items"), "isNextPage", pg.get("isMore"));
            }
            case "weMedia/follow": {
                need(me);
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject w : list("weMedias")) if (follows(me, "weMedia:" + s(w, "id"))) l.add(weMedia(w, me));
                return page(l, p);
            }
            case "weMedia/detail": {
                JsonObject w = find("weMedias", "id", p.get("weMediaId"));
                if (w == null) throw err("自媒体不存在");
                return weMedia(w, me);
            }
            case "weMedia/circleLists": {
                String id = p.get("weMediaId");
                return page(dynamics((c, t) -> s(t, "wid").equals(id)), p);
            }
            case "circle/trends": {
                String type = p.get("type");
                String uid = type.equals("my") ? s(need(me), "userId") : type.equals("other") ? p.get("userId") : null;
                return page(dynamics((c, t) -> uid != null ? uid.equals(s(c, "createdby")) : me == null
                        || s(me, "userId").equals(s(c, "createdby")) || follows(me, "member:" + s(c, "createdby"))), p);
            }
            case "circle/bookFriends": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject m : list("members")) if (m != me) l.add(friend(m, me));
                return page(l, p);
            }
            case "circle/relatedInfo": {
                JsonObject u = "my".equals(p.get("type")) ? need(me) : member(p.get("userId"));
                if (u == null) throw err("用户不存在");
                String key = "member:" + s(u, "userId");
                JsonArray mags = new JsonArray();
                for (JsonElement r : u.getAsJsonArray("rss")) mags.add(mag(magazine(s(r.getAsJsonObject(), "eid"))));
                return obj("nickName", s(u, "nickName"), "avatar", avatar(u), "address", s(u, "userAddress"),
                        "followMy", "" + fans(key), "myFollow", "" + u.getAsJsonArray("follows").size(), "isFollow", follows(me, key),
                        "isShowFollowButton", u != me, "countSupports", friend(u, me).get("countSupport"), "magazine", mags);
            }
            case "magazine/editionDetail": return mag(magazine(eid));
            case "magazine/checkRss": {
                magazine(eid);
                boolean rss = subscribed(need(me), eid);
                JsonArray data = new JsonArray();
                if (rss) for (JsonObject c : list("contents"))
                    if (c.has("section") && s(c, "eid").equals(eid)) data.add(obj("key", fullKey(c), "contentId", s(c, "id")));
                return obj("isRss", rss, "data", data);
            }
            case "magazine/myRss": {
                JsonObject u = "other".equals(p.get("type")) ? member(p.get("userId")) : need(me);
                if (u == null) throw err("用户不存在");
                boolean exchanged = "1".equals(p.get("isExchange")) || "2".equals(p.get("isExchange"));
                List<JsonElement> l = new ArrayList<>();
                for (JsonElement e : u.getAsJsonArray("rss"))
                    if (!exchanged || e.getAsJsonObject().get("exchange").getAsBoolean()) l.add(0, mag(magazine(s(e.getAsJsonObject(), "eid"))));
                return page(l, p);
            }
            case "magazine/goldShop": {
                List<JsonElement> l = new ArrayList<>();
                for (JsonObject m : magazines()) if (s(m, "isExchange").equals("1")) l.add(mag(m));
                return page(l, p);
            }
            case "pay/lists": return db.get("payItems").deepCopy();
            case "pay/buildOrder": {
                need(me);
                JsonObject item = find("payItems", "id", eid), o;
                if (item != null && "2".equals(p.get("typeId")))
                    o = obj("typeId", "2", "type", "余额充值", "name", "充值" + s(item, "price") + "元", "payment", s(item, "price"));
                else {
                    JsonObject m = magazine(eid);
                    if (subscribed(me, eid)) throw err("您已订阅本期杂志");
                    o = obj("typeId", "1", "type", "杂志订阅", "eid", eid, "name", s(m, "title"), "payment", s(m, "price"));
                }
                String sn = "RY" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
                o.addProperty("orderId", sn);
                o.addProperty("userId", s(me, "userId"));
                o.addProperty("status", "unpaid");
                o.addProperty("paySource_word", "未支付");
                o.addProperty("paymentTimeFormat", "未支付");
                o.addProperty("publishTime", fmt(now()));
                db.getAsJsonArray("orders").add(o);
                return obj("sn", sn);
            }
            case "pay/detail": return pay(need(me), order(me, p.get("sn")), p.get("paySource"));
            case "order/lists": {
                need(me);
                List<JsonElement> l = new ArrayList<>();
                String typeId = p.get("typeId");
                for (JsonObject o : list("orders")) {
                    if (s(o, "userId").equals(s(me, "userId")) && (typeId.isEmpty() || typeId.equals(s(o, "typeId")))) l.add(0, o);
                }
                return page(l, p);
            }
            case "order/delete": {
                db.getAsJsonArray("orders").remove(order(need(me), p.get("orderId")));
                return obj("msg", "删除成功");
            }
        }
        Matcher m;
        if (path.equals("category/list.json")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : list("channels")) { c = c.deepCopy(); c.remove("all"); c.addProperty("isuse", 0); a.add(c); }
            return obj("items", a, "isMore", false);
        }
        if ((m = match("category/([^/]+)/(\\d+)\\.json", path)) != null) return newsPage(news(m.group(1)), num(m.group(2), 1), true);
        if ((m = match("content/support/(.+)", path)) != null) { inc(content(m.group(1)), "support"); return JsonNull.INSTANCE; }
        if ((m = match("content/(.+)\\.json", path)) != null) return detail(m.group(1));
        if ((m = match("magazine/([^/]+)\\.json", path)) != null) return magazinePage(1, 1000);
        if ((m = match("magazine/([^/]+)/(\\d+)\\.json", path)) != null) return magazinePage(num(m.group(2), 1), 10);
        if ((m = match("media/([^/]+)/(\\d+)\\.json", path)) != null) {
            if (find("weMedias", "id", m.group(1)) == null) throw err("自媒体不存在");
            List<JsonObject> l = news("1");
            String wid = m.group(1);
            l.removeIf(c -> !s(c, "wid").equals(wid));
            return newsPage(l, num(m.group(2), 1), false);
        }
        if (path.equals("system/setting.json")) return db.get("setting");
        throw new ApiError(404, "no such path: " + path);
    }

    // ---- members ----
    private JsonObject me(Map<String, String> p) { return member(auths.get(p.get("userAuth"))); }

    private static JsonObject need(JsonObject me) {
        if (me == null) throw new ApiError(NOT_LOGGED_IN, "请先登录");
        return me;
    }

    private JsonObject member(String id) { return id == null ? null : find("members", "userId", id); }

    private JsonObject login(JsonObject m) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        auths.put(token, s(m, "userId"));
        JsonObject o = info(m, token);
        m.addProperty("userIsOneLogin", "0");
        return o;
    }

    private JsonObject info(JsonObject m, String token) {
        JsonObject o = m.deepCopy();
        for (String k : new String[]{"password", "follows", "rss", "unionid"}) o.remove(k);
        o.addProperty("avatar", avatar(m));
        o.addProperty("userAuth", token);
        return o;
    }

    private JsonObject newMember(String username, String mobile) {
        int id = nextId("members", "userId");
        JsonObject m = obj("userId", id, "username", username, "nickName", "书友" + id, "mobile", mobile, "mobileAuth", mobile.isEmpty() ? 0 : 1,
                "gold", 0, "money", "0.00", "userSex", "", "email", "", "userAddress", "", "company", "", "position", "",
                "inviteCode", "R" + id, "userIsOneLogin", "1", "follows", new JsonArray(), "rss", new JsonArray());
        db.getAsJsonArray("members").add(m);
        return m;
    }

    private void checkCode(Map<String, String> p) {
        String mobile = p.get("mobile"), code = codes.get(mobile);
        if (code == null || !code.equals(p.get("mobileCode"))) throw err("验证码错误");
        codes.remove(mobile);
    }

    private String avatar(JsonObject m) { return m == null ? "" : m.has("avatar") ? s(m, "avatar") : "@/img/u" + s(m, "userId") + ".png"; }

    private static boolean follows(JsonObject m, String key) { return m != null && m.getAsJsonArray("follows").contains(new JsonPrimitive(key)); }

    private int fans(String key) {
        int n = 0;
        for (JsonObject m : list("members")) if (follows(m, key)) n++;
        return n;
    }

    private JsonObject friend(JsonObject m, JsonObject me) {
        int comments = 0, supports = 0, mags = m.getAsJsonArray("rss").size();
        for (JsonObject c : list("comments")) if (s(c, "createdby").equals(s(m, "userId"))) { comments++; supports += num(s(c, "supports"), 0); }
        return obj("createdby", s(m, "userId"), "nickName", s(m, "nickName"), "avatar", avatar(m), "countComment", "" + comments,
                "countSupport", "" + supports, "countMagazine", mags, "desc", "订阅杂志 " + mags + " 本",
                "isFollow", follows(me, "member:" + s(m, "userId")), "isShowFollow", m != me);
    }

    private JsonObject weMedia(JsonObject w, JsonObject me) {
        String id = s(w, "id"), key = "weMedia:" + id;
        return obj("id", id, "userId", id, "name", s(w, "name"), "desc", s(w, "desc"), "avatar", "@/img/w" + id + ".png",
                "isFollow", follows(me, key), "followMy", fans(key), "myFollow", 0, "isShowFollowButton", true);
    }

    private JsonObject yue(JsonObject m) { return obj("userId", s(m, "userId"), "gold", s(m, "gold"), "money", s(m, "money"), "updateTime", "" + now()); }

    private JsonObject goldTask(JsonObject me, Map<String, String> p) {
        if (!"addGoldTask".equals(p.get("method"))) throw err("未知方法");
        JsonObject t = find("tasks", "alias", p.get("taskAlias"));
        if (t == null) throw err("任务不存在");
        // each task pays once a day
        if (tasksDone.add(s(me, "userId") + "/" + s(t, "alias") + "/" + fmt(now()).substring(0, 10)))
            me.addProperty("gold", num(s(me, "gold"), 0) + num(s(t, "num"), 0));
        return yue(me);
    }

    // ---- contents and comments ----
    private JsonObject content(String id) {
        JsonObject c = id == null ? null : find("contents", "id", id);
        if (c == null) throw err("内容不存在");
        return c;
    }

    private List<JsonObject> news(String catid) {
        JsonObject ch = find("channels", "catid", catid);
        if (ch == null) throw err("栏目不存在");
        List<JsonObject> l = list("contents");
        l.removeIf(c -> !c.has("catid") || !ch.has("all") && !s(c, "catid").equals(catid));
        l.sort((a, b) -> s(b, "published").compareTo(s(a, "published")));
        return l;
    }

    private JsonObject newsPage(List<JsonObject> l, int pg, boolean sliders) {
        JsonArray sl = new JsonArray(), ns = new JsonArray();
        if (sliders && pg == 1) for (JsonObject c : l) if (c.has("slider")) sl.add(item(c));
        for (int i = (pg - 1) * 10; i >= 0 && i < Math.min(l.size(), pg * 10); i++) ns.add(item(l.get(i)));
        return obj("sliders", sl, "news", ns, "isMore", pg * 10 < l.size());
    }

    private JsonObject item(JsonObject c) {
        String id = s(c, "id"), url = c.has("link") ? s(c, "link") : "@/page/c/" + s(c, "key") + ".html", pv = "" + num(s(c, "pv"), 0);
        JsonObject o = obj("contentid", id, "key", s(c, "key"), "model", s(c, "model"), "modelid", s(c, "model"), "title", s(c, "title"),
                "summary", s(c, "summary"), "description", s(c, "summary"), "source", c.has("wid") ? s(find("weMedias", "id", s(c, "wid")), "name") : "本站",
                "time", s(c, "published"), "published", s(c, "published"), "getTimestamp", s(c, "published"), "pv", pv, "looks", pv, "url", url, "wapurl", url);
        for (String k : IMAGES) o.addProperty(k, "@/img/c" + id + ".png");
        if (c.has("eid") && !c.has("section")) o.add("editionDetail", mag(magazine(s(c, "eid"))));
        return o;
    }

    private String fullKey(JsonObject c) { return s(c, "key") + "-" + secret; }

    /** content by key; a magazine article shows its first paragraph unless asked by the full key checkRss gives subscribers */
    private JsonObject detail(String key) {
        JsonObject mg = find("magazines", "key", key);
        if (mg != null) {
            Map<String, JsonArray> sections = new LinkedHashMap<>();
            for (JsonObject c : list("contents"))
                if (c.has("section") && s(c, "eid").equals(s(mg, "eid"))) sections.computeIfAbsent(s(c, "section"), k -> new JsonArray()).add(item(c));
            JsonArray cats = new JsonArray();
            sections.forEach((k, v) -> cats.add(obj("name", k, "contents", v)));
            return obj("title", s(mg, "title"), "summary", "总第" + s(mg, "total") + "期", "key", key, "contentid", "m" + s(mg, "eid"), "model", "magazine",
                    "thumb", "@/img/m" + s(mg, "eid") + ".png", "time", s(mg, "publish"), "content", "", "textContent", "",
                    "images", new JsonArray(), "pictures", new JsonArray(), "categorys", cats);
        }
        for (JsonObject c : list("contents"))
            if (key.equals(s(c, "key")) || key.equals(fullKey(c))) return detail(c, !c.has("section") || key.equals(fullKey(c)));
        throw err("内容不存在");
    }

    private JsonObject detail(JsonObject c, boolean full) {
        JsonObject o = item(c);
        String id = s(c, "id");
        List<String> paras = Arrays.asList((c.has("text") ? s(c, "text") : s(c, "summary") + "\n" + s(c, "title")).split("\n"));
        if (!full) paras = paras.subList(0, 1);
        StringBuilder html = new StringBuilder();
        for (String t : paras) html.append("<p>").append(t).append("</p>");
        if (!full) html.append("<p><a href=\"ryapp://subscribeEdition//").append(s(c, "eid")).append("\">订阅本期杂志，阅读全文</a></p>");
        if (c.has("wid")) html.append("<p><a href=\"ryapp://weMediaInfo//").append(s(c, "wid")).append("\">").append(s(o, "source")).append("</a></p>");
        if (c.has("catid")) for (JsonObject r : news(s(c, "catid")))
            if (r != c) { html.append("<p>相关阅读: <a href=\"ryapp:articleKind:").append(s(r, "key")).append("\">").append(s(r, "title")).append("</a></p>"); break; }
        html.append("<p><a href=\"ryapp:listenNews\">听新闻</a> <a href=\"ryapp:shareQQ\">QQ</a> <a href=\"ryapp:shareQQZone\">QQ空间</a>")
                .append(" <a href=\"ryapp:shareWeChat\">微信</a> <a href=\"ryapp:shareWeChatMoments\">朋友圈</a></p>");
        JsonArray images = new JsonArray(), pictures = new JsonArray(), cats = new JsonArray();
        int i = 0;
        if (c.has("pics")) for (JsonElement note : c.getAsJsonArray("pics")) {
            String url = "@/img/p" + id + "_" + (i++) + ".png";
            images.add(obj("title", s(c, "title"), "url", url, "note", note.getAsString()));
            pictures.add(url);
        }
        if (c.has("related")) for (JsonElement g : c.getAsJsonArray("related")) {
            JsonArray items = new JsonArray();
            for (JsonElement rid : g.getAsJsonObject().getAsJsonArray("ids")) items.add(item(content(rid.getAsString())));
            cats.add(obj("name", s(g.getAsJsonObject(), "name"), "contents", items));
        }
        o.addProperty("topicid", id);
        o.addProperty("content", html.toString());
        o.addProperty("textContent", String.join("", paras));
        o.add("images", images);
        o.add("pictures", pictures);
        o.add("categorys", cats);
        return o;
    }

    private List<JsonObject> comments() {
        List<JsonObject> l = list("comments");
        l.sort(Comparator.comparingLong(c -> -Long.parseLong(s(c, "created"))));
        return l;
    }

    private static boolean isMain(JsonObject c) { return s(c, "mcommentid").isEmpty() || s(c, "mcommentid").equals("0"); }

    private List<JsonObject> replies(String id) {
        List<JsonObject> l = comments();
        Collections.reverse(l);
        l.removeIf(c -> isMain(c) || !s(c, "mcommentid").equals(id));
        return l;
    }

    private JsonObject commentItem(JsonObject c) {
        JsonObject o = c.deepCopy(), u = member(s(c, "createdby")), f = find("comments", "commentid", s(c, "followid"));
        o.remove("likers");
        String when = fmt(Long.parseLong(s(c, "created")));
        for (String[] kv : new String[][]{{"commentId", s(c, "commentid")}, {"topicId", s(c, "topicid")}, {"supports", s(c, "supports")},
                {"createdby_username", s(u, "nickName")}, {"avatar", avatar(u)}, {"created_format", when}, {"time", when}, {"status", "1"},
                {"istop", "0"}, {"anonymous", "0"}, {"location", s(u, "userAddress")},
                {"reply_username", f != null && !isMain(c) && !s(c, "followid").equals(s(c, "mcommentid")) ? s(member(s(f, "createdby")), "nickName") : null}})
            if (kv[1] != null) o.addProperty(kv[0], kv[1]);
        o.addProperty("replyCount", isMain(c) ? replies(s(c, "commentid")).size() : 0);
        return o;
    }

    /** the circle: each member's comment, newest first, with the content it is on */
    private List<JsonElement> dynamics(BiPredicate<JsonObject, JsonObject> keep) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject c : comments()) {
            JsonObject t = find("contents", "id", s(c, "topicid")), u = member(s(c, "createdby"));
            if (t != null && keep.test(c, t))
                l.add(obj("type", "comment", "id", s(c, "commentid"), "userId", s(c, "createdby"), "nickName", s(u, "nickName"), "avatar", avatar(u),
                        "createTime", fmt(Long.parseLong(s(c, "created"))), "Info", obj("content", item(t), "comment", commentItem(c))));
        }
        return l;
    }

    // ---- magazines and orders ----
    private JsonObject magazine(String eid) {
        JsonObject m = find("magazines", "eid", eid);
        if (m == null) throw err("杂志不存在");
        return m;
    }

    private List<JsonObject> magazines() {
        List<JsonObject> l = list("magazines");
        l.sort(Comparator.comparingInt(m -> -(num(s(m, "year"), 0) * 100 + num(s(m, "number"), 0))));
        return l;
    }

    private JsonObject magazinePage(int pg, int size) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject m : magazines()) l.add(mag(m));
        return page(l, pg, size);
    }

    private JsonObject mag(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.addProperty("image", "@/img/m" + s(m, "eid") + ".png");
        o.addProperty("contentid", "m" + s(m, "eid"));
        o.addProperty("resouce", 1);
        return o;
    }

    private static boolean subscribed(JsonObject m, String eid) {
        for (JsonElement r : m.getAsJsonArray("rss")) if (s(r.getAsJsonObject(), "eid").equals(eid)) return true;
        return false;
    }

    private JsonObject order(JsonObject me, String sn) {
        for (JsonObject o : list("orders")) if (s(o, "orderId").equals(sn) && s(o, "userId").equals(s(me, "userId"))) return o;
        throw err("订单不存在");
    }

    /** paySource 1 Alipay, 2 WeChat: pay parameters, the order stays unpaid; 4 balance, 5 gold: paid here from the member's account */
    private JsonObject pay(JsonObject me, JsonObject o, String source) {
        String sn = s(o, "orderId");
        if (!s(o, "status").equals("unpaid")) throw err("订单已支付");
        if (source.equals("1")) {
            o.addProperty("paySource_word", "支付宝");
            // This Alipay order string holds only the trade number, amount and subject, with no
            // app_id, method or sign, so the Alipay SDK cannot pay with it, unlike a real Alipay
            // app-pay string, which the merchant server signs.
            return obj("sn", sn, "msg", "out_trade_no=" + sn + "&total_amount=" + s(o, "payment") + "&subject=" + s(o, "name"));
        }
        if (source.equals("2")) {
            o.addProperty("paySource_word", "微信");
            // These WeChat Pay fields cannot start a payment: appid and partnerid are empty,
            // prepayid is built from the order number instead of coming from WeChat's unified
            // order, and sign is the Java hashCode of the number plus a per-run secret, not the
            // WeChat Pay signature over the sorted parameters.
            return obj("sn", sn, "appid", "", "partnerid", "", "prepayid", "wx" + sn, "packageX", "Sign=WXPay",
                    "noncestr", Long.toHexString(random.nextLong()), "timestamp", "" + now(), "sign", Integer.toHexString((sn + secret).hashCode()));
        }
        if (!source.equals("4") && !source.equals("5")) throw err("不支持的支付方式");
        if (!s(o, "typeId").equals("1")) throw err("充值请使用支付宝或微信");
        JsonObject m = magazine(s(o, "eid"));
        if (subscribed(me, s(m, "eid"))) throw err("您已订阅本期杂志");
        boolean gold = source.equals("5");
        if (gold) {
            if (!s(m, "isExchange").equals("1")) throw err("本期杂志不支持贝壳兑换");
            int have = num(s(me, "gold"), 0), price = num(s(m, "gold"), 0);
            if (have < price) throw new ApiError(NOT_ENOUGH, "贝壳不足");
            me.addProperty("gold", have - price);
        } else {
            BigDecimal have = new BigDecimal(s(me, "money")), price = new BigDecimal(s(m, "price"));
            if (have.compareTo(price) < 0) throw new ApiError(NOT_ENOUGH, "余额不足");
            me.addProperty("money", have.subtract(price).setScale(2).toPlainString());
        }
        me.getAsJsonArray("rss").add(obj("eid", s(m, "eid"), "exchange", gold));
        o.addProperty("status", "paid");
        o.addProperty("paySource_word", gold ? "贝壳兑换" : "余额支付");
        o.addProperty("paymentTimeFormat", fmt(now()));
        return obj("sn", sn, "data", yue(me));
    }

    // ---- pages, files ----
    private String page(String name) {
        String title, body;
        if (name.startsWith("c/") && name.endsWith(".html")) {
            JsonObject d = detail(name.substring(2, name.length() - 5));
            title = s(d, "title");
            body = "<h2>" + title + "</h2>" + s(d, "content");
        } else if (db.getAsJsonObject("pages").has(name.replace(".html", ""))) {
            title = name.replace(".html", "");
            body = s(db.getAsJsonObject("pages"), name.replace(".html", ""));
        } else throw new ApiError(404, "no page");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** a small solid PNG whose colour follows the name */
    private static byte[] png(String name) throws IOException {
        int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f), w = 16, row = 1 + 3 * w;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < raw.length; i++) if (i % row != 0) raw[i] = (byte) (rgb >> (16 - 8 * ((i % row - 1) % 3)));
        ByteArrayOutputStream out = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers ----
    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, h).contains("filename=")) files.put(n.group(1), value.getBytes(ISO_8859_1));
            else p.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private static JsonObject page(List<JsonElement> l, Map<String, String> p) { return page(l, num(p.get("page"), 1), num(p.get("pagesize"), 10)); }

    private static JsonObject page(List<JsonElement> l, int pg, int size) {
        pg = Math.max(pg, 1);
        size = Math.max(size, 1);
        JsonArray a = new JsonArray();
        for (int i = (pg - 1) * size; i >= 0 && i < Math.min(l.size(), pg * size); i++) a.add(l.get(i));
        return obj("items", a, "isMore", (long) pg * size < l.size());
    }

    private List<JsonObject> list(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String table, String field, String value) {
        for (JsonObject o : list(table)) if (s(o, field).equals(value)) return o;
        return null;
    }

    private int nextId(String table, String field) {
        int max = 0;
        for (JsonObject o : list(table)) max = Math.max(max, num(s(o, field), 0));
        return max + 1;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static void inc(JsonObject o, String k) { o.addProperty(k, "" + (num(s(o, k), 0) + 1)); }

    private static ApiError err(String message) { return new ApiError(ERROR, message); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String fmt(long secs) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000)); }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String v, int d) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return d; }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }
}
