/*
 * Every request goes through handle, which parses the query and form body, logs a Request, serves
 * /file/ downloads outside the lock and passes every other path to route while holding this
 * object's monitor, the lock the synchronized test calls also take. route decodes the caller from
 * the token query via caller, finds the user in tokens, and returns an HTML page, null for an
 * unknown path, or an envelope; a failed check throws Fail, which becomes a reply with its code
 * and message. Users, sub-accounts, coupons, gifts, offers and orders take ids from one counter.
 */
package stubserver;

/*
 * Stand-in for the SDK's backend (the API hosts the SDK calls). It is NOT the real server: a plain
 * HTTP server on 127.0.0.1 that keeps its state in memory and computes every reply from the
 * requests it has received. Test-only (test source root).
 *
 * Replies are {reCode, reMsg, data, sign}; data is encrypted with the project's own cipher classes.
 * The caller is read from the token=T&sign=S query ApiRequest appends. Issued codes are printed as
 * "verifycode <phone> type=<t> code=<c>"; each request as "stand-in <path> caller=<uid> reCode=<c>".
 * Its own pages: /oauth (asks a QQ name; /oauth/done calls jsInterface.onQQLogin), /news,
 * /h5pay?tradeNo= (the H5 pay reply with the weixin:// link), /file/<offer id> (update file, Range).
 *
 * Test API:
 *   static StandInServer start()              binds 127.0.0.1 on a free port, sets System property
 *                                             "sy233.api.host" to baseUrl(), returns the server
 *   static StandInServer start(int port)      the same on a given port
 *   String baseUrl()                          "http://127.0.0.1:<port>"
 *   void stop()
 *   String verifyCode(phone, type)            last code issued for (phone, type), or null
 *   void grant(who, appKey, vMoney, pMoney, pGameMoney)   adds money (fen), coins, game money
 *   String addCoupon(who, money, limitMoney, expireAtMillis)   returns the coupon id
 *   void setSubStatus(subId, status)          1 usable, 2 usable + bought, 3 selling
 *   void setCustomServer(appKey, cQQ)
 *   void setBulletin(appKey, newsName, newsContents, showCount)
 *   String addGift(appKey, name, content, remain)          returns the gift id
 *   void setMenuItem(appKey, id, name, url, iscanguest)     replaces the item with that id or adds it
 *   String addOffer(packageName, versionCode, fileBytes)   update offer; the SDK's package name
 *                                             ("cn.imnet.appplugin") makes it an sdk offer
 *   void setOrderStatus(tradeNo, status)      2 pays the order (from holdings, as in-app), 3 fails it
 *   void setWxApp(boolean)                    WxPayModel answers tradeType "wx" instead of "wxh5"
 *   void revokeToken(token)
 *   List<Request> requests()                  request log: path, params (form body), uid, reCode
 * "who" is a uid, user name or phone. appKey "" is the game of callers without a gameInfo.
 * main(args): starts on port args[0] (or a free one) and prints the address.
 */

import cn.sy233.CipherKeyProvider;
import cn.sy233.CipherUtil;
import cn.sy233.Encoder;
import cn.sy233.PasswordEncoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import static cn.sy233.ApiRequest.SUCCESS_CODE;

public class StandInServer implements HttpHandler {
    static final int REFUSED = 1003, PWD_MISMATCH = 1013, CODE_WRONG = 1101, CODE_EXPIRED = 1102, CODE_USED = 1103;
    static final Set<String> AUTH = new HashSet<>(Arrays.asList("/sdk/user3rd/bindubind", "/sdk/user3rd/oppaypwd",
            "/sdk/user3rd/txnlist", "/sdk/user3rd/couponlist", "/sdk/user3rd/placeorder", "/sdk/user/loginson",
            "/sdk/user/registson", "/sdk/user/updateson", "/sdk/user/logingame", "/sdk/user/balance",
            "/sdk/user/paybalance", "/sdk/user/paystatus", "/sdk/user/sdkmenu", "/sdk/game/gifts", "/sdk/game/giftreceive"));

    static class User {
        String uid, uName = "", phone = "", pwd = "", payPwd = "", openIdQQ = "", nicknameQQ = "", nickname = "", usericon = "", guestUuid;
        int vMoney, pMoney;
        Map<String, Integer> gameMoney = new HashMap<>();
        List<Sub> subs = new ArrayList<>();
        List<JSONObject> txns = new ArrayList<>();
    }

    static class Sub {
        String id, nickname, token = "", roleId = "", roleName = "", roleLevel = "", zoneId = "", zoneName = "";
        int status = 1;
    }

    static class Game {
        String cQQ = "";
        JSONObject bulletin = obj("newsName", "", "newsContents", "", "showCount", 0);
        List<JSONObject> gifts = new ArrayList<>(), menu = new ArrayList<>();
    }

    static class Code {
        String code;
        long expires;
        boolean used;
    }

    static class Order {
        String tradeNo, uid, appKey;
        Map<String, String> p;
        int status = 1;
    }

    static class Coupon {
        String id, uid;
        int money, limitMoney;
        long expireAt;
        boolean used;
    }

    static class Offer {
        String id, pkg, md5;
        int version;
        File file;
    }

    /** One logged request: path, form params, caller's uid (null if none), reply code. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public volatile String uid;
        public volatile int reCode = SUCCESS_CODE;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private HttpServer http;
    private ExecutorService pool;
    private String base;
    private final Random rnd = new Random();
    private int seq = 10000;
    private boolean wxApp;
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, String> claims = new HashMap<>();
    private final List<Offer> offers = new ArrayList<>();
    private final List<Request> log = new ArrayList<>();

    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        System.setProperty("sy233.api.host", s.base);
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stand-in backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- test calls

    public synchronized String verifyCode(String phone, String type) {
        Code c = codes.get(phone + " " + type);
        return c == null ? null : c.code;
    }

    public synchronized void grant(String who, String appKey, int vMoney, int pMoney, int pGameMoney) {
        User u = user(who);
        u.vMoney += vMoney;
        u.pMoney += pMoney;
        u.gameMoney.put(appKey, gameMoney(u, appKey) + pGameMoney);
        Map<String, String> p = new HashMap<>();
        p.put("vMoney", "" + vMoney);
        p.put("pMoney", "" + pMoney);
        p.put("pGameMoney", "" + pGameMoney);
        p.put("txAmount", "" + (vMoney + pMoney + pGameMoney));
        txn(u, "G" + next(), appKey, pMoney > 0 ? 3 : 4, p);
    }

    public synchronized String addCoupon(String who, int money, int limitMoney, long expireAt) {
        Coupon c = new Coupon();
        c.id = next();
        c.uid = user(who).uid;
        c.money = money;
        c.limitMoney = limitMoney;
        c.expireAt = expireAt;
        coupons.put(c.id, c);
        return c.id;
    }

    public synchronized void setSubStatus(String subId, int status) {
        for (User u : users.values()) {
            Sub s = sub(u, subId);
            if (s != null) s.status = status;
        }
    }

    public synchronized void setCustomServer(String appKey, String cQQ) {
        game(appKey).cQQ = cQQ;
    }

    public synchronized void setBulletin(String appKey, String newsName, String newsContents, int showCount) {
        game(appKey).bulletin = obj("newsName", newsName, "newsContents", newsContents, "showCount", showCount);
    }

    public synchronized String addGift(String appKey, String name, String content, int remain) {
        String id = next();
        game(appKey).gifts.add(obj("id", id, "name", name, "content", content, "remain", remain));
        return id;
    }

    public synchronized void setMenuItem(String appKey, int id, String name, String url, boolean iscanguest) {
        List<JSONObject> menu = game(appKey).menu;
        menu.removeIf(m -> m.getIntValue("id") == id);
        menu.add(obj("id", id, "name", name, "url", url, "iscanguest", iscanguest));
    }

    public synchronized String addOffer(String packageName, int versionCode, byte[] bytes) throws IOException {
        Offer o = new Offer();
        o.id = next();
        o.pkg = packageName;
        o.version = versionCode;
        o.file = File.createTempFile("stand-in-offer", ".apk");
        o.file.deleteOnExit();
        Files.write(o.file.toPath(), bytes);
        o.md5 = PasswordEncoder.getFileMd5(o.file);
        offers.add(o);
        return o.id;
    }

    public synchronized void setOrderStatus(String tradeNo, int status) {
        Order o = orders.get(tradeNo);
        if (status == 2) pay(o, o.p, o.p.get("payPwd"));
        else o.status = status;
    }

    public synchronized void setWxApp(boolean wx) {
        wxApp = wx;
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(log);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Request rec = new Request(path, form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            synchronized (this) {
                log.add(rec);
            }
            if (path.startsWith("/file/")) {
                sendFile(ex, path.substring(6), rec);
                return;
            }
            String body;
            synchronized (this) {
                body = route(path, rec, q);
            }
            System.out.println("stand-in " + path + " caller=" + rec.uid + " reCode=" + rec.reCode);
            if (body == null) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else {
                send(ex, 200, (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8",
                        body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private String route(String path, Request rec, Map<String, String> q) throws Exception {
        Map<String, String> p = rec.params;
        JSONObject id = caller(q);
        User u = tokens.get(id.getString("token"));
        String appKey = id.getString("appKey") == null ? "" : id.getString("appKey");
        Game g = game(appKey);
        rec.uid = u == null ? null : u.uid;
        Object data = null;
        try {
            if (AUTH.contains(path) || path.equals("/sdk/user3rd/requestoauthurl") && "1".equals(p.get("optype"))) {
                check(u != null, 401, "请重新登录");
            }
            switch (path) {
                case "/sdk/user3rd/registphone": {
                    String phone = s(p, "uName");
                    check(free(phone), REFUSED, "手机号已注册");
                    useCode(phone, "1", s(p, "sCode"));
                    User n = newUser();
                    n.phone = phone;
                    n.pwd = s(p, "pwd");
                    break;
                }
                case "/sdk/user3rd/registaccount": {
                    check(free(s(p, "uName")), REFUSED, "用户名已存在");
                    User n = newUser();
                    n.uName = s(p, "uName");
                    n.pwd = s(p, "pwd");
                    break;
                }
                case "/sdk/user3rd/login": {
                    User l;
                    if ("1".equals(p.get("isguest"))) {
                        String uuid = s(p, "uuid");
                        l = find(x -> uuid.equals(x.guestUuid));
                        if (l == null) {
                            l = newUser();
                            l.guestUuid = uuid;
                            newSub(l, "小号1");
                        }
                    } else {
                        l = byLogin(s(p, "uName"));
                        check(l != null && !l.pwd.isEmpty() && l.pwd.equals(s(p, "pwd")), PWD_MISMATCH, "用户名／密码不匹配");
                    }
                    data = userInfo(l, appKey);
                    break;
                }
                case "/sdk/user3rd/qqLogin": {
                    String openid = s(p, "openid");
                    User l = openid.isEmpty() ? null : find(x -> openid.equals(x.openIdQQ));
                    if (l == null) {
                        l = newUser();
                        l.openIdQQ = openid;
                        l.nicknameQQ = l.nickname = s(p, "nickname");
                        l.usericon = s(p, "usericon");
                    }
                    data = userInfo(l, appKey);
                    break;
                }
                case "/sdk/user3rd/bindubind":
                    bind(u, p);
                    break;
                case "/sdk/user3rd/requestoauthurl":
                    data = obj("url", base + "/oauth");
                    break;
                case "/sdk/user3rd/getrandomaccount": {
                    String name;
                    do {
                        name = "sy" + (100000 + rnd.nextInt(900000));
                    } while (!free(name));
                    data = obj("uName", name, "pwd", Long.toString(rnd.nextLong() & 0xffffffffffL, 36));
                    break;
                }
                case "/sdk/user3rd/requestgamenewsurl":
                    data = obj("url", base + "/news", "bUnRead", false);
                    break;
                case "/sdk/user3rd/oppaypwd": {
                    String old = s(p, "oldPayPwd"), code = s(p, "sCode");
                    int type = n(p, "type");
                    if (old.isEmpty() && !code.isEmpty()) {
                        useCode(u.phone, null, code);
                    } else if (type == 0) {
                        check(u.payPwd.isEmpty(), REFUSED, "已设置支付密码");
                    } else {
                        check(!u.payPwd.isEmpty() && u.payPwd.equals(old), REFUSED, "支付密码错误");
                    }
                    u.payPwd = type == 3 ? "" : s(p, "newPayPwd");
                    break;
                }
                case "/sdk/user3rd/txnlist":
                    data = obj("itemList", page(u.txns, p));
                    break;
                case "/sdk/user3rd/couponlist": {
                    List<JSONObject> list = new ArrayList<>();
                    for (Coupon c : coupons.values()) {
                        int kind = c.used ? 1 : c.expireAt <= System.currentTimeMillis() ? 2 : 0;
                        if (c.uid.equals(u.uid) && kind == n(p, "couponUsedType")) {
                            list.add(0, obj("id", c.id, "money", c.money, "limitMoney", c.limitMoney, "expireTime", time(c.expireAt)));
                        }
                    }
                    data = obj("couponList", page(list, p));
                    break;
                }
                case "/sdk/user3rd/placeorder": {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
                        if (!e.getValue().isEmpty() && !e.getKey().equals("paysign") && !e.getKey().equals("appKey")) {
                            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                        }
                    }
                    sb.append("appKey=").append(s(p, "appKey"));
                    check(PasswordEncoder.encode(sb.toString()).toUpperCase().equals(p.get("paysign")), REFUSED, "订单签名错误");
                    Order o = new Order();
                    o.tradeNo = "SY" + next();
                    o.uid = u.uid;
                    o.appKey = s(p, "appKey");
                    o.p = new HashMap<>(p);
                    if (n(p, "payType") == 0) pay(o, o.p, s(p, "payPwd"));
                    orders.put(o.tradeNo, o);
                    if (n(p, "payType") == 1) {
                        data = obj("tradeType", wxApp ? "wx" : "wxh5", "tradeNo", o.tradeNo, "payUrl", base + "/h5pay?tradeNo=" + o.tradeNo);
                    } else {
                        data = obj("tradeNo", o.tradeNo, "responseBody", "out_trade_no=" + o.tradeNo + "&total_fee=" + n(p, n(p, "type") == 1 ? "txAmount" : "mMoney"));
                    }
                    break;
                }
                case "/sdk/user3rd/popgamemsg":
                    data = g.bulletin;
                    break;
                case "/sdk/user/verifycode": {
                    String phone = s(p, "uName"), type = s(p, "type");
                    if (type.equals("1") || type.equals("5")) check(free(phone), REFUSED, "手机号已被使用");
                    if (type.equals("6")) check(u == null ? find(x -> phone.equals(x.phone)) != null : phone.equals(u.phone), REFUSED, "不是绑定的手机号");
                    Code c = new Code();
                    c.code = String.valueOf(100000 + rnd.nextInt(900000));
                    c.expires = System.currentTimeMillis() + 10 * 60 * 1000;
                    codes.put(phone + " " + type, c);
                    System.out.println("verifycode " + phone + " type=" + type + " code=" + c.code);
                    break;
                }
                case "/sdk/user/pwdupdate": {
                    User x = byLogin(s(p, "uName"));
                    check(x != null, REFUSED, "账号不存在");
                    if (!s(p, "oldPwd").isEmpty()) check(x.pwd.equals(s(p, "oldPwd")), PWD_MISMATCH, "原密码错误");
                    else useCode(x.phone, null, s(p, "sCode"));
                    x.pwd = s(p, "newPwd");
                    break;
                }
                case "/sdk/user/captcha": {
                    String captchaId = next();
                    System.out.println("captcha " + captchaId + " code=" + (1000 + rnd.nextInt(9000)));
                    data = obj("captchaId", captchaId);
                    break;
                }
                case "/sdk/user/loginson": {
                    Sub s = sub(u, s(p, "id"));
                    check(s != null && (s.status == 1 || s.status == 2), REFUSED, "小号不可用");
                    s.token = token(u);
                    data = subJson(s);
                    break;
                }
                case "/sdk/user/registson":
                    check(u.uid.equals(s(p, "parentid")) && u.subs.size() < 10, REFUSED, "无法创建小号");
                    data = obj("id", newSub(u, s(p, "nickname")).id);
                    break;
                case "/sdk/user/updateson": {
                    Sub s = sub(u, s(p, "id"));
                    check(s != null, REFUSED, "小号不存在");
                    s.nickname = s(p, "nickname");
                    break;
                }
                case "/sdk/user/logingame": {
                    Sub s = sub(u, s(p, "sonId"));
                    check(u.uid.equals(s(p, "userId")) && s != null, REFUSED, "小号不存在");
                    s.zoneName = s(p, "zoneName");
                    s.zoneId = s(p, "zoneId");
                    s.roleId = s(p, "roleId");
                    s.roleName = s(p, "roleName");
                    s.roleLevel = s(p, "roleLevel");
                    break;
                }
                case "/sdk/user/balance":
                    data = obj("vMoney", u.vMoney, "pMoney", u.pMoney, "disVal", 100, "pGameMoney", gameMoney(u, appKey),
                            "totalcoupon", couponCount(u), "isPayPwd", !u.payPwd.isEmpty(), "disDec", "");
                    break;
                case "/sdk/user/paybalance": {
                    Order o = order(u, p);
                    Map<String, String> m = new HashMap<>(o.p);
                    m.put("vMoney", "" + (n(m, "vMoney") + n(m, "mMoney")));
                    m.put("mMoney", "0");
                    pay(o, m, s(p, "payPwd"));
                    break;
                }
                case "/sdk/user/paystatus":
                    data = obj("status", order(u, p).status);
                    break;
                case "/sdk/user/sdkmenu":
                    data = new JSONArray(new ArrayList<Object>(g.menu));
                    break;
                case "/sdk/game/csinfo":
                    data = obj("cQQ", g.cQQ);
                    break;
                case "/sdk/game/gifts": {
                    JSONArray gifts = new JSONArray();
                    for (JSONObject gift : g.gifts) {
                        JSONObject c = (JSONObject) gift.clone();
                        String code = claims.get(gift.getString("id") + " " + s(p, "sonid"));
                        c.put("code", code == null ? "" : code);
                        gifts.add(c);
                    }
                    data = obj("gifts", gifts);
                    break;
                }
                case "/sdk/game/giftreceive": {
                    String key = s(p, "giftId") + " " + s(p, "sonid");
                    JSONObject gift = null;
                    for (JSONObject x : g.gifts) if (x.getString("id").equals(s(p, "giftId"))) gift = x;
                    check(gift != null && !claims.containsKey(key) && gift.getIntValue("remain") > 0, REFUSED, "礼包不可领取");
                    String code = Long.toString(rnd.nextLong() & 0xffffffffffffL, 36).toUpperCase();
                    claims.put(key, code);
                    gift.put("remain", gift.getIntValue("remain") - 1);
                    data = obj("giftId", gift.getString("id"), "code", code);
                    break;
                }
                case "/api/update/getUpdateInfo": {
                    JSONObject d = new JSONObject();
                    Offer game = offer(s(p, "gamePackageName"), n(p, "gameVersion"), s(p, "gameMd5"));
                    Offer sdk = offer(s(p, "sdkPackageName"), n(p, "sdkVersion"), null);
                    if (game != null) d.put("game", offerJson(game));
                    if (sdk != null) d.put("sdk", offerJson(sdk));
                    data = d;
                    break;
                }
                case "/sdk/rpt/device":
                case "/sdk/rpt/events":
                case "/sdk/rpt/launch":
                case "/sdk/rpt/stays":
                case "/sdk/rpt/errors":
                    break;
                case "/oauth":
                    return "<html><body><form action=\"/oauth/done\">QQ: <input name=\"name\"> <button>授权登录</button></form></body></html>";
                case "/oauth/done": {
                    String name = s(q, "name");
                    String openId = "QQ" + PasswordEncoder.encode("qq " + name).toUpperCase();
                    return "<html><body>" + html(name) + "<script>jsInterface.onQQLogin(" + JSON.toJSONString(openId) + ","
                            + JSON.toJSONString(name) + ",\"\");</script></body></html>";
                }
                case "/news":
                    return "<html><body><h3>" + html(g.bulletin.getString("newsName")) + "</h3><p>"
                            + html(g.bulletin.getString("newsContents")) + "</p><p>" + (u == null ? "" : html(u.uid)) + "</p></body></html>";
                case "/h5pay": {
                    Order o = orders.get(s(q, "tradeNo"));
                    check(o != null && o.status == 1, REFUSED, "订单不存在");
                    return "{\"reCode\":" + SUCCESS_CODE + ",\"reMsg\":\"\",\"data\":\"\",\"link\":[\n\"weixin://wap/pay?tradeNo="
                            + o.tradeNo + "\"\n]}";
                }
                default:
                    rec.reCode = 404;
                    return null;
            }
            return envelope(SUCCESS_CODE, "", data);
        } catch (Fail f) {
            rec.reCode = f.code;
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private void bind(User u, Map<String, String> p) {
        String name = s(p, "uName"), pwd = s(p, "pwd"), qq = s(p, "qqid");
        switch (n(p, "type")) {
            case 11:
            case 21:
                boolean phone = n(p, "type") == 21;
                check((phone ? u.phone : u.uName).isEmpty() && free(name), REFUSED, phone ? "手机号不可用" : "用户名不可用");
                check(!u.pwd.isEmpty() || !pwd.isEmpty(), REFUSED, "请设置登录密码");
                if (phone) useCode(name, "5", s(p, "sCode"));
                if (phone) u.phone = name;
                else u.uName = name;
                if (u.pwd.isEmpty()) u.pwd = pwd;
                break;
            case 22:
                check(!u.phone.isEmpty() && u.phone.equals(name), REFUSED, "不是绑定的手机号");
                check(!u.uName.isEmpty() || !u.openIdQQ.isEmpty(), REFUSED, "解绑后将无法登录");
                useCode(name, "6", s(p, "sCode"));
                u.phone = "";
                u.payPwd = "";
                break;
            case 31:
                check(u.openIdQQ.isEmpty() && !qq.isEmpty() && find(x -> qq.equals(x.openIdQQ)) == null, REFUSED, "QQ不可用");
                u.openIdQQ = qq;
                u.nicknameQQ = name;
                break;
            case 32:
                check(!u.openIdQQ.isEmpty() && u.openIdQQ.equals(name), REFUSED, "不是绑定的QQ");
                check(!u.phone.isEmpty() || !u.uName.isEmpty(), REFUSED, "解绑后将无法登录");
                u.openIdQQ = "";
                u.nicknameQQ = "";
                break;
            default:
                throw new Fail(REFUSED, "类型错误");
        }
    }

    /** Paying an order 1 -> 2 from the holdings p names; p becomes the order's. */
    private void pay(Order o, Map<String, String> p, String payPwd) {
        User u = users.get(o.uid);
        int v = n(p, "vMoney"), pm = n(p, "pMoney"), gm = n(p, "pGameMoney");
        check(o.status == 1 && v <= u.vMoney && pm <= u.pMoney && gm <= gameMoney(u, o.appKey), REFUSED, "余额不足");
        Coupon c = coupons.get(s(p, "couponId"));
        if (!s(p, "couponId").isEmpty()) {
            check(c != null && c.uid.equals(u.uid) && !c.used && c.expireAt > System.currentTimeMillis()
                    && (c.limitMoney == 0 || c.limitMoney <= n(p, "txAmount")), REFUSED, "优惠券不可用");
        }
        check(u.payPwd.isEmpty() || v + pm + gm == 0 || u.payPwd.equals(payPwd), REFUSED, "支付密码错误");
        u.vMoney -= v;
        u.pMoney -= pm;
        u.gameMoney.put(o.appKey, gameMoney(u, o.appKey) - gm);
        if (c != null) c.used = true;
        if (n(p, "type") == 1) u.vMoney += n(p, "txAmount");
        o.p = p;
        o.status = 2;
        txn(u, o.tradeNo, o.appKey, n(p, "type") == 1 ? 1 : 2, p);
    }

    private void txn(User u, String tradeNo, String appKey, int type, Map<String, String> p) {
        JSONObject t = obj("time", time(System.currentTimeMillis()), "txNumber", tradeNo, "gameOrderId", s(p, "gameOrderId"),
                "gameName", appKey, "itemName", s(p, "itemName"), "itemId", s(p, "itemCode"), "txDiscount", "",
                "txDesc", s(p, "itemName"), "txTypes", type, "txPayType", n(p, "payType"), "amount", type == 2 ? -n(p, "amountPay") : n(p, "txAmount"),
                "txPrice", n(p, "txAmount"));
        for (String k : new String[]{"mMoney", "vMoney", "pMoney", "yMoney", "pGameMoney"}) t.put(k, n(p, k));
        u.txns.add(0, t);
    }

    // ---------------------------------------------------------------- state helpers

    private String next() {
        return String.valueOf(++seq);
    }

    private User newUser() {
        User u = new User();
        u.uid = next();
        users.put(u.uid, u);
        return u;
    }

    private Sub newSub(User u, String nickname) {
        Sub s = new Sub();
        s.id = next();
        s.nickname = nickname;
        u.subs.add(s);
        return s;
    }

    private String token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    private User find(Predicate<User> f) {
        for (User u : users.values()) if (f.test(u)) return u;
        return null;
    }

    private User byLogin(String name) {
        return name.isEmpty() ? null : find(x -> name.equals(x.uName) || name.equals(x.phone));
    }

    private boolean free(String name) {
        return !name.isEmpty() && byLogin(name) == null;
    }

    private User user(String who) {
        User u = users.get(who);
        return u != null ? u : byLogin(who);
    }

    private static Sub sub(User u, String id) {
        for (Sub s : u.subs) if (s.id.equals(id)) return s;
        return null;
    }

    private Order order(User u, Map<String, String> p) {
        Order o = orders.get(s(p, "tradeNo"));
        check(o != null && o.uid.equals(u.uid), REFUSED, "订单不存在");
        return o;
    }

    private Game game(String appKey) {
        Game g = games.get(appKey);
        if (g == null) {
            g = new Game();
            String[] names = {"资讯", "钱包", "礼包", "账号安全", "加速"};
            for (int i = 0; i < names.length; i++) g.menu.add(obj("id", i + 1, "name", names[i], "url", "", "iscanguest", true));
            games.put(appKey, g);
        }
        return g;
    }

    private static int gameMoney(User u, String appKey) {
        Integer m = u.gameMoney.get(appKey);
        return m == null ? 0 : m;
    }

    private int couponCount(User u) {
        int n = 0;
        for (Coupon c : coupons.values()) if (c.uid.equals(u.uid) && !c.used && c.expireAt > System.currentTimeMillis()) n++;
        return n;
    }

    private void useCode(String phone, String type, String code) {
        Code c = null;
        for (Map.Entry<String, Code> e : codes.entrySet()) {
            if (e.getKey().equals(phone + " " + type) || type == null && e.getKey().startsWith(phone + " ") && e.getValue().code.equals(code)) {
                c = e.getValue();
            }
        }
        check(c != null && !phone.isEmpty() && c.code.equals(code), CODE_WRONG, "验证码错误");
        check(!c.used, CODE_USED, "验证码已经被使用");
        check(c.expires > System.currentTimeMillis(), CODE_EXPIRED, "验证码已过期");
        c.used = true;
    }

    private Offer offer(String pkg, int version, String md5) {
        Offer best = null;
        for (Offer o : offers) {
            if (o.pkg.equals(pkg) && o.version > version && !o.md5.equals(md5) && (best == null || o.version > best.version)) best = o;
        }
        return best;
    }

    private JSONObject offerJson(Offer o) {
        return obj("downloadUrl", base + "/file/" + o.id, "packageName", o.pkg, "md5", o.md5, "gameName", o.pkg, "fileSize", o.file.length());
    }

    private JSONObject userInfo(User u, String appKey) {
        JSONArray son = new JSONArray();
        for (Sub s : u.subs) {
            s.token = token(u);
            son.add(subJson(s));
        }
        return obj("uid", u.uid, "token", token(u), "uName", u.uName, "phone", u.phone, "openIdQQ", u.openIdQQ,
                "nicknameQQ", u.nicknameQQ, "outUserId", u.uid, "nickname", u.nickname, "usericon", u.usericon, "disDec", "",
                "isLoginPwd", !u.pwd.isEmpty(), "isPayPwd", !u.payPwd.isEmpty(), "balance", u.vMoney, "platformMoney", u.pMoney,
                "pGameMoney", gameMoney(u, appKey), "disVal", 100, "totalcoupon", couponCount(u), "pVal", 100, "son", son);
    }

    private static JSONObject subJson(Sub s) {
        return obj("id", s.id, "nickname", s.nickname, "token", s.token, "roleId", s.roleId, "roleName", s.roleName,
                "roleLevel", s.roleLevel, "zoneId", s.zoneId, "zoneName", s.zoneName, "status", s.status);
    }

    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
        int size = n(p, "pageSize"), from = Math.max(0, (n(p, "pageNumber") - 1) * size);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    // ---------------------------------------------------------------- protocol

    /** Data is the JSON of data encrypted under a fresh key that sign wraps. */
    static String envelope(int code, String msg, Object data) throws Exception {
        JSONObject o = new JSONObject(true);
        o.put("reCode", code);
        o.put("reMsg", msg);
        o.put("data", "");
        o.put("sign", "");
        if (data != null) {
            byte[] blank = Encoder.decode("");
            String sign = Encoder.encode(CipherUtil.encrypt(CipherKeyProvider.getKey(), blank));
            byte[] k = new String(CipherUtil.deriveKey(Encoder.decode(sign), blank)).getBytes();
            o.put("data", Encoder.encode(CipherKeyProvider.encrypt(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8), k)));
            o.put("sign", sign);
        }
        return o.toJSONString();
    }

    /** The map ApiRequest.signQuery (or a web page URL) encrypted into token=T&sign=S; empty if none. */
    static JSONObject caller(Map<String, String> q) {
        try {
            byte[] k = CipherUtil.deriveKey(Encoder.decode(q.get("sign")), Encoder.decode(""));
            byte[] json = CipherKeyProvider.decrypt(Base64.getUrlDecoder().decode(q.get("token")), k);
            return JSON.parseObject(new String(json, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void sendFile(HttpExchange ex, String offerId, Request rec) throws IOException {
        Offer o = null;
        synchronized (this) {
            for (Offer x : offers) if (x.id.equals(offerId)) o = x;
        }
        if (o == null) {
            rec.reCode = 404;
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        byte[] all = Files.readAllBytes(o.file.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
            rec.reCode = 206;
        }
        send(ex, range == null ? 200 : 206, "application/octet-stream", Arrays.copyOfRange(all, from, all.length));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static void check(boolean ok, int code, String msg) {
        if (!ok) throw new Fail(code, msg);
    }

    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static int n(Map<String, String> p, String k) {
        String v = s(p, k);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
