/*
 * Stand-in for the app's JSON API, its upload host and its file hosts, which can't be had. One
 * HTTP server on port 80 answers every host that stubs/hosts points at 127.0.0.1 (it routes by
 * path alone). Data is seeded from the JSON file named by the first argument and kept in memory;
 * each request does its work on it. stubs/README.md lists the paths.
 * Run: java -cp <gson> stubs/server/ApiServer.java stubs/server/seed.json
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

public class ApiServer {
    static final int PAGE_SIZE = 10;
    static JsonObject db;
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        db = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 80), 50);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("server stand-in listening on " + server.getAddress());
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("GET") && !path.equals("/sms/date")) {
                byte[] file = files.get(path.split("!")[0]);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/jpeg");
            } else if (type != null && type.startsWith("multipart/form-data")) {
                send(ex, 200, upload(body, type).toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, api(path, p).toString().getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    static JsonObject api(String path, Map<String, String> p) {
        switch (path) {
            case "/user/login": {
                JsonObject user = find("users", u -> str(u, "phone").equals(p.get("phone")));
                if (user == null || !str(user, "password").equals(p.get("password"))) {
                    return answer("1002", "手机号或密码错误", null);
                }
                user.addProperty("token", UUID.randomUUID().toString());
                return answer("1001", "登录成功", user);
            }
            case "/sms/send": {
                if (find("users", u -> str(u, "phone").equals(p.get("phone"))) != null) {
                    return answer("1003", "手机号已注册", null);
                }
                smsCodes.put(p.get("phone"), String.format("%06d", random.nextInt(1000000)));
                return answer("1001", "验证码已发送", null);
            }
            case "/sms/inbox": {
                // no SMS leaves here: this path stands for the phone that the code was sent to
                JsonObject data = new JsonObject();
                data.addProperty("vcode", smsCodes.get(p.get("phone")));
                return answer("1001", "", data);
            }
            case "/user/reg": {
                if (find("users", u -> str(u, "phone").equals(p.get("phone"))) != null) {
                    return answer("1002", "手机号已注册", null);
                }
                if (p.get("verify") == null || !p.get("verify").equals(smsCodes.get(p.get("phone")))) {
                    return answer("1003", "验证码错误，请确认后输入!", null);
                }
                JsonObject user = new JsonObject();
                user.addProperty("id", nextId("users"));
                user.addProperty("phone", p.get("phone"));
                user.addProperty("password", p.get("password"));
                user.addProperty("nick", "用户" + p.get("phone").substring(7));
                user.addProperty("account", "0.00");
                user.addProperty("level", 1);
                user.addProperty("integral", 0);
                user.addProperty("verify", 0);
                user.addProperty("credit", 100);
                user.addProperty("token", UUID.randomUUID().toString());
                db.getAsJsonArray("users").add(user);
                return answer("1001", "注册成功", user);
            }
            case "/sms/date": {
                JsonObject data = new JsonObject();
                data.addProperty("sys_time", System.currentTimeMillis() / 1000);
                return answer("1001", "", data);
            }
            case "/sms/version":
                return answer("1001", "", db.get("version"));
            default:
                break;
        }
        JsonObject user = find("users", u -> u.has("token") && str(u, "token").equals(p.get("token")));
        if (user == null) {
            return answer("1010", "登录已失效，请重新登录", null);
        }
        int uid = num(user, "id");
        switch (path) {
            case "/user/refresh":
                return answer("1001", "", user);
            case "/user/avatar":
                user.addProperty("avatar", p.get("pic"));
                return answer("1001", "修改成功", null);
            case "/user/reset":
                if (!str(user, "password").equals(p.get("password"))) {
                    return answer("1003", "旧密码错误", null);
                }
                user.addProperty("password", p.get("npassword"));
                return answer("1001", "修改成功", null);
            case "/user/finance":
                return page(newestFirst(select("journal", j -> num(j, "uid") == uid)), p);
            case "/user/credit":
                return page(newestFirst(select("credits", c -> num(c, "uid") == uid)), p);
            case "/user/card":
                return page(select("cards", c -> num(c, "uid") == uid), p);
            case "/user/withdraw": {
                BigDecimal money = new BigDecimal(p.get("money")).setScale(2, RoundingMode.HALF_UP);
                BigDecimal account = new BigDecimal(str(user, "account"));
                if (find("cards", c -> num(c, "uid") == uid && String.valueOf(num(c, "id")).equals(p.get("card_id"))) == null) {
                    return answer("1003", "银行卡不存在", null);
                }
                if (money.signum() <= 0 || money.compareTo(account) > 0) {
                    return answer("1002", "余额不足", null);
                }
                user.addProperty("account", account.subtract(money).setScale(2).toPlainString());
                JsonObject entry = new JsonObject();
                entry.addProperty("uid", uid);
                entry.addProperty("type", 3);
                entry.addProperty("title", "提现");
                entry.addProperty("money", money.setScale(2).toPlainString());
                entry.addProperty("work_time", System.currentTimeMillis() / 1000);
                db.getAsJsonArray("journal").add(entry);
                JsonObject data = new JsonObject();
                data.addProperty("account", str(user, "account"));
                return answer("1001", "提现申请已提交", data);
            }
            case "/user/feedback":
                if (p.get("content") == null || p.get("content").isBlank()) {
                    return answer("1002", "反馈内容为空", null);
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("uid", uid);
                feedback.addProperty("content", p.get("content"));
                db.getAsJsonArray("feedback").add(feedback);
                return answer("1001", "感谢反馈", null);
            case "/user/location":
                for (String key : new String[]{"lat", "lng", "address", "gid"}) {
                    user.addProperty("location_" + key, p.get(key));
                }
                return answer("1001", "位置已更新", null);
            case "/user/crf": {
                JsonObject cert = find("certifications", c -> num(c, "uid") == uid);
                if (cert == null) {
                    cert = new JsonObject();
                    cert.addProperty("status", 0);
                }
                return answer("1001", "", cert);
            }
            case "/user/certification": {
                JsonObject cert = find("certifications", c -> num(c, "uid") == uid);
                if (cert != null && (num(cert, "status") == 1 || num(cert, "status") == 3)) {
                    return answer("1002", "实名资料已提交", null);
                }
                if (cert == null) {
                    cert = new JsonObject();
                    cert.addProperty("uid", uid);
                    db.getAsJsonArray("certifications").add(cert);
                }
                for (String key : new String[]{"real_name", "idcard_number", "idcard_front", "idcard_behind", "pic"}) {
                    cert.addProperty(key, p.get(key));
                }
                cert.addProperty("status", 1);
                cert.remove("cause");
                user.addProperty("verify", 1);
                return answer("1001", "提交成功", null);
            }
            case "/company/detail": {
                int cid = Integer.parseInt(p.get("cid"));
                JsonObject company = find("companies", c -> num(c, "id") == cid);
                if (company == null) {
                    return answer("1002", "公司不存在", null);
                }
                JsonObject info = company.deepCopy();
                info.addProperty("focus", followed(uid, cid) ? 1 : 0);
                JsonObject data = new JsonObject();
                data.add("companyinfo", info);
                data.add("active", withCompany(select("actives", a -> num(a, "cid") == cid), uid));
                return answer("1001", "", data);
            }
            case "/company/focus":
            case "/company/cancel": {
                int cid = Integer.parseInt(p.get("cid"));
                if (find("companies", c -> num(c, "id") == cid) == null) {
                    return answer("1003", "公司不存在", null);
                }
                boolean focus = path.equals("/company/focus");
                if (followed(uid, cid) == focus) {
                    return answer("1004", focus ? "已关注过了" : "还没有关注", null);
                }
                if (focus) {
                    JsonObject follow = new JsonObject();
                    follow.addProperty("uid", uid);
                    follow.addProperty("cid", cid);
                    db.getAsJsonArray("follows").add(follow);
                } else {
                    db.getAsJsonArray("follows").remove(find("follows", f -> num(f, "uid") == uid && num(f, "cid") == cid));
                }
                return answer("1001", focus ? "关注成功" : "取消关注成功", null);
            }
            case "/company/focuslist":
                return page(select("companies", c -> followed(uid, num(c, "id"))), p);
            case "/active/list":
                return page(withCompany(db.getAsJsonArray("actives"), uid), p);
            case "/active/my": {
                JsonArray mine = withCompany(select("actives", a -> state(uid, num(a, "id")) != null), uid);
                if (mine.size() == 0) {
                    return answer("1002", "还没有兼职", null);
                }
                return page(mine, p);
            }
            case "/active/detail": {
                int aid = Integer.parseInt(p.get("id"));
                JsonArray found = withCompany(select("actives", a -> num(a, "id") == aid), uid);
                if (found.size() == 0) {
                    return answer("1002", "兼职不存在", null);
                }
                JsonArray signs = new JsonArray();
                for (JsonElement s : select("states", s -> num(s, "aid") == aid && num(s, "state") > 0)) {
                    JsonObject signer = find("users", u -> num(u, "id") == num(s.getAsJsonObject(), "uid"));
                    JsonObject sign = new JsonObject();
                    sign.addProperty("uid", num(signer, "id"));
                    sign.addProperty("nick", str(signer, "nick"));
                    signs.add(sign);
                }
                JsonObject data = new JsonObject();
                data.add("detail", found.get(0));
                data.add("signs", signs);
                return answer("1001", "", data);
            }
            case "/active/sign": {
                int aid = Integer.parseInt(p.get("id"));
                JsonObject active = find("actives", a -> num(a, "id") == aid);
                if (active == null) {
                    return answer("1002", "兼职不存在", null);
                }
                if (num(user, "verify") != 3) {
                    return answer("1003", "您的实名信息还未认证，不能报名", null);
                }
                JsonObject state = state(uid, aid);
                if (state != null && num(state, "state") != 0) {
                    return answer("1004", "已经报名过了", null);
                }
                setState(uid, aid, 1);
                active.addProperty("sign", num(active, "sign") + 1);
                return answer("1001", "报名成功", null);
            }
            case "/active/applywork":
            case "/active/applyover": {
                int aid = Integer.parseInt(p.get("aid"));
                JsonObject state = state(uid, aid);
                boolean work = path.equals("/active/applywork");
                int now = state == null ? 0 : num(state, "state");
                if (work ? (now != 4 && now != 6) : (now != 7 && now != 9)) {
                    return answer("1002", "当前状态不能申请", null);
                }
                setState(uid, aid, work ? 5 : 8);
                return answer("1001", "申请成功", null);
            }
            case "/sms/notice":
                return page(newestFirst(select("messages", m -> num(m, "uid") == uid && String.valueOf(num(m, "type")).equals(p.get("type")))), p);
            case "/sms/mark": {
                int operator = Integer.parseInt(p.get("operator"));
                for (String id : p.get("id").split(",")) {
                    JsonObject message = find("messages", m -> num(m, "uid") == uid && String.valueOf(num(m, "id")).equals(id.trim()));
                    if (message == null) {
                        return answer("1002", "消息不存在", null);
                    }
                    if (operator == 1) {
                        message.addProperty("status", 1);
                    } else {
                        db.getAsJsonArray("messages").remove(message);
                    }
                }
                return answer("1001", "操作成功", null);
            }
            default:
                return answer("1404", "没有这个接口: " + path, null);
        }
    }

    /** Multipart upload: the file is kept under its save-key and served from then on. */
    static JsonObject upload(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String saveKey = null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            if (headers.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (headers.contains("name=\"save-key\"")) {
                saveKey = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (saveKey == null || file == null || file.length == 0) {
            return answer("1002", "缺少文件或保存路径", null);
        }
        files.put(saveKey, file);
        JsonObject data = new JsonObject();
        data.addProperty("url", saveKey);
        return answer("1001", "上传成功", data);
    }

    static JsonObject answer(String code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    static JsonObject page(JsonArray all, Map<String, String> p) {
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.add(all.get(i));
        }
        JsonObject pages = new JsonObject();
        pages.addProperty("page", page);
        pages.addProperty("page_count", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("page", pages);
        return answer("1001", "", data);
    }

    /** Jobs as the app reads them: with the company's name and icon and this user's state. */
    static JsonArray withCompany(JsonArray actives, int uid) {
        JsonArray result = new JsonArray();
        for (JsonElement e : actives) {
            JsonObject active = e.getAsJsonObject().deepCopy();
            JsonObject company = find("companies", c -> num(c, "id") == num(active, "cid"));
            active.addProperty("cname", str(company, "cname"));
            active.addProperty("cicon", str(company, "logo"));
            JsonObject state = state(uid, num(active, "id"));
            active.addProperty("state", state == null ? 0 : num(state, "state"));
            result.add(active);
        }
        return result;
    }

    static JsonObject state(int uid, int aid) {
        return find("states", s -> num(s, "uid") == uid && num(s, "aid") == aid);
    }

    static void setState(int uid, int aid, int value) {
        JsonObject state = state(uid, aid);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("uid", uid);
            state.addProperty("aid", aid);
            db.getAsJsonArray("states").add(state);
        }
        state.addProperty("state", value);
    }

    static boolean followed(int uid, int cid) {
        return find("follows", f -> num(f, "uid") == uid && num(f, "cid") == cid) != null;
    }

    static JsonArray newestFirst(JsonArray items) {
        JsonArray result = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) {
            result.add(items.get(i));
        }
        return result;
    }

    static JsonArray select(String table, Predicate<JsonObject> test) {
        JsonArray result = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (test.test(e.getAsJsonObject())) {
                result.add(e);
            }
        }
        return result;
    }

    static JsonObject find(String table, Predicate<JsonObject> test) {
        JsonArray found = select(table, test);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    static int nextId(String table) {
        int max = 0;
        for (JsonElement e : db.getAsJsonArray(table)) {
            max = Math.max(max, num(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
