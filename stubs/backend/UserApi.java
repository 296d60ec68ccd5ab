/*
 * Part of the back end's stand-in (see Backend): the paths of the "mine" tab. Accounts
 * (user/register, user/login, user/profile, avatar), invites (user/invite, the shared link
 * user/share, the ranking user/friends), sign-ins (welfares/sign), the new-user tasks
 * (welfares/task, welfares/active), ad slots and feedback (posts), and the user's flow records
 * (record/index). Seeded from data/user.json (accounts, who invited whom, sign-ins, records) and
 * data/userWelfare.json (tasks, slots, rewards); what is posted is kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserApi {

    static void register(Backend b) {
        seed(b);
        final List<JsonObject> feedback = new ArrayList<>();

        b.routes.put("user/register", req -> {
            String phone = req.param("phone", "");
            String password = req.param("password", "");
            if (!phone.matches("1[0-9]{10}") || password.length() < 6) {
                return Backend.fail(400, "请输入正确的手机号码和至少6位的密码");
            }
            if (b.users.byPhone(phone) != null) {
                return Backend.fail(409, "该手机号码已注册，请直接登录");
            }
            Users.User u = b.users.register(phone);
            u.password = password;
            u.inviter = b.users.byId(req.intParam("inviter", 0));
            return Backend.ok(account(u));
        });
        b.routes.put("user/login", req -> {
            Users.User u = b.users.byPhone(req.param("phone", ""));
            if (u == null || !req.param("password", "").equals(u.password)) {
                return Backend.fail(403, "手机号码或密码错误");
            }
            return Backend.ok(account(u));
        });
        b.routes.put("user/profile", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            if (req.method.equals("POST")) {
                u.trueName = req.param("TrueName", u.trueName);
                u.loginName = req.param("NickName", u.loginName);
                u.weixin = req.param("Weixin", u.weixin);
            }
            JsonObject data = new JsonObject();
            data.addProperty("loginName", u.loginName);
            data.addProperty("phone", u.phone);
            data.addProperty("trueName", u.trueName);
            data.addProperty("weixin", u.weixin);
            data.addProperty("creator", u.inviter == null);
            data.addProperty("avatarFile", req.base() + "avatar/file");
            data.addProperty("shareCount", shareCount(b, u));
            return Backend.ok(data);
        });
        b.routes.put("avatar", req -> {
            if (req.user() == null) return Backend.fail(401, "请先登录");
            JsonObject data = new JsonObject();
            data.addProperty("avatarFile", req.base() + "avatar/file");
            return Backend.ok(data);
        });
        b.routes.put("avatar/file", req -> Files.readAllBytes(new File(b.dataDir, "avatar.png").toPath()));

        b.routes.put("user/invite", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            JsonObject data = new JsonObject();
            data.addProperty("shareUrl", req.base() + "user/share?inviter=" + u.id);
            data.addProperty("shareCount", shareCount(b, u));
            return Backend.ok(data);
        });
        // The shared link: a page whose form registers a new account invited by its sharer.
        b.routes.put("user/share", req -> Backend.page("注册领流量", "<form method=\"post\" action=\"register\">"
                + "<input type=\"hidden\" name=\"inviter\" value=\"" + req.intParam("inviter", 0) + "\">手机号码 <input name=\"phone\"><br>"
                + "密码 <input type=\"password\" name=\"password\"><br><input type=\"submit\" value=\"注册\"></form>"));
        b.routes.put("user/friends", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            return Backend.ok(friends(b, u));
        });

        b.routes.put("welfares/sign", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            String today = day(0);
            JsonArray month = new JsonArray();
            synchronized (u) {
                if (req.method.equals("POST")) {
                    if (u.signs.contains(today)) return Backend.fail(409, "今天已经签到过了");
                    u.signs.add(today);
                }
                for (String d : u.signs) {
                    if (d.startsWith(today.substring(0, 8))) month.add(d);
                }
            }
            JsonObject data = new JsonObject();
            data.add("signs", month);
            data.add("giveCount", welfare(b).get("signGive"));
            return Backend.ok(data);
        });
        b.routes.put("welfares/task", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            JsonArray tasks = welfare(b).getAsJsonArray("tasks");
            if (req.method.equals("POST")) {
                int id = req.intParam("taskId", 0);
                for (JsonElement e : tasks) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("taskId").getAsInt() == id && (!t.has("needs") || total(u, t.get("needs").getAsString()) > 0)) {
                        synchronized (u) {
                            u.tasks.add(id);
                        }
                        return Backend.ok(t);
                    }
                }
                return Backend.fail(403, "任务还未完成");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : tasks) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                int id = t.get("taskId").getAsInt();
                synchronized (u) {
                    t.addProperty("isSave", u.tasks.contains(id));
                }
                t.addProperty("clickUrl", req.base() + "welfares/task?taskId=" + id);
                list.add(t);
            }
            JsonObject data = new JsonObject();
            data.addProperty("activeUrl", req.base() + "welfares/active");
            data.addProperty("isActive", u.active);
            data.add("tasks", list);
            return Backend.ok(data);
        });
        b.routes.put("welfares/active", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            int give = welfare(b).get("activeGive").getAsInt();
            synchronized (u) {
                if (u.active) return Backend.fail(409, "您已领取过该福利");
                if (u.tasks.size() < welfare(b).getAsJsonArray("tasks").size()) {
                    return Backend.fail(403, "请先完成三个新手任务");
                }
                u.active = true;
                u.addRecord("give", 0, 0, "新手福利", give);
            }
            return Backend.ok(give);
        });

        // With a slotId: the ad slot's entries (the new-user tasks' links); otherwise feedback,
        // posted with "content" and read back.
        b.routes.put("posts", req -> {
            String slot = req.param("slotId", null);
            if (slot != null) {
                JsonElement entries = welfare(b).getAsJsonObject("slots").get(slot);
                return Backend.ok(entries == null ? new JsonArray() : entries);
            }
            synchronized (feedback) {
                if (req.method.equals("POST")) {
                    String content = req.param("content", "").trim();
                    if (content.isEmpty()) return Backend.fail(400, "请输入反馈内容");
                    Users.User u = req.user();
                    JsonObject post = new JsonObject();
                    post.addProperty("phone", u == null ? "" : u.phone);
                    post.addProperty("content", content);
                    post.addProperty("createAt", Users.now());
                    feedback.add(post);
                }
                return Backend.ok(new ArrayList<>(feedback));
            }
        });

        // type "free" or "give" for the free and give records; neither for the campaign records,
        // the give records of one categoryId (all when 0). Newest first, paged.
        b.routes.put("record/index", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            String type = req.param("type", "");
            int categoryId = req.intParam("categoryId", 0);
            List<JsonObject> rows = new ArrayList<>();
            synchronized (u) {
                for (JsonObject r : u.records) {
                    String t = r.get("type").getAsString();
                    if (type.isEmpty() ? t.equals("give") && (categoryId <= 0 || r.get("categoryId").getAsInt() == categoryId)
                            : t.equals(type)) {
                        rows.add(r);
                    }
                }
            }
            rows.sort((x, y) -> y.get("recordAt").getAsString().compareTo(x.get("recordAt").getAsString()));
            JsonArray page = new JsonArray();
            for (JsonObject r : req.page(rows, 10)) {
                page.add(row(r, type));
            }
            return Backend.ok(page);
        });
    }

    /** One record as each page reads it. */
    static JsonObject row(JsonObject r, String type) {
        JsonObject o = new JsonObject();
        o.add("adId", r.get("adId"));
        boolean state = r.get("state").getAsBoolean();
        if (type.equals("free")) {
            o.add("adName", r.get("name"));
            o.add("freeCount", r.get("count"));
            o.add("createAt", r.get("recordAt"));
        } else if (type.equals("give")) {
            o.add("campaignName", r.get("name"));
            o.add("giveCount", r.get("count"));
            o.add("modifyAt", r.get("recordAt"));
            o.addProperty("state", state ? 1 : 0);
            o.addProperty("result", state ? "赠送成功" : "处理中");
        } else {
            o.add("subject", r.get("name"));
            o.add("giveCount", r.get("count"));
            o.addProperty("state", state);
            o.add("recordAt", r.get("recordAt"));
        }
        return o;
    }

    /** What login and registration answer, and the app keeps. */
    static JsonObject account(Users.User u) {
        JsonObject data = new JsonObject();
        data.addProperty("accessId", u.id);
        data.addProperty("accesstoken", u.accesstoken);
        data.addProperty("phone", u.phone);
        data.addProperty("loginName", u.loginName);
        // An account made with a phone number: no third-party provider and its id.
        data.addProperty("providerId", 0);
        data.addProperty("validatedId", "");
        return data;
    }

    static int shareCount(Backend b, Users.User u) {
        int n = 0;
        for (Users.User f : b.users.all()) {
            if (f.inviter == u) n++;
        }
        return n;
    }

    /** The users u invited, directly or through one of them, the most data first. */
    static List<JsonObject> friends(Backend b, Users.User u) {
        List<JsonObject> list = new ArrayList<>();
        for (Users.User f : b.users.all()) {
            boolean direct = f.inviter == u;
            if (direct || f.inviter != null && f.inviter.inviter == u) {
                JsonObject o = new JsonObject();
                o.addProperty("senderId", f.inviter.id);
                o.addProperty("receiverId", f.id);
                o.addProperty("relation", direct);
                o.addProperty("recordAt", f.createAt);
                o.addProperty("createAt", f.createAt);
                o.addProperty("phone", f.phone);
                o.addProperty("trueName", f.trueName);
                o.addProperty("freeCount", total(f, "free"));
                o.addProperty("giveCount", total(f, "give"));
                list.add(o);
            }
        }
        list.sort((x, y) -> Double.compare(y.get("freeCount").getAsDouble() + y.get("giveCount").getAsDouble(),
                x.get("freeCount").getAsDouble() + x.get("giveCount").getAsDouble()));
        return list;
    }

    static double total(Users.User u, String type) {
        double sum = 0;
        synchronized (u) {
            for (JsonObject r : u.records) {
                if (r.get("type").getAsString().equals(type)) sum += r.get("count").getAsDouble();
            }
        }
        return sum;
    }

    static JsonObject welfare(Backend b) {
        return b.data("userWelfare").getAsJsonObject();
    }

    /** The day offset days from today, yyyy-MM-dd. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The accounts of data/user.json, each inviter before those it invited. */
    static void seed(Backend b) {
        for (JsonElement e : b.data("user").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Users.User u = b.users.register(o.get("phone").getAsString());
            u.password = o.get("password").getAsString();
            u.loginName = o.get("loginName").getAsString();
            u.trueName = o.get("trueName").getAsString();
            u.weixin = o.get("weixin").getAsString();
            u.createAt = o.get("createAt").getAsString();
            if (o.has("inviter")) u.inviter = b.users.byPhone(o.get("inviter").getAsString());
            for (JsonElement d : o.getAsJsonArray("signedDaysAgo")) u.signs.add(day(-d.getAsInt()));
            for (JsonElement r : o.getAsJsonArray("records")) u.records.add(r.getAsJsonObject().deepCopy());
        }
    }
}
