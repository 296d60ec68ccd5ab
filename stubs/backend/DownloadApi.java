/*
 * Part of the back end's stand-in (see Backend): downloads and background reports. files/<name> is
 * a file to download: bytes made from its name (the same name always gives the same bytes and
 * size), sent with a Content-Length. record/download counts the downloads of an ad (POST
 * accesstoken, adId); apps/havior keeps the install, open and minutes reports of ActivateService
 * (POST adId, uniqueCode, haviorId, minutes), answers the ad's report count and reads an ad's
 * reports back on GET; havior keeps each
 * posted batch of behaviour records (JSON accessKey, version, haviors) of the user and reads the
 * user's batches back on GET; push gives the alias and tags a device registers with JPush
 * (tags of data/downloads_push.json, with the user tag for a signed-in user).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DownloadApi {

    /** Downloads per ad. */
    private static final Map<String, Integer> downloads = new HashMap<>();
    /** The reports of apps/havior, oldest first. */
    private static final List<JsonObject> appReports = new ArrayList<>();
    /** Each user's behaviour batches, oldest first. */
    private static final Map<Integer, List<JsonObject>> batches = new HashMap<>();

    static void register(Backend b) {
        b.routes.put("files/*", req -> file(req.path.substring("files/".length())));
        b.routes.put("record/download", req -> {
            Users.User u = req.user();
            if (u == null) {
                return Backend.fail(403, "accesstoken无效");
            }
            String adId = req.param("adId", "0");
            JsonObject data = new JsonObject();
            synchronized (downloads) {
                downloads.merge(adId, 1, Integer::sum);
                data.addProperty("adId", adId);
                data.addProperty("downloadTimes", downloads.get(adId));
            }
            // the app's free data is the user's free record (record/index)
            JsonObject app = b.find("apps", "adId", req.intParam("adId", 0));
            if (app != null) {
                u.addRecord("free", app.get("adId").getAsInt(), 0, app.get("appName").getAsString(), app.get("free").getAsInt());
            }
            return Backend.ok(data);
        });
        b.routes.put("apps/havior", req -> {
            if (req.method.equals("GET")) { // the reports kept for the ad, oldest first
                JsonArray mine = new JsonArray();
                synchronized (appReports) {
                    for (JsonObject r : appReports) {
                        if (r.get("adId").getAsString().equals(req.param("adId", ""))) {
                            mine.add(r);
                        }
                    }
                }
                return Backend.ok(mine);
            }
            JsonObject report = new JsonObject();
            for (String key : new String[] {"adId", "uniqueCode", "haviorId", "minutes"}) {
                report.addProperty(key, req.param(key, ""));
            }
            int count = 0;
            synchronized (appReports) {
                appReports.add(report);
                for (JsonObject r : appReports) {
                    if (r.get("adId").equals(report.get("adId"))) {
                        count++;
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("adId", report.get("adId"));
            data.addProperty("reports", count);
            return Backend.ok(data);
        });
        b.routes.put("havior", req -> {
            Users.User u = req.user();
            if (u == null) {
                return Backend.fail(403, "accesstoken无效");
            }
            synchronized (batches) {
                List<JsonObject> mine = batches.computeIfAbsent(u.id, k -> new ArrayList<>());
                if (req.method.equals("GET")) {
                    return Backend.ok(mine);
                }
                JsonObject batch = req.json();
                if (!batch.has("haviors") || !batch.get("haviors").isJsonArray()) {
                    return Backend.fail(400, "没有行为记录");
                }
                mine.add(batch);
                JsonObject data = new JsonObject();
                data.addProperty("count", batch.getAsJsonArray("haviors").size());
                return Backend.ok(data);
            }
        });
        b.routes.put("push", req -> {
            JsonObject conf = b.data("downloads_push").getAsJsonObject();
            Users.User u = req.user();
            JsonArray tags = conf.getAsJsonArray("tags").deepCopy();
            if (u != null) {
                tags.add(conf.get("userTag"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("alias", u == null ? "guest" : "user" + u.id);
            data.add("tags", tags);
            return Backend.ok(data);
        });
    }

    /** 64 to 320 KB of bytes seeded by the name. */
    static byte[] file(String name) {
        Random random = new Random(name.hashCode());
        byte[] bytes = new byte[64 * 1024 + random.nextInt(256 * 1024)];
        random.nextBytes(bytes);
        return bytes;
    }
}
