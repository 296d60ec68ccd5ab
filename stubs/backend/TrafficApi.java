/*
 * Part of the back end's stand-in (see Backend): the user's data traffic. traffic/get totals what
 * the user earned (the free and give records UserApi keeps, the battery rewards of data/traffic.json)
 * and exchanged; traffic/exchange turns free data into the operator's data on the bound phone (kept
 * as an "exchange" record of the user); traffic/cost and traffic/history sum the per-app usage of
 * data/traffic.json within the tab's period (day, week or month); user/phone is the bound phone;
 * traffic/icon a one-colour app icon.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrafficApi {

    static void register(Backend b) {
        b.routes.put("traffic/get", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            JsonObject battery = battery(b, u);
            JsonObject data = new JsonObject();
            data.addProperty("createFreeCount", UserApi.total(u, "free"));
            data.addProperty("createGiveCount", UserApi.total(u, "give"));
            data.addProperty("exchangeCount", UserApi.total(u, "exchange"));
            data.addProperty("batteryFreeCount", battery.get("batteryFreeCount").getAsDouble());
            data.addProperty("batteryGiveCount", battery.get("batteryGiveCount").getAsDouble());
            return Backend.ok(data);
        });
        b.routes.put("traffic/exchange", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            String phone = req.param("phone", u.phone);
            int count = req.intParam("count", 0);
            if (!phone.matches("1[0-9]{10}")) return Backend.fail(400, "请先绑定手机号码");
            if (count <= 0) return Backend.fail(400, "请输入要兑换的流量");
            synchronized (u) {
                if (count > remainder(u)) return Backend.fail(403, "可兑流量不足");
                u.addRecord("exchange", 0, 0, phone, count);
                JsonObject data = new JsonObject();
                data.addProperty("phone", phone);
                data.addProperty("count", count);
                data.addProperty("exchangeCount", UserApi.total(u, "exchange"));
                data.addProperty("remainder", remainder(u));
                return Backend.ok(data);
            }
        });
        b.routes.put("traffic/cost", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            int adId = req.intParam("adId", 0);
            for (JsonElement e : traffic(b).getAsJsonArray("tabs")) {
                JsonObject tab = e.getAsJsonObject();
                if (tab.get("adId").getAsInt() == adId) {
                    JsonObject data = usage(b, req, u).getOrDefault(adId, app(req, adId, tab.get("tabName").getAsString()));
                    data.add("tabName", tab.get("tabName"));
                    return Backend.ok(data);
                }
            }
            return Backend.fail(404, "没有这个应用");
        });
        b.routes.put("traffic/history", req -> {
            Users.User u = req.user();
            if (u == null) return Backend.fail(401, "请先登录");
            List<JsonObject> apps = new ArrayList<>(usage(b, req, u).values());
            for (JsonElement e : traffic(b).getAsJsonArray("tabs")) {
                int tabAdId = e.getAsJsonObject().get("adId").getAsInt();
                apps.removeIf(a -> a.get("adId").getAsInt() == tabAdId);
            }
            apps.sort(Comparator.comparingDouble((JsonObject a) -> -a.get("freeCount").getAsDouble()));
            return Backend.ok(req.page(apps, 5));
        });
        b.routes.put("user/phone", req -> {
            Users.User u = req.user();
            if (u == null || u.phone == null || u.phone.isEmpty()) return Backend.fail(404, "未绑定手机号码");
            JsonObject data = new JsonObject();
            data.addProperty("phone", u.phone);
            return Backend.ok(data);
        });
        b.routes.put("traffic/icon", req -> Backend.picture(req, 48, 48));
    }

    /** Free and give data earned, less what was exchanged (M). */
    static double remainder(Users.User u) {
        return UserApi.total(u, "free") + UserApi.total(u, "give") - UserApi.total(u, "exchange");
    }

    static JsonObject traffic(Backend b) {
        return b.data("traffic").getAsJsonObject();
    }

    static JsonObject battery(Backend b, Users.User u) {
        for (JsonElement e : traffic(b).getAsJsonArray("battery")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(u.phone)) return e.getAsJsonObject();
        }
        JsonObject none = new JsonObject();
        none.addProperty("batteryFreeCount", 0);
        none.addProperty("batteryGiveCount", 0);
        return none;
    }

    /** The user's usage within the tab's period (day: today, week: 7 days, month: 30), per adId. */
    static Map<Integer, JsonObject> usage(Backend b, Req req, Users.User u) {
        String tab = req.param("tab", "day");
        int days = tab.equals("month") ? 30 : tab.equals("week") ? 7 : 1;
        Map<Integer, JsonObject> apps = new LinkedHashMap<>();
        for (JsonElement e : traffic(b).getAsJsonArray("usage")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("phone").getAsString().equals(u.phone) || r.get("daysAgo").getAsInt() >= days) continue;
            int adId = r.get("adId").getAsInt();
            JsonObject a = apps.computeIfAbsent(adId, id -> app(req, id, r.get("appName").getAsString()));
            a.addProperty("freeCount", a.get("freeCount").getAsInt() + r.get("freeCount").getAsInt());
            a.addProperty("giveCount", a.get("giveCount").getAsInt() + r.get("giveCount").getAsInt());
        }
        return apps;
    }

    static JsonObject app(Req req, int adId, String appName) {
        JsonObject a = new JsonObject();
        a.addProperty("adId", adId);
        a.addProperty("appName", appName);
        a.addProperty("iconFile", req.base() + "traffic/icon?adId=" + adId);
        a.addProperty("freeCount", 0);
        a.addProperty("giveCount", 0);
        return a;
    }
}
