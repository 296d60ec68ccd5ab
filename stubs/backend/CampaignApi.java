/*
 * Part of the back end's stand-in (see Backend): the campaigns. campaigns/index lists the running
 * campaigns of data/campaigns.json (categoryId, limit), campaigns/search finds them by keywords
 * (page, limit), campaigns/join?adId= gives one campaign's details with how many users took it,
 * campaigns/page is a campaign's page (its clickUrl and shareUrl), record/take keeps what the
 * user takes (POST adId, type) and reads it back (GET), and api/v1/categories?type=2 and
 * categories/campaign list the campaign categories of data/campaigns_categories.json. A campaign's "days" is how long it runs
 * from the day the stand-in started (negative: it has ended).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignApi {

    /** Campaigns per page when the request names no limit. */
    static final int PAGE_SIZE = 5;

    private static final Date STARTED = new Date();

    /** A user's takes: adId, type, modifyAt and their give record, newest last. */
    private static final Map<Integer, List<JsonObject>> takes = new HashMap<>();

    static void register(Backend b) {
        b.routes.put("campaigns/index", req -> {
            List<JsonObject> list = new ArrayList<>();
            int categoryId = req.intParam("categoryId", 0);
            for (JsonElement e : b.data("campaigns").getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("days").getAsInt() >= 0 && (categoryId == 0 || o.get("categoryId").getAsInt() == categoryId)) {
                    list.add(campaign(req, o));
                }
            }
            return Backend.ok(list.subList(0, Math.min(list.size(), req.intParam("limit", list.size()))));
        });
        b.routes.put("campaigns/search", req -> {
            String keywords = req.param("keywords", "");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : b.data("campaigns").getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                for (String field : new String[] {"campaignName", "campaignDescription", "company"}) {
                    if (o.get(field).getAsString().contains(keywords)) {
                        list.add(campaign(req, o));
                        break;
                    }
                }
            }
            return Backend.ok(req.page(list, PAGE_SIZE));
        });
        b.routes.put("campaigns/join", req -> {
            JsonObject o = b.find("campaigns", "adId", req.intParam("adId", 0));
            return o == null ? Backend.fail(404, "没有这个活动") : Backend.ok(details(req, o));
        });
        b.routes.put("campaigns/page", req -> {
            JsonObject o = b.find("campaigns", "adId", req.intParam("adId", 0));
            if (o == null) {
                return Backend.fail(404, "没有这个活动");
            }
            JsonObject c = details(req, o);
            String name = c.get("campaignName").getAsString();
            return Backend.page(name, "<h2>" + Backend.html(name) + "</h2><img src=\"" + c.get("imageFile").getAsString()
                    + "\" width=\"100%\"/><p>" + Backend.html(c.get("campaignDescription").getAsString()) + "</p><p>赠送流量："
                    + c.get("giveCount").getAsInt() + "M</p><p>" + Backend.html(c.get("company").getAsString()) + " "
                    + c.get("startAt").getAsString() + " 至 " + c.get("endAt").getAsString() + "，已有 "
                    + c.get("userCount").getAsInt() + " 人参与</p>");
        });
        b.routes.put("record/take", req -> {
            Users.User u = req.user();
            if (req.method.equals("POST")) {
                JsonObject answer = new JsonObject();
                JsonObject o = b.find("campaigns", "adId", req.intParam("adId", 0));
                int code = u == null ? 403 : o == null ? 404 : taken(u.id, o.get("adId").getAsInt()) != null ? 409 : 200;
                if (code == 200) {
                    JsonObject take = new JsonObject();
                    take.addProperty("adId", o.get("adId").getAsInt());
                    take.addProperty("type", req.param("type", "0"));
                    take.addProperty("modifyAt", format(new Date()));
                    // what the campaign gives is also the user's give record (record/index), whose
                    // state both answers read: an app campaign's data arrives once the app is installed
                    JsonObject record = u.addRecord("give", o.get("adId").getAsInt(), o.get("categoryId").getAsInt(),
                            o.get("campaignName").getAsString(), o.get("giveCount").getAsInt());
                    record.addProperty("state", o.get("triggerId").getAsInt() != 1);
                    take.add("record", record);
                    synchronized (takes) {
                        takes.computeIfAbsent(u.id, id -> new ArrayList<>()).add(take);
                    }
                }
                answer.addProperty("code", code);
                answer.addProperty("message", code == 200);
                return answer;
            }
            if (u == null) {
                return Backend.fail(403, "未登录");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject take : takes(u)) {
                JsonObject item = details(req, b.find("campaigns", "adId", take.get("adId").getAsInt()));
                boolean arrived = take.getAsJsonObject("record").get("state").getAsBoolean();
                item.addProperty("result", arrived ? "领取成功" : "安装应用后到账");
                item.addProperty("state", arrived ? 1 : 0);
                item.addProperty("type", take.get("type").getAsString());
                item.addProperty("modifyAt", take.get("modifyAt").getAsString());
                list.add(0, item);
            }
            return Backend.ok(list);
        });
        // type=2: the campaign categories; other types go to the route that was there before
        Backend.Route others = b.routes.get("api/v1/categories");
        b.routes.put("api/v1/categories", req -> {
            if (!req.param("type", "").equals("2")) {
                return others != null ? others.handle(req) : Backend.fail(404, "没有这种分类");
            }
            return categories(b, req);
        });
        b.routes.put("categories/campaign", req -> categories(b, req));
    }

    /** The campaign categories of data/campaigns_categories.json in their order, with the file server. */
    private static JsonObject categories(Backend b, Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.data("campaigns_categories").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("iconFile", req.base() + "traffic/icon?categoryId=" + c.get("categoryId").getAsInt());
            list.add(c);
        }
        list.sort(Comparator.comparingInt(c -> c.get("sort").getAsInt()));
        JsonObject answer = Backend.ok(list);
        answer.addProperty("fileServer", req.base());
        return answer;
    }

    /** The takes of a user, oldest first (each adId, type, modifyAt, record). */
    public static List<JsonObject> takes(Users.User u) {
        synchronized (takes) {
            return new ArrayList<>(takes.getOrDefault(u.id, new ArrayList<>()));
        }
    }

    private static JsonObject taken(int userId, int adId) {
        synchronized (takes) {
            for (JsonObject take : takes.getOrDefault(userId, new ArrayList<>())) {
                if (take.get("adId").getAsInt() == adId) {
                    return take;
                }
            }
            return null;
        }
    }

    /** A campaign as entity.CampaignInfo.DataEntity reads it, its URLs pointing back here. */
    private static JsonObject campaign(Req req, JsonObject o) {
        JsonObject c = o.deepCopy();
        int id = o.get("adId").getAsInt();
        c.remove("days");
        c.remove("userCount");
        JsonElement pkg = c.remove("packageName");
        c.addProperty("shareUrl", req.base() + "campaigns/page?adId=" + id);
        c.addProperty("clickUrl", req.base() + "campaigns/page?adId=" + id + (pkg == null ? "" : "&packageName=" + pkg.getAsString()));
        c.addProperty("iconFile", req.base() + "news/image?campaign=" + id + "&kind=icon");
        c.addProperty("imageFile", req.base() + "news/image?campaign=" + id + "&kind=image");
        return c;
    }

    /** The campaign with its dates, the users who took it and whether it has ended. */
    private static JsonObject details(Req req, JsonObject o) {
        JsonObject c = campaign(req, o);
        int id = o.get("adId").getAsInt();
        Calendar day = Calendar.getInstance();
        day.setTime(STARTED);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.add(Calendar.DATE, Math.min(0, o.get("days").getAsInt()) - 10);
        c.addProperty("startAt", format(day.getTime()));
        day.setTime(STARTED);
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.add(Calendar.DATE, o.get("days").getAsInt());
        c.addProperty("endAt", format(day.getTime()));
        c.addProperty("finish", day.getTime().before(new Date()) ? 1 : 0);
        int users = o.get("userCount").getAsInt();
        synchronized (takes) {
            for (Integer userId : takes.keySet()) {
                users += taken(userId, id) != null ? 1 : 0;
            }
        }
        c.addProperty("userCount", users);
        return c;
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
