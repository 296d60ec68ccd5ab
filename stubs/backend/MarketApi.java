/*
 * Part of the back end's stand-in (see Backend): the app market. The apps of data/apps.json are
 * listed by apps/index (categoryId, keyword: the market search; page, limit), apps/recommend and
 * apps/special (the recommended and featured ones; categoryId, trigger=use|download with
 * at=free|give keeps those with that traffic), apps/hot, apps/recent and apps/pop (by downloads,
 * by update date, by votes), apps/sort?tab=require|soar|online|search (the rankings; search counts
 * how often the search found an app), apps/my?packageNames= (which of the given packages the
 * market knows), apps/detail?adId= (one app) and apps/update (POST tab=voteUp|voteDown|voteFree,
 * materialId: the vote is kept and read back in every list). categories/app?parentId= and
 * api/v1/categories?type=1 list the categories of data/apps_categories.json. Icons and screenshots
 * are news/image pictures; an app's file is files/<packageName>.apk, and its download and use
 * links are its apps/detail, which carries that file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarketApi {

    /** Apps per page when the request names no limit. */
    static final int PAGE_SIZE = 15;

    /** Votes posted to apps/update, per materialId: voteUp, voteDown, voteFree. */
    private static final Map<Integer, int[]> votes = new HashMap<>();
    /** How often the market search found each app, per adId. */
    private static final Map<Integer, Integer> searches = new HashMap<>();

    static void register(Backend b) {
        b.routes.put("apps/index", req -> {
            String keyword = req.param("keyword", "");
            List<JsonObject> list = apps(b, req, o -> keyword.isEmpty() || matches(b, o, keyword));
            if (!keyword.isEmpty()) {
                synchronized (searches) {
                    for (JsonObject o : list) {
                        searches.merge(o.get("adId").getAsInt(), 1, Integer::sum);
                    }
                }
            }
            return Backend.ok(page(req, list));
        });
        b.routes.put("apps/recommend", req -> Backend.ok(page(req, apps(b, req, o -> o.get("recommend").getAsBoolean()))));
        b.routes.put("apps/special", req -> Backend.ok(page(req, apps(b, req, o -> o.get("special").getAsBoolean()))));
        b.routes.put("apps/hot", req -> Backend.ok(page(req, sorted(apps(b, req, o -> true), "downloadTimes"))));
        b.routes.put("apps/recent", req -> Backend.ok(page(req, sorted(apps(b, req, o -> true), "updateAt"))));
        b.routes.put("apps/pop", req -> Backend.ok(page(req, sorted(apps(b, req, o -> true), "voteUp"))));
        b.routes.put("apps/sort", req -> {
            String tab = req.param("tab", "require");
            List<JsonObject> list;
            if (tab.equals("soar")) {
                list = sorted(apps(b, req, o -> true), "updateAt");
            } else if (tab.equals("online")) {
                list = sorted(apps(b, req, o -> inCategory(o, 1) && o.get("attachNames").toString().contains("网游")), "downloadTimes");
            } else if (tab.equals("search")) {
                list = apps(b, req, o -> true);
                synchronized (searches) {
                    list.sort(Comparator.comparingInt((JsonObject o) -> searches.getOrDefault(o.get("adId").getAsInt(), 0))
                            .thenComparingInt(o -> o.get("downloadTimes").getAsInt()).reversed());
                }
            } else {
                list = sorted(apps(b, req, o -> o.get("recommend").getAsBoolean()), "downloadTimes");
            }
            return Backend.ok(page(req, list));
        });
        b.routes.put("apps/my", req -> {
            Set<String> known = new HashSet<>();
            for (JsonElement e : b.data("apps").getAsJsonArray()) {
                known.add(e.getAsJsonObject().get("packageName").getAsString());
            }
            JsonArray names = new JsonArray();
            for (String name : req.param("packageNames", "").split(",")) {
                if (known.contains(name.trim())) {
                    names.add(name.trim());
                }
            }
            JsonObject data = new JsonObject();
            data.add("packageNames", names);
            return Backend.ok(data);
        });
        b.routes.put("apps/detail", req -> {
            int adId = req.intParam("adId", 0);
            List<JsonObject> list = apps(b, req, o -> o.get("adId").getAsInt() == adId);
            return list.isEmpty() ? Backend.fail(404, "没有这个应用") : Backend.ok(list.get(0));
        });
        b.routes.put("apps/update", req -> {
            int materialId = req.intParam("materialId", 0);
            int which = Arrays.asList("voteUp", "voteDown", "voteFree").indexOf(req.param("tab", ""));
            List<JsonObject> list = apps(b, req, o -> o.get("materialId").getAsInt() == materialId);
            if (list.isEmpty() || which < 0) {
                return Backend.fail(400, "投票失败");
            }
            synchronized (votes) {
                votes.computeIfAbsent(materialId, k -> new int[3])[which]++;
            }
            return Backend.ok(apps(b, req, o -> o.get("materialId").getAsInt() == materialId));
        });
        b.routes.put("categories/app", req -> Backend.ok(categories(b, req)));
        // type=1: the app categories; other types go to the route that was there before
        Backend.Route others = b.routes.get("api/v1/categories");
        b.routes.put("api/v1/categories", req -> {
            if (!req.param("type", "").equals("1")) {
                return others != null ? others.handle(req) : Backend.fail(404, "没有这种分类");
            }
            return Backend.ok(categories(b, req));
        });
    }

    interface Filter {
        boolean keep(JsonObject app);
    }

    /** The apps the filter keeps, in the data's order, narrowed by categoryId, trigger and at. */
    static List<JsonObject> apps(Backend b, Req req, Filter filter) {
        int categoryId = req.intParam("categoryId", 0);
        String trigger = req.param("trigger", "");
        String at = req.param("at", "");
        String traffic = trigger.equals("use") && at.equals("free") ? "free"
                : trigger.equals("download") && at.equals("give") ? "give" : null;
        Map<Integer, String> names = categoryNames(b);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.data("apps").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if ((categoryId == 0 || inCategory(o, categoryId)) && (traffic == null || o.get(traffic).getAsInt() > 0)
                    && filter.keep(o)) {
                list.add(item(req, o, names));
            }
        }
        return list;
    }

    /** An app as entity.AppMarketItem reads it. */
    private static JsonObject item(Req req, JsonObject o, Map<Integer, String> names) {
        JsonObject item = o.deepCopy();
        int adId = o.get("adId").getAsInt();
        String pkg = o.get("packageName").getAsString();
        String icon = req.base() + "news/image?app=" + pkg;
        JsonArray ids = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("categoryIds")) {
            ids.add(id.getAsString());
        }
        int child = o.getAsJsonArray("categoryIds").get(ids.size() - 1).getAsInt();
        item.add("categoryIds", ids);
        item.addProperty("categoryId", child);
        item.addProperty("categoryName", names.getOrDefault(child, ""));
        item.addProperty("materialName", o.get("appName").getAsString());
        item.addProperty("iconFile", icon);
        item.addProperty("appFile", req.base() + "files/" + pkg + ".apk");
        JsonArray images = new JsonArray();
        for (int i = 0, n = item.remove("images").getAsInt(); i < n; i++) {
            images.add(icon + "&shot=" + i);
        }
        item.add("imageFiles", images);
        int free = item.remove("free").getAsInt(), give = item.remove("give").getAsInt();
        item.addProperty("freeCount", free);
        item.addProperty("giveCount", give);
        item.add("download", traffic(req, give > 0 ? adId : 0, adId, icon, free, give));
        item.add("use", traffic(req, free > 0 ? adId : 0, adId, icon, free, give));
        synchronized (votes) {
            int[] v = votes.getOrDefault(o.get("materialId").getAsInt(), new int[3]);
            item.addProperty("voteUp", o.get("voteUp").getAsInt() + v[0]);
            item.addProperty("voteDown", o.get("voteDown").getAsInt() + v[1]);
            item.addProperty("voteFree", o.get("voteFree").getAsInt() + v[2]);
        }
        return item;
    }

    /** AppMarketItem.Download and Use: the link gives the app's detail, which holds its file. */
    private static JsonObject traffic(Req req, int adId, int appAdId, String icon, int free, int give) {
        JsonObject t = new JsonObject();
        t.addProperty("adId", adId);
        t.addProperty("appFile", req.base() + "apps/detail?adId=" + appAdId + "&accesstoken=${accesstoken}");
        t.addProperty("freeCount", free);
        t.addProperty("giveCount", give);
        t.addProperty("iconFile", icon);
        return t;
    }

    static boolean inCategory(JsonObject o, int categoryId) {
        for (JsonElement id : o.getAsJsonArray("categoryIds")) {
            if (id.getAsInt() == categoryId) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Backend b, JsonObject o, String keyword) {
        String k = keyword.toLowerCase();
        if (o.get("appName").getAsString().toLowerCase().contains(k) || o.get("author").getAsString().contains(keyword)) {
            return true;
        }
        Map<Integer, String> names = categoryNames(b);
        for (JsonElement id : o.getAsJsonArray("categoryIds")) {
            if (names.getOrDefault(id.getAsInt(), "").contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** Highest first by a number or a date string of the item. */
    private static List<JsonObject> sorted(List<JsonObject> list, String field) {
        Comparator<String> order = field.equals("updateAt") ? Comparator.<String>naturalOrder()
                : Comparator.comparingDouble(Double::parseDouble);
        list.sort(Comparator.comparing((JsonObject o) -> o.get(field).getAsString(), order).reversed());
        return list;
    }

    private static List<JsonObject> page(Req req, List<JsonObject> list) {
        return req.page(list, PAGE_SIZE);
    }

    /** The categories under parentId (0: the top ones), in their order. */
    private static List<JsonObject> categories(Backend b, Req req) {
        int parentId = req.intParam("parentId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.data("apps_categories").getAsJsonArray()) {
            if (e.getAsJsonObject().get("parentId").getAsInt() == parentId) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        list.sort(Comparator.comparingInt(c -> c.get("sort").getAsInt()));
        return list;
    }

    private static Map<Integer, String> categoryNames(Backend b) {
        Map<Integer, String> names = new HashMap<>();
        for (JsonElement e : b.data("apps_categories").getAsJsonArray()) {
            names.put(e.getAsJsonObject().get("categoryId").getAsInt(), e.getAsJsonObject().get("categoryName").getAsString());
        }
        return names;
    }
}
