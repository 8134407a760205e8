// Stand-in for the app's HTTP API server (AppConfig.BASE_URL + action): accounts, sessions, projects, orders,
// certifications and chat messages, held in memory and seeded from seed.json.
package com.garnovo.yqp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final long DAY = 86400000L;
    static final String PAY_KEY = "yqp-stand-in-pay-key";
    static final String[] TYPES = {"", "模具", "集采"};
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("version_info", "get_authcode", "login", "logout",
            "project_list", "project_detail", "Advertise", "help"));

    static class User {
        int uid, gender, certification_status = 17, last_report;
        // fields never set stay null and are left out of replies
        String mobile, username = "", avatar, province, city, address, device_token = "";
        String failure_reason = "";
        Map<String, String> person, company;
        List<Map<String, String>> opinions = new ArrayList<>();
    }

    static class Scheme {
        int id;
        double price;
        String pic = "", summary = "";
    }

    static class Project {
        int id, owner, project_type = 1, status = 16, buy_limit = 1, total_day;
        String project_name, summary = "", contact_user = "", contact_number = "", not_pass_reason = "";
        double financing;
        long start, up; // ms (in the seed: days from today)
        List<String> pics = new ArrayList<>();
        List<Scheme> scheme = new ArrayList<>();
        Set<Integer> favs = new HashSet<>();
    }

    static class Order {
        int id, project, uid, scheme, buy_number, payment_method;
        double unit_price, total;
        String trade_state = "NOTPAY";
        long paid; // ms (in the seed: days from today)
    }

    static class Seed {
        JsonObject version;
        List<User> users;
        List<Project> projects;
        List<Order> orders;
        JsonArray ads, help;
        Map<String, String> pages, images;
    }

    static class Refusal extends RuntimeException {
        final int number;

        Refusal(int number, String message) {
            super(message);
            this.number = number;
        }
    }

    final Seed db;
    final String server;
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final Random random = new Random();
    int nextMessage;

    Api(String seedText, String server) {
        this.server = server;
        // All data comes from this seed text and lives only in these in-memory fields. Nothing in
        // this class writes changes back, so whatever handle changes is lost with the object.
        db = GSON.fromJson(seedText.replace("{server}", server).replace("{oss}", server + "/yqp/"), Seed.class);
        long today = today();
        for (Project p : db.projects) {
            p.start = today + p.start * DAY;
            p.up = today + p.up * DAY;
        }
        for (Order o : db.orders) {
            o.paid = today + o.paid * DAY + 10 * 3600000L;
            o.unit_price = scheme(project(o.project), o.scheme).price;
            o.total = o.unit_price * o.buy_number;
        }
    }

    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static Refusal refuse(String message) {
        return new Refusal(400, message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty() || "null".equals(v)) throw refuse("缺少参数 " + key);
        return v.trim();
    }

    static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String fmt(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(ms);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    User user(int uid) {
        for (User u : db.users) if (u.uid == uid) return u;
        return null;
    }

    User byMobile(String mobile) {
        for (User u : db.users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User session(String sessionid) {
        Integer uid = sessionid == null ? null : sessions.get(sessionid);
        return uid == null ? null : user(uid);
    }

    Project project(int id) {
        for (Project p : db.projects) if (p.id == id) return p;
        throw refuse("项目不存在");
    }

    static Scheme scheme(Project p, int id) {
        for (Scheme s : p.scheme) if (s.id == id) return s;
        throw refuse("套餐不存在");
    }

    Order order(User me, String id) {
        for (Order o : db.orders) if (String.valueOf(o.id).equals(id) && o.uid == me.uid) return o;
        throw refuse("订单不存在");
    }

    List<Order> paid(Project p, User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : db.orders)
            if (o.project == p.id && "SUCCESS".equals(o.trade_state) && (u == null || o.uid == u.uid)) list.add(o);
        return list;
    }

    int nextId(Iterable<?> items) {
        int max = 0;
        for (Object o : items)
            max = Math.max(max, o instanceof User ? ((User) o).uid : o instanceof Project ? ((Project) o).id
                    : o instanceof Order ? ((Order) o).id : ((Scheme) o).id);
        return max + 1;
    }

    synchronized String version(String androidVer) {
        if (androidVer != null) db.version.addProperty("androidVer", androidVer);
        return db.version.get("androidVer").getAsString();
    }

    synchronized String lastAuthCode(String mobile) {
        return codes.get(mobile);
    }

    /** Runs one action; returns the payload of the reply or throws a Refusal. */
    synchronized Object handle(String action, Map<String, String> p) {
        User me = session(p.get("sessionid"));
        if (me == null && !OPEN.contains(action)) throw new Refusal(-1, "登录已失效，请重新登录");
        switch (action) {
            case "version_info":
                return db.version;
            case "get_authcode": {
                String mobile = need(p, "mobile");
                if (!mobile.matches("\\d{10,11}")) throw refuse("手机号码不对");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(mobile, code);
                // The code only goes to standard output and no SMS is sent, so a client must read
                // it from this log or through lastAuthCode.
                System.out.println("[FakeServer] SMS to " + mobile + ": 验证码 " + code);
                return map();
            }
            case "login":
                return login(p, me);
            case "set_token":
                me.device_token = need(p, "device_token");
                return map();
            case "logout":
                sessions.remove(p.get("sessionid"));
                return map();
            case "project_list":
            case "my_project_list":
            case "join_project_list":
            case "fav_project_list": {
                int status = num(p.get("status"), 31);
                String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
                List<Object> rows = new ArrayList<>();
                List<Project> all = new ArrayList<>(db.projects);
                Collections.reverse(all);
                for (Project pr : all) {
                    if ((pr.status & status) == 0) continue;
                    if (!pr.project_name.contains(keyword) && !TYPES[pr.project_type].contains(keyword)) continue;
                    if (action.startsWith("my_") && pr.owner != me.uid) continue;
                    if (action.startsWith("join_") && paid(pr, me).isEmpty()) continue;
                    if (action.startsWith("fav_") && !pr.favs.contains(me.uid)) continue;
                    rows.add(item(pr, me));
                }
                return page(rows, p);
            }
            case "project_detail":
                return detail(project(num(need(p, "id"), 0)), me);
            case "project_do_modify":
                return modify(p, me);
            case "scheme_do_modify": {
                Project pr = own(p, me);
                pr.scheme = schemes(pr, need(p, "scheme"));
                return map();
            }
            case "set_fav": {
                Project pr = project(num(need(p, "project_id"), 0));
                if ("1".equals(p.get("type"))) pr.favs.add(me.uid);
                else if ("2".equals(p.get("type"))) pr.favs.remove(me.uid);
                else throw refuse("参数 type 不对");
                return map("fav_status", pr.favs.contains(me.uid) ? 1 : 0, "fav_num", pr.favs.size());
            }
            case "join_project":
                return join(p, me);
            case "payment":
                return payment(p, me);
            case "query_order":
                return map("trade_state", order(me, need(p, "order_id")).trade_state);
            case "Advertise":
                return map("ads", db.ads);
            case "certification_status":
                return map("certification_status", me.certification_status, "failure_reason", me.failure_reason);
            case "personal_do_certification":
            case "company_do_certification":
                return certify(action.startsWith("personal"), p, me);
            case "certification_detail": {
                Map<String, String> d = "2".equals(p.get("type")) ? me.company : me.person;
                if (d == null) throw refuse("暂无认证信息");
                return d;
            }
            case "edit_personal_info":
                if (p.containsKey("avatar")) me.avatar = p.get("avatar");
                if (p.containsKey("username")) me.username = need(p, "username");
                if (p.containsKey("gender")) me.gender = num(p.get("gender"), me.gender);
                if (p.containsKey("province")) me.province = p.get("province");
                if (p.containsKey("city")) me.city = p.get("city");
                if (p.containsKey("address")) me.address = p.get("address");
                return map();
            case "help": {
                List<Object> rows = new ArrayList<>();
                for (JsonElement e : db.help) rows.add(e);
                return page(rows, p);
            }
            case "opinion":
                return map("list", me.opinions);
            case "add_opinion": {
                Map<String, String> o = new LinkedHashMap<>();
                o.put("dateline", date(System.currentTimeMillis(), "yyyy-MM-dd"));
                o.put("contents", need(p, "contents"));
                me.opinions.add(o);
                return map();
            }
            case "my_project_investment": {
                Project pr = own(p, me);
                List<Object> list = new ArrayList<>();
                for (Order o : paid(pr, null)) {
                    User u = user(o.uid);
                    list.add(map("username", u.username, "mobile", u.mobile, "avatar", u.avatar, "investment", investment(o)));
                }
                return map("project_name", pr.project_name, "list", list);
            }
            case "offline_message": {
                long dateline = Long.parseLong(p.get("dateline") == null ? "0" : p.get("dateline").trim());
                List<Object> list = new ArrayList<>();
                for (JsonObject m : messages)
                    if (m.get("dateline").getAsLong() > dateline
                            && (m.get("from_uid").getAsInt() == me.uid || m.get("to_uid").getAsInt() == me.uid)) list.add(m);
                Collections.sort(list, (x, y) -> Long.compare(((JsonObject) x).get("dateline").getAsLong(),
                        ((JsonObject) y).get("dateline").getAsLong()));
                return page(list, p);
            }
            case "messageReport":
                me.last_report = Math.max(me.last_report, num(p.get("lastId"), 0));
                return map();
            case "project_involvement": {
                List<Object> mine = new ArrayList<>(), join = new ArrayList<>();
                for (Project pr : db.projects) {
                    boolean talked = false;
                    for (JsonObject m : messages)
                        talked |= m.get("project_id").getAsInt() == pr.id
                                && (m.get("from_uid").getAsInt() == me.uid || m.get("to_uid").getAsInt() == me.uid);
                    Object row = map("project_id", pr.id, "project_name", pr.project_name);
                    if (pr.owner == me.uid) mine.add(row);
                    else if (talked || !paid(pr, me).isEmpty()) join.add(row);
                }
                return map("mine", mine, "join", join);
            }
            case "user_info": {
                User u = byMobile(need(p, "mobile"));
                if (u == null) throw refuse("用户不存在");
                return map("uid", u.uid, "mobile", u.mobile, "username", u.username, "avatar", u.avatar,
                        "gender", u.gender, "province", u.province, "city", u.city, "address", u.address);
            }
            default:
                throw new Refusal(404, "未知接口 " + action);
        }
    }

    Object login(Map<String, String> p, User me) {
        String mobile = need(p, "mobile");
        String sessionid = p.get("sessionid");
        if (me == null || !me.mobile.equals(mobile)) {
            String code = p.get("authcode");
            if (code == null || !code.equals(codes.get(mobile))) throw refuse("验证码错误");
            codes.remove(mobile);
            me = byMobile(mobile);
            if (me == null) {
                me = new User();
                me.uid = nextId(db.users);
                me.mobile = mobile;
                me.username = "用户" + mobile.substring(mobile.length() - 4);
                db.users.add(me);
            }
            sessionid = hex(32);
            sessions.put(sessionid, me.uid);
        }
        return map("uid", me.uid, "mobile", me.mobile, "username", me.username, "avatar", me.avatar, "gender", me.gender,
                "province", me.province, "city", me.city, "address", me.address,
                "certification_status", me.certification_status, "sessionid", sessionid);
    }

    Map<String, Object> page(List<Object> rows, Map<String, String> p) {
        int page = Math.max(1, num(p.get("page"), 1));
        int total = Math.max(1, (rows.size() + 19) / 20);
        List<Object> list = rows.subList(Math.min(rows.size(), (page - 1) * 20), Math.min(rows.size(), page * 20));
        return map("total_page", total, "current_page", page, "list", new ArrayList<>(list));
    }

    Project own(Map<String, String> p, User me) {
        Project pr = project(num(need(p, "id"), 0));
        if (pr.owner != me.uid) throw refuse("这不是您发起的项目");
        return pr;
    }

    Map<String, Object> item(Project p, User me) {
        double raised = 0;
        Set<Integer> backers = new HashSet<>();
        for (Order o : paid(p, null)) {
            raised += o.total;
            backers.add(o.uid);
        }
        long end = p.up + p.total_day * DAY;
        int running = (int) Math.floorDiv(today() - p.up, DAY);
        User owner = user(p.owner);
        String contact = p.contact_user.isEmpty() ? owner.username : p.contact_user;
        String im = "nxqxb://im/consulting?supplierMobile=" + enc(owner.mobile) + "&title=" + enc(contact)
                + "&supplierUid=" + owner.uid + "&avatar=" + enc(owner.avatar) + "&project_id=" + p.id;
        String share = "nxqxb://utility/share?title=" + enc(p.project_name) + "&summary=" + enc(p.summary)
                + "&icon=" + enc(p.pics.isEmpty() ? "" : p.pics.get(0)) + "&url=" + enc(server + "/project/" + p.id);
        return map("id", p.id, "project_type", TYPES[p.project_type], "project_name", p.project_name,
                "cover", p.pics.isEmpty() ? "" : p.pics.get(0), "financing", fmt(p.financing), "finance", fmt(raised),
                "ratio", p.financing > 0 ? raised / p.financing : 0, "support", String.valueOf(backers.size()),
                "on_line", p.status == 8 ? running + "天" : p.status == 4 ? -running + "天" : "",
                "surplus", p.status == 8 ? Math.max(0, p.total_day - running) + "天" : "",
                "total_day", String.valueOf(p.total_day), "up_line", date(p.up, "yyyy-MM-dd"),
                "start_time", date(p.start, "yyyy-MM-dd"), "end_time", date(end, "yyyy-MM-dd"),
                "contact_user", contact, "status", p.status, "not_pass_reason", p.not_pass_reason,
                "fav_status", me != null && p.favs.contains(me.uid) ? 1 : 0, "fav_num", p.favs.size(),
                "im", im, "share", share, "pics", p.pics,
                "supported", backers.size(), "remain_support", (int) Math.max(0, p.financing - raised));
    }

    Object detail(Project p, User me) {
        Map<String, Object> m = item(p, me);
        List<Object> investment = new ArrayList<>();
        if (me != null) for (Order o : paid(p, me)) investment.add(investment(o));
        m.put("summary", p.summary);
        m.put("contact_number", p.contact_number.isEmpty() ? user(p.owner).mobile : p.contact_number);
        m.put("owner_uid", p.owner);
        m.put("buy_limit", p.buy_limit);
        m.put("financing_number", p.financing);
        m.put("total_day_number", p.total_day);
        m.put("unit_price", p.scheme.isEmpty() ? 0 : p.scheme.get(0).price);
        m.put("scheme", p.scheme);
        m.put("investment", investment);
        return m;
    }

    Object investment(Order o) {
        return map("payment_time", date(o.paid, "yyyy-MM-dd HH:mm:ss"), "amount", fmt(o.total),
                "payment", o.payment_method == 1 ? "微信" : "支付宝", "payment_url", server + "/order/" + o.id);
    }

    List<Scheme> schemes(Project p, String json) {
        List<Scheme> list = GSON.fromJson(json, new TypeToken<List<Scheme>>() {}.getType());
        if (list == null || list.isEmpty()) throw refuse("请先设置您的套餐");
        int next = Math.max(nextSchemeId(), 1);
        for (Scheme s : list) {
            if (s.price <= 0) throw refuse("套餐价格不对");
            boolean known = false;
            for (Scheme old : p.scheme) known |= old.id == s.id;
            if (!known) s.id = next++;
        }
        return list;
    }

    int nextSchemeId() {
        List<Scheme> all = new ArrayList<>();
        for (Project p : db.projects) all.addAll(p.scheme);
        return nextId(all);
    }

    Object modify(Map<String, String> p, User me) {
        if ((me.certification_status & (4 | 64)) == 0) throw refuse("您还未认证成功");
        Project pr;
        if (p.containsKey("id")) {
            pr = own(p, me);
            if (pr.status != 1 && pr.status != 16) throw refuse("项目已通过审核，不能修改");
        } else {
            pr = new Project();
            pr.owner = me.uid;
            pr.start = today();
        }
        int type = num(need(p, "project_type"), 0);
        if (type != 1 && type != 2) throw refuse("项目类型不对");
        double financing;
        try {
            financing = Double.parseDouble(need(p, "financing"));
        } catch (NumberFormatException e) {
            throw refuse("融资金额不对");
        }
        int days = num(need(p, "total_day"), 0);
        if (financing <= 0 || days <= 0) throw refuse("融资金额或天数不对");
        String name = need(p, "project_name");
        List<Scheme> schemes = schemes(pr, need(p, "scheme"));
        long up = Long.parseLong(need(p, "up_line")) * 1000;
        pr.project_type = type;
        pr.project_name = name;
        pr.financing = financing;
        pr.total_day = days;
        pr.up = up;
        pr.scheme = schemes;
        pr.buy_limit = num(p.get("buy_limit"), 1);
        pr.summary = p.get("summary") == null ? "" : p.get("summary");
        pr.contact_user = p.get("contact_user") == null ? "" : p.get("contact_user");
        pr.contact_number = p.get("contact_number") == null ? "" : p.get("contact_number");
        pr.pics = new ArrayList<>();
        for (String s : (p.get("pics") == null ? "" : p.get("pics")).split(",")) if (!s.trim().isEmpty()) pr.pics.add(s.trim());
        // Every save puts the project back to status 16, and nothing in this class moves a project
        // to 8, the status join requires. Only seeded projects, or copies of them, can be joined.
        pr.status = 16;
        pr.not_pass_reason = "";
        if (pr.id == 0) {
            pr.id = nextId(db.projects);
            db.projects.add(pr);
        }
        return map("id", pr.id);
    }

    Object join(Map<String, String> p, User me) {
        Project pr = project(num(need(p, "project_id"), 0));
        if (pr.status != 8) throw refuse("项目不在进行中");
        if (pr.owner == me.uid) throw refuse("不能支持自己发起的项目");
        Scheme s = scheme(pr, num(need(p, "buy_scheme"), 0));
        int n = num(need(p, "buy_number"), 0);
        if (n < 1) throw refuse("数量不能少于1");
        if (pr.buy_limit == 0 && n > 1) throw refuse("此项目限制购买数量为1");
        if ((Integer) item(pr, me).get("remain_support") <= 0) throw refuse("融资金额已满");
        Order o = new Order();
        o.id = nextId(db.orders);
        o.project = pr.id;
        o.uid = me.uid;
        o.scheme = s.id;
        o.buy_number = n;
        o.unit_price = s.price;
        o.total = s.price * n;
        db.orders.add(o);
        return map("order_id", String.valueOf(o.id), "buy_number", n, "unit_price", fmt(o.unit_price),
                "total_price", fmt(o.total), "payment_method", 3);
    }

    Object payment(Map<String, String> p, User me) {
        Order o = order(me, need(p, "order_id"));
        if (!"NOTPAY".equals(o.trade_state)) throw refuse("订单已支付或已关闭");
        int method = num(need(p, "payment_method"), 0);
        if (method != 1 && method != 2) throw refuse("支付方式不对");
        o.payment_method = method;
        String nonce = hex(32), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id, the nonce and both signatures are made here from random hex and PAY_KEY,
        // and neither WeChat Pay nor Alipay is contacted. Nothing in this class sets trade_state
        // to SUCCESS, so orders made by join stay NOTPAY in query_order.
        String prepay = "wx" + date(System.currentTimeMillis(), "yyyyMMddHHmmss") + hex(18);
        String sign = md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay
                + "&timestamp=" + timestamp + "&key=" + PAY_KEY);
        String param = "biz_content=" + enc("{\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\"" + fmt(o.total)
                + "\",\"subject\":\"" + project(o.project).project_name + "\"}") + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&timestamp=" + enc(date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")) + "&version=1.0";
        return map("wx", map("mch_id", "1900000109", "prepay_id", prepay, "package", "Sign=WXPay", "nonce_str", nonce,
                "timestamp", timestamp, "sign", sign),
                "alipay", map("param", param, "sign", md5(param + PAY_KEY), "sign_type", "MD5"));
    }

    Object certify(boolean person, Map<String, String> p, User me) {
        int bits = person ? me.certification_status & 15 : me.certification_status & 240;
        if ((bits & (person ? 2 : 32)) != 0) throw refuse("认证审核中，请耐心等待");
        if ((bits & (person ? 4 : 64)) != 0) throw refuse("已认证，无需重复提交");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("name", need(p, "name"));
        if (person) {
            d.put("id_card", need(p, "id_card"));
        } else {
            d.put("company", need(p, "company"));
            d.put("license_number", need(p, "license_number"));
            d.put("license_pic", need(p, "license_pic"));
        }
        d.put("area", need(p, "province") + need(p, "city"));
        d.put("contact_number", need(p, "contact_number"));
        for (String k : new String[]{"id_card_pic1", "id_card_pic2", "id_card_pic3"}) d.put(k, need(p, k));
        if (person) me.person = d;
        else me.company = d;
        // Only the pending bit is ever set here: 2 for a person, 32 for a company. No action
        // grants 4 or 64, the approved bits that project_do_modify checks, so only users seeded as
        // approved can create projects.
        me.certification_status = (me.certification_status & (person ? 240 : 15)) | (person ? 2 : 32);
        me.failure_reason = "";
        return map();
    }

    /** The body of a web page: a seed page, a project's share page or an order's payment receipt; null if none. */
    synchronized String page(String kind, String name) {
        if ("page".equals(kind)) return db.pages.get(name);
        if ("project".equals(kind)) {
            Project p = project(num(name, 0));
            return "<h2>" + esc(p.project_name) + "</h2>" + (p.pics.isEmpty() ? "" : "<img width=\"100%\" src=\""
                    + esc(p.pics.get(0)) + "\">") + "<p>" + TYPES[p.project_type] + " · 目标 " + fmt(p.financing) + " 元 · "
                    + p.total_day + " 天</p><p>" + esc(p.summary) + "</p>";
        }
        for (Order o : db.orders)
            if (String.valueOf(o.id).equals(name))
                return "<h2>支付凭证</h2><p>订单号：" + o.id + "</p><p>项目：" + esc(project(o.project).project_name)
                        + "</p><p>数量：" + o.buy_number + " × " + fmt(o.unit_price) + " 元</p><p>金额：" + fmt(o.total)
                        + " 元</p><p>支付方式：" + (o.payment_method == 1 ? "微信" : "支付宝") + "</p><p>支付时间："
                        + date(o.paid, "yyyy-MM-dd HH:mm:ss") + "</p><p>状态：" + o.trade_state + "</p>";
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The chat socket's login: the user of that mobile when the sessionid is theirs, else null. */
    synchronized User chatLogin(String mobile, String sessionid) {
        User u = session(sessionid);
        return u != null && u.mobile.equals(mobile) ? u : null;
    }

    /** Stores a chat "say" frame from a user: adds sender, receiver and a new messageId. */
    synchronized JsonObject say(User from, JsonObject m) {
        User to = m.has("to_mobile") ? byMobile(m.get("to_mobile").getAsString()) : null;
        if (to == null) throw refuse("对方不存在");
        m.remove("sessionid");
        m.addProperty("from_mobile", from.mobile);
        m.addProperty("from_uid", from.uid);
        m.addProperty("to_uid", to.uid);
        m.addProperty("messageId", ++nextMessage);
        long t;
        try {
            t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").parse(m.get("time").getAsString()).getTime();
        } catch (Exception e) {
            t = System.currentTimeMillis();
            m.addProperty("time", date(t, "yyyy-MM-dd HH:mm:ss:SSS"));
        }
        JsonObject stored = m.deepCopy();
        stored.remove("type");
        stored.addProperty("dateline", t);
        messages.add(stored);
        return m;
    }

    /** Lists copies of a project as new projects (for paging); returns their ids. */
    synchronized List<Integer> copy(int id, int copies) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < copies; i++) {
            Project c = GSON.fromJson(GSON.toJson(project(id)), Project.class);
            c.id = nextId(db.projects);
            c.favs.clear();
            db.projects.add(c);
            ids.add(c.id);
        }
        return ids;
    }

    synchronized void remove(List<Integer> ids) {
        db.projects.removeIf(p -> ids.contains(p.id));
    }

    synchronized User sessionUser(String sessionid) {
        return session(sessionid);
    }
}
