/*
 * Part of the back end's stand-in (see Backend): the paths it serves. Each area of the app keeps
 * its paths in its own class here and is registered below.
 */
package backend;

import com.google.gson.JsonObject;

public class Api {

    static void registerAll(Backend b) {
        register(b);
        NewsApi.register(b);
        UserApi.register(b);
        TrafficApi.register(b);
        CampaignApi.register(b);
        MarketApi.register(b);
        DownloadApi.register(b);
    }

    /** version and accesstoken. */
    static void register(Backend b) {
        b.routes.put("version", req -> Backend.ok(b.data("version")));
        b.routes.put("accesstoken", req -> {
            Users.User u = b.users.byPhone(req.param("phone", ""));
            if (u == null) {
                return Backend.fail(403, "未注册");
            }
            JsonObject data = new JsonObject();
            data.addProperty("accessId", u.id);
            data.addProperty("accesstoken", u.accesstoken);
            return Backend.ok(data);
        });
    }
}
