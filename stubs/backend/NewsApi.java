/*
 * Part of the back end's stand-in (see Backend): the news. news/index lists the items of
 * data/news.json (per categoryId, hot=1 for the most read of all, tab=top for the carousel,
 * tab=headline for the home feed; page and limit), categories/news the categories of
 * data/news_categories.json; news/content is an item's page (reading it counts a view) and
 * news/image a plain one-colour picture for the image URLs the answers carry.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsApi {

    /** Items per page when the request names no limit. */
    static final int PAGE_SIZE = 5;

    /** Views counted by news/content, per materialId, added to the data's accessTimes. */
    private static final Map<Integer, Integer> views = new HashMap<>();

    static void register(Backend b) {
        b.routes.put("news/index", req -> Backend.ok(index(b, req)));
        b.routes.put("categories/news", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : b.data("news_categories").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("iconFile", req.base() + "news/image?category=" + c.get("categoryId").getAsInt());
                list.add(c);
            }
            list.sort(Comparator.comparingInt(c -> c.get("sort").getAsInt()));
            return Backend.ok(list);
        });
        b.routes.put("news/content", req -> {
            JsonObject item = b.find("news", "materialId", req.intParam("materialId", 0));
            if (item == null) {
                return Backend.fail(404, "没有这条新闻");
            }
            synchronized (views) {
                views.merge(item.get("materialId").getAsInt(), 1, Integer::sum);
            }
            String title = item.get("title").getAsString();
            return Backend.page(title, "<h2>" + Backend.html(title) + "</h2><p>" + Backend.html(item.get("author").getAsString())
                    + " " + publishAt(item) + "</p><p>" + Backend.html(item.get("content").getAsString()) + "</p>");
        });
        b.routes.put("news/image", req -> Backend.picture(req, 320, 200));
    }

    /** The page of items the request asks for, as entity.News.NewsItem reads them. */
    static List<JsonObject> index(Backend b, Req req) {
        String tab = req.param("tab", "");
        boolean hot = "1".equals(req.param("hot", ""));
        int categoryId = req.intParam("categoryId", 0);
        Map<Integer, String> names = new HashMap<>();
        for (JsonElement e : b.data("news_categories").getAsJsonArray()) {
            names.put(e.getAsJsonObject().get("categoryId").getAsInt(), e.getAsJsonObject().get("categoryName").getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.data("news").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            boolean in = tab.equals("headline") ? o.get("headline").getAsBoolean()
                    : hot || categoryId == 0 || o.get("categoryId").getAsInt() == categoryId;
            if (in && (!tab.equals("top") || o.get("images").getAsInt() > 0)) {
                list.add(item(req, o, names));
            }
        }
        if (hot || tab.equals("top")) {
            list.sort(Comparator.comparingInt((JsonObject o) -> o.get("accessTimes").getAsInt()).reversed());
        } else {
            list.sort(Comparator.comparing((JsonObject o) -> o.get("publishAt").getAsString()).reversed());
        }
        return req.page(list, PAGE_SIZE);
    }

    private static JsonObject item(Req req, JsonObject o, Map<Integer, String> names) {
        JsonObject item = o.deepCopy();
        int id = o.get("materialId").getAsInt();
        String content = item.remove("content").getAsString();
        item.remove("minutesAgo");
        item.addProperty("publishAt", publishAt(o));
        item.addProperty("contentQuick", content.length() > 30 ? content.substring(0, 29) : content);
        item.addProperty("contentFile", req.base() + "news/content?materialId=" + id);
        item.addProperty("categoryName", names.getOrDefault(o.get("categoryId").getAsInt(), ""));
        JsonArray images = new JsonArray();
        int count = item.remove("images").getAsInt();
        for (int i = 0; i < count; i++) {
            images.add(req.base() + "news/image?materialId=" + id + "&i=" + i);
        }
        item.add("imageFiles", images);
        synchronized (views) {
            item.addProperty("accessTimes", o.get("accessTimes").getAsInt() + views.getOrDefault(id, 0));
        }
        for (String name : new String[] {"freeCount", "giveCount", "voteUp", "voteDown"}) {
            if (!item.has(name)) {
                item.addProperty(name, 0);
            }
        }
        return item;
    }

    /** The data gives each item's age in minutes, so the feed stays as recent as it was written. */
    private static String publishAt(JsonObject o) {
        return LocalDateTime.now().minusMinutes(o.get("minutesAgo").getAsInt())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
