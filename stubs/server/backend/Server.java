// Stand-in for the job-site backend: state in memory, seeded from data.json beside this file.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Server {
    public static final int PORT = 8765;
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String CK = "luanjob_auth", LOGIN = "请先登录", NOCOM = "请登录企业会员", QUOTA = "你今天刷新次数已用完，是否购买刷新次数？";
    static final String[] PAID = {"待付款", "待付款", "已付款", "已取消"};
    static final String[][] JF = {{"trade", "QS_trade", "行业"}, {"nature", "QS_jobs_nature", "性质"}, {"district", "QS_district", "地区"},
            {"wage", "QS_wage", "薪资"}, {"education", "QS_education", "学历"}, {"experience", "QS_experience", "经验"}, {"tag", "QS_jobtag", "福利"}};
    static final String[][] RF = {{"wage", "QS_wage"}, {"nature", "QS_jobs_nature"}, {"education", "QS_education"}, {"experience", "QS_experience"},
            {"district", "QS_district"}, {"major", "QS_major"}, {"tag", "QS_resumetag"}, {"sex", "sex"}};
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    static final Map<String, List<JSONObject>> T = new HashMap<>();
    static final Map<String, String> sessions = new HashMap<>(), sms = new ConcurrentHashMap<>(), queries = new ConcurrentHashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Random RND = new Random();
    static JSONObject cats;
    static HttpServer server;

    public static synchronized void ensureStarted() {
        if (server != null) return;
        final Exception[] err = {null};
        Thread t = new Thread(() -> { try { start(); } catch (Exception e) { err[0] = e; } });
        t.setDaemon(true); // the dispatcher thread inherits it, so a test JVM can end
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (err[0] != null && !(err[0] instanceof BindException)) throw new IllegalStateException(err[0]);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend listening on http://localhost:" + PORT + "/");
    }

    /** Puts the state back to the data file's seed (tests call it before each case). */
    public static synchronized void reset() {
        try { load(); } catch (IOException e) { throw new IllegalStateException(e); }
        sessions.clear(); sms.clear(); files.clear(); queries.clear();
    }

    /** The last SMS code sent to a mobile (it is also printed). */
    public static String smsCode(String mobile) { return sms.get(mobile); }

    /** The query string of the last request to a route such as "members/edit_password", as it came in the URL. */
    public static String query(String route) { return queries.get(route); }

    static void start() throws IOException {
        load();
        // Unlike a deployed backend, this listens only on the loopback address, at a fixed port.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        s.createContext("/", Server::handle);
        s.start();
        server = s;
    }

    static void load() throws IOException {
        String txt = null;
        for (String f : new String[]{System.getProperty("backend.data", ""), "stubs/server/backend/data.json", "backend/data.json"})
            if (!f.isEmpty() && Files.isRegularFile(Paths.get(f))) { txt = new String(Files.readAllBytes(Paths.get(f)), UTF8); break; }
        if (txt == null) try (InputStream in = Server.class.getResourceAsStream("data.json")) {
            if (in == null) throw new FileNotFoundException("backend/data.json");
            txt = new String(read(in), UTF8);
        }
        JSONObject db = JSON.parseObject(txt, Feature.OrderedField);
        cats = db.getJSONObject("categories");
        T.clear();
        for (String k : db.keySet()) if (!k.equals("categories")) {
            JSONArray a = db.getJSONArray(k), head = !a.isEmpty() && a.get(0) instanceof JSONArray ? a.getJSONArray(0) : null; // a header row of column names
            for (int i = head == null ? 0 : 1; i < a.size(); i++) {
                JSONObject r = head == null ? a.getJSONObject(i) : new JSONObject(true);
                if (head != null) for (int c = 0; c < head.size(); c++) r.put(head.getString(c), a.getJSONArray(i).get(c));
                for (Map.Entry<String, Object> e : r.entrySet()) { // "+3d" / "-1.5d": days from now, as Unix seconds
                    String v = String.valueOf(e.getValue());
                    if (v.matches("[+-][0-9.]+d")) e.setValue(String.valueOf(now() + (long) (Double.parseDouble(v.substring(0, v.length() - 1)) * 86400)));
                }
                t(k).add(r);
            }
        }
        for (JSONObject r : t("resumes")) r.put("display", "1");
        for (JSONObject r : t("jobs")) r.put("deleted", "0");
        for (JSONObject m : t("members")) m.putAll(o("token", uuid(), "access_token", uuid(), "app_power", m.getOrDefault("app_power", true)));
        for (JSONObject c : t("companies")) {
            c.putAll(o("certificate_img", c.getOrDefault("certificate_img", ""), "reason", c.getOrDefault("reason", ""))); // a path below the server root
            applyMeal(c, row("setmeals", c.getString("setmeal_id")));
            if (c.containsKey("meal_end")) c.getJSONObject("meal").put("endtime", c.get("meal_end"));
        }
    }

    // ---------------------------------------------------------------- transport
    static class R {
        HttpExchange ex; String c = "", a = "", base, path, tok; JSONObject me; boolean post;
        Map<String, String> p = new HashMap<>();
        String p(String k) { String v = p.get(k); return v == null || v.trim().equals("null") ? "" : v.trim(); }
        boolean f(String k) { return !p(k).isEmpty() && !p(k).equals("0"); }
        int page() { return (int) Math.max(1, num(p("page"))); }
    }

    static void handle(HttpExchange ex) throws IOException {
        Object res;
        try { res = route(req(ex)); } catch (Exception e) { e.printStackTrace(); res = fail("服务器错误"); }
        byte[] b = res instanceof byte[] ? (byte[]) res : res instanceof String ? ((String) res).getBytes(UTF8)
                : res == null ? new byte[0] : JSON.toJSONString(res).getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", res instanceof byte[] ? (b.length > 0 && b[0] == (byte) 0xFF ? "image/jpeg" : "image/png")
                : res instanceof String ? "text/html;charset=utf-8" : "application/json;charset=utf-8");
        ex.sendResponseHeaders(res == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    static R req(HttpExchange ex) throws IOException {
        R r = new R();
        r.ex = ex;
        r.post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        URI u = ex.getRequestURI();
        parse(r.p, u.getRawQuery());
        byte[] body = read(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type"), host = ex.getRequestHeaders().getFirst("Host");
        if (body.length > 0 && (ct == null || ct.toLowerCase().contains("urlencoded"))) parse(r.p, new String(body, UTF8));
        r.base = "http://" + (host == null ? "localhost:" + PORT : host) + "/";
        String raw = u.toString().replaceFirst("^[a-zA-Z]+://[^/]+", ""); // "//Appapi/.." would parse as an authority
        r.path = (raw.indexOf('?') < 0 ? raw : raw.substring(0, raw.indexOf('?'))).replaceAll("/+", "/");
        List<String> seg = Arrays.asList(r.path.toLowerCase().split("/"));
        int i = seg.indexOf("appapi");
        if (!r.p("a").isEmpty()) { r.c = r.p("c").toLowerCase(); r.a = r.p("a").toLowerCase(); }
        else if (i >= 0 && seg.size() > i + 2) { r.c = seg.get(i + 1); r.a = seg.get(i + 2); }
        queries.put(r.c + "/" + r.a, String.valueOf(u.getRawQuery()));
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
            for (String kv : h.split(";"))
                if (kv.trim().startsWith(CK + "=") && sessions.containsKey(kv.trim().substring(CK.length() + 1)))
                    r.tok = kv.trim().substring(CK.length() + 1);
        r.me = member(r.tok != null ? sessions.get(r.tok) : null);
        return r;
    }

    static void parse(Map<String, String> m, String q) {
        if (q != null) for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    // ---------------------------------------------------------------- routes
    static Object route(R r) {
        // Every /img/ path gets this same fixed image, whatever file it names.
        if (r.path.startsWith("/img/")) return PNG;
        if (r.path.startsWith("/data/upload/")) return files.get(r.path);
        JSONObject me = r.me, co = company(uid(r));
        String k = r.c + "/" + r.a, uid = uid(r), id = r.p("id");
        switch (k) {
            case "/": return html("LuanJob", kv("应用内操作", r.p("data")));
            // ---- members
            case "members/login":
                for (JSONObject m : t("members"))
                    if ((eq(m.get("username"), r.p("username")) || eq(m.get("mobile"), r.p("username"))) && eq(m.get("password"), r.p("password"))) {
                        issue(r, m, null);
                        return ok("登录成功", o("info", info(r, m, false)));
                    }
                return fail("用户名或密码错误");
            case "members/member_info": return r.tok == null || me == null ? fail(LOGIN) : ok("", info(r, me, true));
            case "members/switch_utype": {
                String u = r.p("utype");
                if (me == null) return fail(LOGIN);
                if (!u.equals("1") && !u.equals("2")) return fail("参数错误");
                me.put("utype", u);
                if (u.equals("1") && co == null) applyMeal(add("companies", o("uid", uid, "companyname", me.get("username") + "的企业", "logo", "img/logo.png",
                        "contact", me.get("username"), "telephone", me.get("mobile"), "audit", "0", "reason", "", "certificate_img", "")), row("setmeals", "1"));
                issue(r, me, r.tok);
                return ok("切换成功", o("info", info(r, me, false)));
            }
            case "members/edit_username": {
                JSONObject m = r.me, o = first("members", "username", r.p("username"));
                if (m == null) return fail(LOGIN);
                if (r.p("username").length() < 3 || r.p("username").length() > 20) return fail("用户名长度为3-20个字符");
                if (o != null && o != m) return fail("该用户名已存在");
                m.put("username", r.p("username"));
                return ok("用户名修改成功，请重新登录", null);
            }
            case "members/edit_password": {
                JSONObject m = r.me;
                if (m == null) return fail(LOGIN);
                if (r.p("password").length() < 6) return fail("密码长度不能少于6位");
                m.put("password", r.p("password"));
                sessions.values().removeIf(v -> v.equals(m.getString("uid")));
                issue(r, m, null);
                return ok("密码修改成功", null);
            }
            case "members/sendmobile_sms": {
                String mo = r.p("mobile"), code = String.format("%06d", RND.nextInt(1000000));
                JSONObject o = first("members", "mobile", mo);
                if (!mo.matches("1[0-9]{10}")) return fail("请输入正确的手机号");
                if (o != null && o != r.me) return fail("该手机号已被使用");
                // The code is not sent to the phone: it is kept here for smsCode and printed.
                sms.put(mo, code);
                System.out.println("[backend] SMS code for " + mo + ": " + code);
                return ok("验证码已发送", null);
            }
            case "members/edit_mobile": {
                JSONObject m = r.me;
                if (m == null) return fail(LOGIN);
                if (r.p("mobile_code").isEmpty() || !eq(sms.get(r.p("mobile")), r.p("mobile_code"))) return fail("验证码错误");
                sms.remove(r.p("mobile"));
                m.put("mobile", r.p("mobile"));
                return ok("手机号修改成功，请重新登录", null);
            }
            case "members/bind_info": {
                JSONObject m = r.me, d = o("weixin", 0, "qq", 0, "sina", 0);
                if (m == null) return fail(LOGIN);
                for (JSONObject b : t("binds")) if (eq(b.get("uid"), m.get("uid"))) d.put(b.getString("type"), 1);
                return ok("", d);
            }
            case "members/oauth_check": return oauth(r);
            // ---- jobs
            case "jobs/jobs_list": return jobsList(r);
            case "jobs/job_show": return jobShow(r);
            case "jobs/com_show": return comShow(r);
            case "company/jobs_list": {
                String ty = r.p("type");
                return co == null ? fail(NOCOM) : list(r, "list", map(desc(all("jobs", j -> eq(j.get("uid"), uid) && !eq(j.get("deleted"), "1")
                        && (ty.equals("1") ? shown(j) : !ty.equals("2") || !shown(j))), "refreshtime"), j -> job(r, j)));
            }
            case "company/jobs_refresh": {
                JSONObject j = ownJob(r, co);
                if (j == null) return fail("职位不存在");
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                if (!eq(co.get("refresh_day"), day)) co.putAll(o("refresh_day", day, "refresh_used", 0));
                long used = num(co.get("refresh_used")), extra = num(co.get("refresh_extra"));
                if (used < num(co.getJSONObject("meal").get("refresh"))) co.put("refresh_used", used + 1);
                else if (extra > 0) co.put("refresh_extra", extra - 1);
                else return ok(QUOTA, null);
                j.put("refreshtime", ts());
                return ok("刷新成功", null);
            }
            case "company/jobs_promotion": return ownJob(r, co) == null ? fail("职位不存在") : ok("", t("promotions"));
            case "company/jobs_close": case "company/jobs_delete": case "company/jobs_restore": {
                JSONObject j = ownJob(r, co);
                if (j == null) return fail("职位不存在");
                if (r.a.equals("jobs_close")) { j.put("display", "2"); return ok("关闭成功", null); }
                if (r.a.equals("jobs_delete")) { j.put("deleted", "1"); return ok("删除成功", null); }
                if (!shown(j) && !canPublish(co)) return fail("当前显示的职位已达到最大限制，请升级服务套餐");
                j.put("display", "1");
                return ok("恢复成功", null);
            }
            case "company/jobs_add": return jobForm(r, co, null, "");
            case "company/jobs_edit": return ownJob(r, co) == null ? html("职位不存在", "<p>职位不存在或无权编辑</p>") : jobForm(r, co, ownJob(r, co), "");
            case "company/jobs_save": return jobSave(r, co);
            case "ajaxcommon/url_change_mobile": {
                String t = r.p("type"), q = t.equals("job") ? "c=jobs&a=job_show" : t.equals("company") ? "c=jobs&a=com_show"
                        : t.equals("resume") ? "c=resume&a=show" : t.equals("interview") ? "c=jobs&a=interview_show" : null;
                return q == null || id.isEmpty() ? fail("参数错误") : ok("", r.base + "index.php?m=appapi&" + q + "&id=" + enc(id));
            }
            // ---- companies
            case "company/com_auth":
                return co == null ? fail(NOCOM) : ok("", o("audit", co.get("audit"), "certificate_img", eq(co.get("certificate_img"), "") ? "" : r.base + co.get("certificate_img"),
                        "reason", co.get("reason"), "companyname", co.get("companyname")));
            case "upload/certificate_img": {
                String b64 = r.p("base64_string"), path = "/data/upload/cert_" + uid + "_" + System.currentTimeMillis() + ".jpg";
                byte[] img;
                if (b64.contains("base64,")) b64 = b64.substring(b64.indexOf("base64,") + 7);
                try { img = Base64.getMimeDecoder().decode(b64.replace(' ', '+')); }
                catch (IllegalArgumentException e) { img = new byte[0]; }
                if (co == null) return fail(NOCOM);
                if (img.length == 0) return fail("请选择营业执照图片");
                // The upload is kept only in memory, and reset() clears it.
                files.put(path, img);
                co.putAll(o("certificate_img", path.substring(1), "audit", "2", "reason", ""));
                return ok("上传成功", o("url", r.base + co.get("certificate_img")));
            }
            case "companyservice/setmeal_surplus": {
                JSONObject m = co == null ? null : co.getJSONObject("meal");
                return m == null ? fail(NOCOM) : ok("", o("setmeal_name", m.get("setmeal_name"), "surplus_jobs", Math.max(0, num(m.get("jobs")) - displayed(co)),
                        "download_resume", m.get("download_resume"), "points", m.get("points"), "sms_num", m.get("sms_num"), "endtime", m.get("endtime"),
                        "discount_tpl", m.get("discount_tpl"), "expense", m.get("price"), "is_free", m.get("is_free")));
            }
            case "companyservice/setmeal_add": return shop(r, co, true);
            case "companyservice/increment_add": return shop(r, co, false);
            case "companyservice/setmeal_explain": {
                StringBuilder b = new StringBuilder();
                for (JSONObject m : t("setmeals"))
                    b.append(kv(m.getString("setmeal_name"), "同时显示职位" + m.get("jobs") + "个，简历下载" + m.get("download_resume") + "份，每日刷新" + m.get("refresh")
                            + "次，" + (num(m.get("days")) == 0 ? "无限期" : m.get("days") + "天") + "，￥" + m.get("price")));
                return html("套餐说明", b + "<p>每日刷新次数用完后可购买刷新包。</p>");
            }
            // ---- resumes
            case "resume/resume_list": return resumeList(r);
            case "resume/show": return resumeShow(r, co);
            // ---- favourites, follows, views
            case "personal/check_favor": return ok("", first("favorites", x -> eq(x.get("uid"), uid) && eq(x.get("jobs_id"), r.p("jobs_id"))) != null ? 1 : 0);
            case "personal/check_focus": return ok("", first("follows", x -> eq(x.get("uid"), uid) && eq(x.get("company_id"), id)) != null ? 1 : 0);
            case "ajaxpersonal/jobs_favorites": return toggle(r, "2", "favorites", "jobs_id", r.p("jid"), live(row("jobs", r.p("jid"))));
            case "ajaxpersonal/company_focus": return toggle(r, "2", "follows", "company_id", r.p("company_id"), row("companies", r.p("company_id")));
            case "ajaxcompany/resume_favor": return toggle(r, "1", "resume_favs", "resume_id", r.p("rid"), row("resumes", r.p("rid")));
            case "personal/jobs_favorites":
                return me == null ? fail(LOGIN) : list(r, "list", map(own("favorites", "uid", uid), f -> {
                    JSONObject j = live(row("jobs", f.getString("jobs_id")));
                    return j == null ? null : copy(job(r, j), "did", f.get("id"), "jobs_id", j.get("id"), "company_uid", j.get("uid"), "addtime", f.get("addtime"));
                }));
            case "personal/attention_jobs": // a row whose job is gone has no jobsid/companyname
                return me == null ? fail(LOGIN) : list(r, "list", map(own("views", "uid", uid), v -> {
                    JSONObject j = live(row("jobs", v.getString("jobsid")));
                    return copy(j == null ? new JSONObject() : job(r, j), "id", v.get("id"), "jobsid", j == null ? null : j.get("id"), "addtime", v.get("addtime"));
                }));
            case "personal/focus_company": // id = the company id
                return me == null ? fail(LOGIN) : list(r, "list", map(own("follows", "uid", uid), f -> {
                    JSONObject c = row("companies", f.getString("company_id"));
                    return c == null ? null : copy(comp(r, c), "addtime", f.get("addtime"));
                }));
            case "personal/attention_me":
                return me == null ? fail(LOGIN) : list(r, "list", map(own("viewme", "resume_uid", uid), v -> {
                    JSONObject c = row("companies", v.getString("company_id"));
                    return copy(c == null ? new JSONObject() : comp(r, c), "id", v.get("id"), "company_id", c == null ? null : c.get("id"), "addtime", v.get("addtime"));
                }));
            case "personal/jobs_favorites_del": return del(r, "favorites", "uid", "id");
            case "personal/attention_jobs_del": return del(r, "views", "uid", "id");
            case "personal/focus_company_del": return del(r, "follows", "uid", "company_id");
            case "personal/attention_me_del": return del(r, "viewme", "resume_uid", "id");
            // ---- interviews
            case "personal/personal_interview_detail": case "company/jobs_interview_details": {
                JSONObject iv = row("interviews", id);
                return iv == null || !eq(iv.get(r.c.equals("personal") ? "personal_uid" : "company_uid"), uid) ? fail("面试邀请不存在") : ok("", interview(iv));
            }
            case "personal/interview_list": case "company/interview_list":
                return me == null ? fail(LOGIN) : list(r, "list", map(desc(own("interviews", r.c.equals("personal") ? "personal_uid" : "company_uid", uid), "interview_time"),
                        iv -> o("id", iv.get("id"), "jobs_name", iv.get("jobs_name"), "companyname", interview(iv).get("companyname"),
                                "fullname", iv.get("resume_name"), "interview_time", iv.get("interview_time"))));
            case "jobs/interview_show": {
                JSONObject iv = row("interviews", id), o = iv == null ? null : copy(interview(iv), "time", date(iv.get("interview_time")));
                return o == null || !eq(o.get("personal_uid"), uid) && !eq(o.get("company_uid"), uid) ? html("面试邀请不存在", nav(r))
                        : detail(r, "面试邀请", o, "公司:companyname,职位:jobs_name,求职者:resume_name,面试时间:time,地址:address,联系人:contact,备注:notes", "", o.get("telephone"), null, null);
            }
            // ---- job fairs
            case "jobfair/jobfair_list":
                return list(r, "list", map(t("jobfairs"), f -> copy(f, "predetermined_ok", (int) num(f.get("predetermined_ok")))));
            case "company/jobfair_enact":
                return co == null ? fail(NOCOM) : list(r, "list", map(desc(all("bookings", x -> eq(x.get("company_uid"), uid)), "eaddtime"),
                        b -> copy(b, "jobfair_title", row("jobfairs", b.getString("jobfair_id")) == null ? "" : row("jobfairs", b.getString("jobfair_id")).get("title"))));
            case "jobfair/show": {
                JSONObject f = row("jobfairs", id);
                return f == null ? html("招聘会不存在", "") : html(f.getString("title"), kv("地址", f.get("address"))
                        + kv("举办时间", date(f.get("holddate_start")) + " 至 " + date(f.get("holddate_end")))
                        + kv("已预定展位", all("bookings", x -> eq(x.get("jobfair_id"), id)).size()) + kv("展位预定", eq(f.get("predetermined_ok"), "1") ? "可预定" : "已结束"));
            }
            // ---- orders and services
            case "personalservice/resume_stick": return ok("", o("service", t("services")));
            case "personalservice/service_stick": {
                JSONObject sv = row("services", r.p("service_id")), rs = r.f("resume_id") ? row("resumes", r.p("resume_id")) : first("resumes", "uid", uid);
                if (me == null) return fail(LOGIN);
                if (sv == null) return fail("请选择置顶套餐");
                if (!r.p("payment").matches("wxpay|alipay")) return fail("请选择支付方式");
                if (rs == null || !eq(rs.get("uid"), uid)) return fail("请先创建简历");
                JSONObject od = newOrder(uid, "resume_stick", rs.get("id"), sv.get("name"), sv.get("price"), sv.get("days"), r.p("payment"));
                return ok("订单创建成功", o("id", od.get("id"), "oid", od.get("oid")));
            }
            case "personalservice/service_pay": return pay(r);
            case "personalservice/order_detail": {
                JSONObject od = row("orders", id);
                return od == null || !eq(od.get("uid"), uid) ? fail("订单不存在") : ok("", order(r, od));
            }
            case "personalservice/order_list": return me == null ? fail(LOGIN) : list(r, "list", map(own("orders", "uid", uid), od -> order(r, od)));
            case "pay/service_pay_return": {
                JSONObject od = first("orders", "oid", r.p("out_trade_no"));
                if (od == null || eq(od.get("is_paid"), "3")) return fail(od == null ? "订单不存在" : "订单已取消");
                // The order is marked paid from out_trade_no alone, with no payment notice from
                // Alipay or WeChat.
                if (!eq(od.get("is_paid"), "2")) paid(od);
                return ok("支付成功", o("oid", od.get("oid"), "is_paid", od.get("is_paid")));
            }
            case "ajaxcommon/order_cancel": {
                JSONObject od = row("orders", r.p("order_id"));
                if (od == null || !eq(od.get("uid"), uid)) return fail("订单不存在");
                if (num(od.get("is_paid")) > 1) return fail("该订单不能取消");
                od.put("is_paid", "3");
                return ok("订单已取消", null);
            }
            // ---- misc
            case "category/getcategory": {
                JSONObject d = new JSONObject(true);
                for (String al : r.p("alias").split("\\s*,\\s*"))
                    if (cats.get(al) instanceof JSONObject) d.put(al, cats.get(al));
                    else if (!al.isEmpty()) d.put(al, items(al).stream().map(it -> o("id", it[0], "name", it[1], "code", it[0])).collect(Collectors.toList()));
                return ok("", d);
            }
            case "im/chat": return chat(r);
        }
        return fail("接口不存在：" + k);
    }

    // ---------------------------------------------------------------- members
    static JSONObject info(R r, JSONObject m, boolean full) {
        JSONObject d = o("uid", m.get("uid"), "username", m.get("username"), "mobile", m.get("mobile"), "utype", m.get("utype"));
        JSONObject c = company(m.getString("uid")), rs = first("resumes", "uid", m.get("uid")), meal = c == null ? null : c.getJSONObject("meal");
        return !full ? d : copy(d, "token", m.get("token"), "access_token", m.get("access_token"), "app_power", m.get("app_power"),
                "resume_id", rs == null ? "" : rs.get("id"), "is_free", meal == null ? "1" : meal.get("is_free"),
                "upper_limit", String.valueOf(c != null && canPublish(c)), "com_name", c == null ? "" : c.get("companyname"),
                "audit", c == null ? "0" : c.get("audit"), "logo_url", c == null ? "" : r.base + c.get("logo"));
    }

    static void issue(R r, JSONObject m, String tok) {
        if (tok == null) sessions.put(tok = uuid(), m.getString("uid"));
        r.ex.getResponseHeaders().add("Set-Cookie", CK + "=" + tok + "; Path=/");
    }


    static Object oauth(R r) {
        String type = r.p("type"), openid = r.p("openid");
        JSONObject m = r.me, b = first("binds", x -> eq(x.get("type"), type) && eq(x.get("openid"), openid));
        if (!type.matches("weixin|qq|sina")) return fail("参数错误");
        if (r.p("unbind").equals("1"))
            return m != null && t("binds").removeIf(x -> eq(x.get("uid"), m.get("uid")) && eq(x.get("type"), type)) ? ok("解绑成功", null) : fail("该账号未绑定");
        if (openid.isEmpty()) return fail("授权信息不完整");
        if (b != null && (m == null || !eq(b.get("uid"), m.get("uid")))) return fail("该第三方账号已绑定其他会员");
        if (!r.f("uid")) return ok("可以绑定", null);
        if (m == null) return fail(LOGIN);
        t("binds").removeIf(x -> eq(x.get("uid"), m.get("uid")) && eq(x.get("type"), type));
        add("binds", copy(new JSONObject(new HashMap<>(r.p)), "uid", m.get("uid"))); // type, openid, unionid, name, iconurl, access_token ...
        return ok("绑定成功", null);
    }

    // ---------------------------------------------------------------- jobs, companies, resumes
    static boolean shown(JSONObject j) { return eq(j.get("display"), "1") && !eq(j.get("deleted"), "1"); }

    static JSONObject live(JSONObject j) { return j == null || eq(j.get("deleted"), "1") ? null : j; }

    static long displayed(JSONObject c) { return all("jobs", j -> eq(j.get("uid"), c.get("uid")) && shown(j)).size(); }

    static boolean canPublish(JSONObject c) { return displayed(c) < num(c.getJSONObject("meal").get("jobs")); }

    static JSONObject ownJob(R r, JSONObject co) {
        JSONObject j = live(row("jobs", r.f("id") ? r.p("id") : r.f("yid") ? r.p("yid") : r.p("jobs_id")));
        return j != null && co != null && eq(j.get("uid"), co.get("uid")) ? j : null;
    }

    static String flag(JSONObject x, String f) { long e = num(x.get(f + "_endtime")); return eq(x.get(f), "1") && (e == 0 || e > now()) ? "1" : "0"; }

    static JSONObject job(R r, JSONObject j) {
        JSONObject c = company(j.getString("uid")), o = copy(j, "company_id", c == null ? "" : c.get("id"), "companyname", c == null ? "" : c.get("companyname"),
                "audit", c != null && eq(c.get("audit"), "2") ? "1" : "0", "stick", flag(j, "stick"), "emergency", flag(j, "emergency"));
        for (String[] f : JF) o.put(f[0] + "_cn", cn(f[1], j.getString(f[0])));
        return o;
    }

    static JSONObject resume(R r, JSONObject s) {
        JSONObject o = copy(s, "fullname_", s.get("fullname"), "stick", flag(s, "stick"), "photosrc", r.base + "img/avatar" + s.get("id") + ".png");
        for (String[] f : RF) o.put(f[0] + "_cn", cn(f[1], s.getString(f[0])));
        return o;
    }

    static JSONObject comp(R r, JSONObject c) {
        JSONObject o = copy(c, "logo", r.base + c.get("logo"), "district_cn", cn("QS_district", c.getString("district")));
        o.remove("meal");
        return o;
    }

    static boolean match(R r, JSONObject o, String... ks) {
        for (String k : ks) if (r.f(k) && !(k.contains("tag") ? Arrays.asList(o.getString("tag").split(",")).contains(r.p(k)) : eq(o.get(k), r.p(k)))) return false;
        return true;
    }

    static Object sorted(R r, String key, List<JSONObject> l) {
        l.sort(Comparator.comparing((JSONObject x) -> x.getString("stick")).thenComparingLong(x -> num(x.get("refreshtime"))).reversed());
        return list(r, key, l);
    }

    static Object jobsList(R r) {
        String key = r.p("key");
        return sorted(r, "jobs", map(all("jobs", Server::shown), j -> {
            JSONObject o = job(r, j);
            return (o.getString("jobs_name") + "|" + o.getString("companyname")).contains(key)
                    && match(r, o, "trade", "wage", "district", "nature", "education", "experience", "jobtag", "tag") ? o : null;
        }));
    }

    static Object resumeList(R r) {
        String key = r.p("key");
        JSONArray age = cat("QS_age", r.p("age")), settr = cat("QS_settr", r.p("settr"));
        return sorted(r, "resume", map(all("resumes", s -> eq(s.get("display"), "1")), s -> {
            JSONObject o = resume(r, s);
            boolean ok = (o.getString("fullname") + "|" + o.getString("intention_jobs") + "|" + o.getString("specialty")).contains(key)
                    && match(r, o, "experience", "education", "district", "sex", "major", "wage", "nature", "tag")
                    && (!r.f("age") || age != null && num(s.get("age")) >= age.getLongValue(2) && num(s.get("age")) <= age.getLongValue(3))
                    && (!r.f("settr") || settr != null && num(s.get("refreshtime")) >= now() - settr.getLongValue(2) * 86400);
            return ok ? o : null;
        }));
    }

    static Object jobShow(R r) {
        JSONObject j = live(row("jobs", r.p("id"))), c = j == null ? null : company(j.getString("uid")), o = j == null ? null : job(r, j);
        if (j == null) return html("职位不存在", nav(r));
        if (r.me != null && eq(r.me.get("utype"), "2")) { // browse history
            t("views").removeIf(x -> eq(x.get("uid"), uid(r)) && eq(x.get("jobsid"), j.get("id")));
            add("views", o("uid", uid(r), "jobsid", j.get("id")));
        }
        j.put("views", String.valueOf(num(j.get("views")) + 1));
        o.putAll(o("req", o.get("district_cn") + " | " + o.get("experience_cn") + " | " + o.get("education_cn") + " | " + o.get("nature_cn"),
                "time", date(o.get("refreshtime")), "state", shown(j) ? "招聘中" : "已关闭"));
        return detail(r, o.getString("jobs_name"), o, "薪资:wage_cn,要求:req,招聘人数:amount,福利:tag_cn,职位描述:contents,更新时间:time,状态:state",
                "<p>" + link(r, "c=jobs&a=com_show&id=" + o.get("company_id"), o.get("companyname")) + (eq(o.get("audit"), "1") ? " 已认证" : "") + "</p>",
                c == null ? "" : c.get("telephone"), j.get("uid"), o.get("companyname"));
    }

    static Object comShow(R r) {
        JSONObject c = row("companies", r.p("id")), o = c == null ? null : comp(r, c);
        if (c == null) return html("企业不存在", nav(r));
        StringBuilder jl = new StringBuilder("<p><img src=\"" + esc(o.get("logo")) + "\" width=\"60\">" + (eq(c.get("audit"), "2") ? " 已认证" : "") + "</p><ul>");
        for (JSONObject j : all("jobs", x -> eq(x.get("uid"), c.get("uid")) && shown(x)))
            jl.append("<li>").append(link(r, "c=jobs&a=job_show&id=" + j.get("id"), j.get("jobs_name"))).append(" ").append(esc(cn("QS_wage", j.getString("wage"))));
        return detail(r, c.getString("companyname"), o, "性质:nature_cn,规模:scale_cn,地区:district_cn,地址:address,联系人:contact", jl + "</ul>",
                c.get("telephone"), c.get("uid"), c.get("companyname"));
    }

    static Object resumeShow(R r, JSONObject co) {
        JSONObject s = row("resumes", r.p("id")), o = s == null ? null : resume(r, s);
        if (s == null || !eq(s.get("display"), "1")) return html("简历不存在", nav(r));
        if (co != null && eq(r.me.get("utype"), "1")) { // who viewed my resume
            t("viewme").removeIf(x -> eq(x.get("resume_uid"), s.get("uid")) && eq(x.get("company_id"), co.get("id")));
            add("viewme", o("resume_uid", s.get("uid"), "company_id", co.get("id")));
        }
        o.put("time", date(s.get("refreshtime")));
        return detail(r, s.get("fullname") + "的简历", o, "性别:sex_cn,年龄:age,学历:education_cn,工作经验:experience_cn,专业:major_cn,地区:district_cn,"
                + "期望职位:intention_jobs,期望薪资:wage_cn,标签:tag_cn,自我描述:specialty,更新时间:time", "", s.get("telephone"), s.get("uid"), s.get("fullname"));
    }

    /** A detail page: label:key rows of o, extra html, then the call / im / navigation action links. */
    static String detail(R r, String title, JSONObject o, String rows, String extra, Object tel, Object imUid, Object imName) {
        StringBuilder b = new StringBuilder();
        for (String f : rows.split(",")) b.append(kv(f.split(":")[0], o.get(f.split(":")[1])));
        return html(title, b + extra + "<p>" + act(r, "拨打电话", "call", "phone_number", tel)
                + (imUid == null ? "" : act(r, "在线沟通", "im", "uid", imUid, "username", imName)) + "</p>" + nav(r));
    }

    static Object jobForm(R r, JSONObject co, JSONObject j, String err) {
        if (co == null) return html("发布职位", "<p>" + NOCOM + "</p>");
        JSONObject v = j;
        if (v == null) (v = new JSONObject()).putAll(r.p);
        StringBuilder b = new StringBuilder(err.isEmpty() ? "" : "<p style=\"color:red\">" + esc(err) + "</p>");
        b.append("<form method=\"post\" action=\"").append(r.base).append("index.php?m=appapi&amp;c=company&amp;a=jobs_save\">");
        if (j != null) b.append("<input type=\"hidden\" name=\"id\" value=\"").append(esc(j.get("id"))).append("\">");
        b.append("<p>职位名称 <input name=\"jobs_name\" value=\"").append(esc(v.get("jobs_name"))).append("\"></p>");
        for (String[] f : JF) b.append("<p>").append(f[2]).append(" ").append(sel(f[0], f[1], v.getString(f[0]))).append("</p>");
        b.append("<p>招聘人数 <input name=\"amount\" value=\"").append(esc(v.get("amount"))).append("\"></p><p>职位描述 <textarea name=\"contents\">")
                .append(esc(v.get("contents"))).append("</textarea></p></form>")
                .append("<script>function J_add(){var f=document.forms[0];if(!f.jobs_name.value){alert('请填写职位名称');return;}f.submit();}</script>");
        return html(j == null ? "发布职位" : "编辑职位", b.toString());
    }

    static Object jobSave(R r, JSONObject co) {
        JSONObject j = r.f("id") ? ownJob(r, co) : null;
        boolean fresh = j == null;
        if (co == null || r.f("id") && fresh) return html("保存失败", "<p>职位不存在或无权编辑</p>");
        if (r.p("jobs_name").isEmpty()) return jobForm(r, co, j, "请填写职位名称");
        if (fresh && !canPublish(co)) return jobForm(r, co, null, "发布中的职位数已达到套餐上限");
        if (fresh) j = add("jobs", o("uid", co.get("uid"), "display", "1", "deleted", "0", "stick", "0", "emergency", "0", "applys", "0", "views", "0"));
        for (String k : "jobs_name,nature,trade,district,wage,education,experience,tag,amount,contents".split(",")) if (fresh || r.p.containsKey(k)) j.put(k, r.p(k));
        j.put("refreshtime", ts());
        String go = r.base + "?74cms_imzwf=1&data=" + enc(o("action", "jobs_manage").toJSONString()); // IssueActivity opens ManagerActivity
        return html("保存成功", "<p>职位已保存</p><p><a id=\"go\" href=\"" + esc(go) + "\">返回职位管理</a></p><script>location.href=document.getElementById('go').href;</script>");
    }

    // ---------------------------------------------------------------- favourites, interviews, chat
    static Object toggle(R r, String utype, String tb, String k, String v, JSONObject target) {
        if (r.me == null) return fail(LOGIN);
        if (!eq(r.me.get("utype"), utype)) return fail(utype.equals("2") ? "请切换个人会员" : "请切换企业会员");
        if (target == null) return fail("记录不存在");
        if (t(tb).removeIf(x -> eq(x.get("uid"), uid(r)) && eq(x.get(k), v))) return ok("取消收藏成功！", null);
        add(tb, o("uid", uid(r), k, v));
        return ok("收藏成功！", null);
    }

    static Object del(R r, String tb, String owner, String k) {
        return r.me != null && t(tb).removeIf(x -> eq(x.get(owner), uid(r)) && eq(x.get(k), r.p("id"))) ? ok("删除成功", null) : fail("记录不存在");
    }

    static JSONObject interview(JSONObject iv) {
        JSONObject c = company(iv.getString("company_uid"));
        return copy(iv, "companyname", c == null ? "" : c.get("companyname"));
    }

    static String name(Object uid) {
        JSONObject c = company(String.valueOf(uid)), s = first("resumes", "uid", uid), m = member(String.valueOf(uid));
        return c != null ? c.getString("companyname") : s != null ? s.getString("fullname") : m != null ? m.getString("username") : "用户" + uid;
    }

    static Object chat(R r) {
        JSONObject me = r.tok == null && first("members", "token", r.p("token")) != null ? first("members", "token", r.p("token")) : r.me;
        if (me == null) return html("在线沟通", "<p>" + LOGIN + "</p>");
        String my = me.getString("uid"), to = r.p("uid");
        if (r.post && !r.p("content").isEmpty()) add("messages", o("from", my, "to", to, "content", r.p("content")));
        StringBuilder b = new StringBuilder();
        for (JSONObject m : all("messages", m -> eq(m.get("from"), my) && eq(m.get("to"), to) || eq(m.get("from"), to) && eq(m.get("to"), my)))
            b.append(kv(name(m.get("from")), m.get("content") + "（" + date(m.get("addtime")) + "）"));
        return html("与" + name(to) + "沟通", (b.length() == 0 ? "<p>暂无消息</p>" : b.toString())
                + "<form method=\"post\"><input name=\"content\" placeholder=\"输入消息\"><button>发送</button></form>");
    }

    // ---------------------------------------------------------------- orders and services
    static void applyMeal(JSONObject c, JSONObject def) {
        if (def != null) c.putAll(o("setmeal_id", def.get("id"), "meal", copy(def, "endtime", num(def.get("days")) > 0 ? String.valueOf(now() + num(def.get("days")) * 86400) : "0")));
    }

    static JSONObject newOrder(String uid, String kind, Object target, Object name, Object price, Object days, String payment) {
        JSONObject od = add("orders", o("uid", uid, "kind", kind, "target", target, "service_name", name, "payment", payment.equals("alipay") ? "alipay" : "wxpay",
                "amount", price, "pay_points", "0", "pay_amount", price, "is_paid", "1", "payment_time", "0", "days", days == null ? "0" : days, "expire_time", "0"));
        od.put("oid", "LJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + od.get("id"));
        return od;
    }

    static JSONObject order(R r, JSONObject od) {
        return copy(od, "is_paid_cn", PAID[(int) Math.min(3, num(od.get("is_paid")))], "ico", r.base + "img/service_" + od.get("kind") + ".png");
    }

    static Object pay(R r) {
        JSONObject od = row("orders", r.p("id"));
        if (od == null || !eq(od.get("uid"), uid(r))) return fail("订单不存在");
        if (!eq(od.get("is_paid"), "1")) return fail("该订单无需支付");
        if (eq(od.get("payment"), "wxpay")) { // the fields of WeChat's PayReq
            JSONObject d = o("appid", "wxluanjobdemo0000", "partnerid", "1900000109", "prepayid", "wx" + od.get("oid"), "package", "Sign=WXPay",
                    "noncestr", Long.toHexString(RND.nextLong()), "timestamp", ts());
            // The sign is an MD5 of this JSON text, not WeChat Pay's signature over the sorted
            // fields with a merchant key.
            return ok("", copy(d, "sign", md5(d.toJSONString()).toUpperCase()));
        }
        String info = "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + od.get("oid") + "&total_amount=" + od.get("pay_amount")
                + "&subject=" + enc(od.getString("service_name")) + "&timestamp=" + ts();
        // The sign is an MD5 hex of the query text, not the RSA signature Alipay's app payment
        // uses.
        return ok("", o("orderInfo", info + "&sign=" + md5(info)));
    }

    static void paid(JSONObject od) {
        long days = num(od.get("days"));
        od.putAll(o("is_paid", "2", "payment_time", ts(), "expire_time", days > 0 ? String.valueOf(now() + days * 86400) : "0"));
        String tg = od.getString("target"), kind = od.getString("kind");
        JSONObject c = company(od.getString("uid")), x = row(kind.startsWith("jobs_") ? "jobs" : "resumes", tg);
        if (kind.equals("setmeal") && c != null) applyMeal(c, row("setmeals", tg));
        else if (kind.equals("auto_refresh_jobs") && c != null) c.put("refresh_extra", num(c.get("refresh_extra")) + num(od.get("num")));
        else if (x != null && kind.matches("resume_stick|jobs_stick|jobs_emergency")) { // on top / urgent until the order expires
            String f = kind.endsWith("emergency") ? "emergency" : "stick";
            x.putAll(o(f, "1", f + "_endtime", String.valueOf((flag(x, f).equals("1") ? Math.max(now(), num(x.get(f + "_endtime"))) : now()) + days * 86400)));
        }
    }

    static Object shop(R r, JSONObject co, boolean meal) {
        String type = r.p("type"), nk = meal ? "setmeal_name" : "name", msg = "";
        List<JSONObject> items = meal ? t("setmeals") : all("increments", x -> eq(x.get("type"), type));
        JSONObject pr = first("promotions", "type", type), pj = live(row("jobs", r.p("jobs_id"))), it = first(items, "id", r.p("item_id"));
        String title = meal ? "套餐升级" : pr != null ? pr.getString("name") : type.equals("auto_refresh_jobs") ? "智能刷新" : "增值服务";
        if (r.post) {
            if (co == null) msg = NOCOM;
            else if (it == null || meal && eq(it.get("is_free"), "1")) msg = "请选择要购买的服务";
            else if (!meal && type.startsWith("jobs_") && ownJob(r, co) == null) msg = "请选择要推广的职位";
            else {
                JSONObject od = newOrder(uid(r), meal ? "setmeal" : type, meal ? it.get("id") : type.startsWith("jobs_") ? pj.get("id") : co.get("id"),
                        it.get(nk), it.get("price"), it.get("days"), r.p("payment"));
                od.put("num", it.get("num"));
                return html("订单已生成", kv("服务", od.get("service_name")) + kv("订单号", od.get("oid")) + kv("金额", "￥" + od.get("amount"))
                        + "<p>" + act(r, "去支付", "service_pay", "order_id", od.get("id")) + "</p>");
            }
        }
        StringBuilder b = new StringBuilder(msg.isEmpty() ? "" : "<p style=\"color:red\">" + esc(msg) + "</p>");
        for (JSONObject x : items)
            b.append("<form method=\"post\"><p>").append(esc(x.get(nk))).append(" ￥").append(esc(x.get("price"))).append(meal ? "（职位" + x.get("jobs") + "个）" : "")
                    .append("<input type=\"hidden\" name=\"item_id\" value=\"").append(esc(x.get("id"))).append("\"> <select name=\"payment\">")
                    .append("<option value=\"wxpay\">微信支付</option><option value=\"alipay\">支付宝</option></select> <button>购买</button></p></form>");
        return html(title, b + (pj != null ? kv("职位", pj.get("jobs_name")) : ""));
    }

    // ---------------------------------------------------------------- html
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String kv(String k, Object v) { return "<p>" + esc(k) + "：" + esc(v) + "</p>"; }

    static String link(R r, String q, Object label) { return "<a href=\"" + r.base + "index.php?m=appapi&amp;" + q.replace("&", "&amp;") + "\">" + esc(label) + "</a>"; }

    /** A 74cms_imzwf action link, handled natively by JobDetailsActivity. */
    static String act(R r, String label, String action, Object... params) {
        JSONObject d = o("action", action);
        if (params.length > 0) d.put("params", o(params));
        return "<a href=\"" + r.base + "?74cms_imzwf=1&amp;data=" + enc(d.toJSONString()) + "\">" + esc(label) + "</a> ";
    }

    static String nav(R r) {
        StringBuilder s = new StringBuilder("<p>").append(act(r, "返回", "go_top_page")).append(act(r, "首页", "history")).append(act(r, "切换身份", "switch_utype"));
        if (r.me != null && eq(r.me.get("utype"), "1")) {
            s.append(act(r, "升级套餐", "setmeal_add"));
            for (JSONObject od : all("orders", x -> eq(x.get("uid"), uid(r)) && eq(x.get("is_paid"), "1")))
                s.append(act(r, "待支付：" + od.get("service_name"), "service_pay", "order_id", od.get("id")));
        }
        return s.append("</p>").toString();
    }

    static String sel(String name, String alias, String cur) {
        StringBuilder b = new StringBuilder("<select name=\"" + name + "\">");
        for (String[] it : items(alias)) b.append("<option value=\"").append(it[0]).append(eq(it[0], cur) ? "\" selected>" : "\">").append(esc(it[1])).append("</option>");
        return b.append("</select>").toString();
    }

    static String esc(Object s) { return String.valueOf(s == null ? "" : s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String date(Object ts) { return num(ts) == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(num(ts) * 1000)); }

    // ---------------------------------------------------------------- categories and tables
    static List<String[]> items(String alias) {
        Object c = cats.get(alias);
        List<String[]> l = new ArrayList<>();
        if (c instanceof JSONObject) for (Map.Entry<String, Object> e : ((JSONObject) c).entrySet()) l.add(new String[]{e.getKey(), String.valueOf(e.getValue())});
        else if (c instanceof JSONArray) for (Object x : (JSONArray) c) l.add(new String[]{((JSONArray) x).getString(0), ((JSONArray) x).getString(1)});
        return l;
    }

    static JSONArray cat(String alias, String id) {
        for (Object x : cats.get(alias) instanceof JSONArray ? cats.getJSONArray(alias) : new JSONArray()) if (eq(((JSONArray) x).get(0), id)) return (JSONArray) x;
        return null;
    }

    static String cn(String alias, String ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) for (String id : ids.split(",")) for (String[] it : items(alias)) if (it[0].equals(id)) out.add(it[1]);
        return String.join(",", out);
    }

    static List<JSONObject> t(String n) { return T.computeIfAbsent(n, k -> new ArrayList<>()); }

    static JSONObject row(String tb, String id) { return first(t(tb), "id", id); }

    static JSONObject first(String tb, String k, Object v) { return first(t(tb), k, v); }

    static JSONObject first(List<JSONObject> l, String k, Object v) { return l.stream().filter(x -> eq(x.get(k), v)).findFirst().orElse(null); }

    static JSONObject first(String tb, Predicate<JSONObject> p) { return t(tb).stream().filter(p).findFirst().orElse(null); }

    static List<JSONObject> all(String tb, Predicate<JSONObject> p) { return t(tb).stream().filter(p).collect(Collectors.toList()); }

    /** The rows of a table owned by a member, newest first. */
    static List<JSONObject> own(String tb, String owner, String uid) { return desc(all(tb, x -> eq(x.get(owner), uid)), "addtime"); }

    static List<JSONObject> map(List<JSONObject> l, Function<JSONObject, JSONObject> f) { return l.stream().map(f).filter(Objects::nonNull).collect(Collectors.toList()); }

    static List<JSONObject> desc(List<JSONObject> l, String k) { l.sort(Comparator.comparingLong((JSONObject x) -> num(x.get(k))).reversed()); return l; }

    static JSONObject add(String tb, JSONObject r) {
        r.putAll(o("id", String.valueOf(t(tb).stream().mapToLong(x -> num(x.get("id"))).max().orElse(0) + 1), "addtime", r.getOrDefault("addtime", ts())));
        t(tb).add(r);
        return r;
    }

    static JSONObject member(String uid) { return first("members", "uid", uid); }

    static JSONObject company(String uid) { return first("companies", "uid", uid); }

    static String uid(R r) { return r.me == null ? null : r.me.getString("uid"); }

    /** A list reply: 10 rows a page, isfull when there is no next page. */
    static Object list(R r, String key, List<JSONObject> l) {
        int to = Math.min(l.size(), r.page() * 10);
        return ok("", o(key, new ArrayList<>(l.subList(Math.min(to, (r.page() - 1) * 10), to)), "isfull", to >= l.size()));
    }

    // ---------------------------------------------------------------- small helpers
    static JSONObject ok(String msg, Object data) { return o("status", 1, "msg", msg, "data", data == null ? new JSONObject() : data); }

    static JSONObject fail(String msg) { return o("status", 0, "msg", msg, "data", new JSONObject()); }

    static JSONObject o(Object... kv) { return copy(null, kv); }

    static JSONObject copy(JSONObject src, Object... kv) {
        JSONObject j = new JSONObject(true);
        if (src != null) j.putAll(src);
        for (int i = 0; i + 1 < kv.length; i += 2) j.put(String.valueOf(kv[i]), kv[i + 1]);
        return j;
    }

    static boolean eq(Object a, Object b) { return a != null && b != null && a.toString().equals(b.toString()); }

    static long num(Object o) {
        try { return (long) Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return 0; }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String ts() { return String.valueOf(now()); }

    static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    static String md5(String s) {
        try { return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
