/*
 * Part of the back end's stand-in (see Backend): the registered users, kept in memory.
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Users {

    public static class User {
        public int id;
        public String phone;
        public String loginName;
        public String accesstoken;
        public String password;
        public String trueName = "";
        public String weixin = "";
        /** yyyy-MM-dd HH:mm:ss */
        public String createAt;
        /** Who shared the link this user registered through, or null. */
        public User inviter;
        /** The new-user welfare has been claimed. */
        public boolean active;
        /** Welfare tasks saved as done. */
        public final Set<Integer> tasks = new HashSet<>();
        /** Sign-in days, yyyy-MM-dd. */
        public final List<String> signs = new ArrayList<>();
        /** Flow records: type "free" (an app's free data) or "give" (data given by a campaign),
         * adId, categoryId, name, count (M), state (arrived), recordAt. */
        public final List<JsonObject> records = new ArrayList<>();

        public synchronized JsonObject addRecord(String type, int adId, int categoryId, String name, int count) {
            JsonObject r = new JsonObject();
            r.addProperty("type", type);
            r.addProperty("adId", adId);
            r.addProperty("categoryId", categoryId);
            r.addProperty("name", name);
            r.addProperty("count", count);
            r.addProperty("state", true);
            r.addProperty("recordAt", now());
            records.add(r);
            return r;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private final List<User> users = new ArrayList<>();

    public synchronized User register(String phone) {
        User u = byPhone(phone);
        if (u == null) {
            u = new User();
            u.id = users.size() + 1;
            u.phone = phone;
            u.loginName = phone;
            u.accesstoken = UUID.randomUUID().toString().replace("-", "");
            u.createAt = now();
            users.add(u);
        }
        return u;
    }

    public synchronized User byPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    public synchronized User byId(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    public synchronized List<User> all() {
        return new ArrayList<>(users);
    }

    public synchronized User byToken(String token) {
        for (User u : users) {
            if (u.accesstoken.equals(token)) return u;
        }
        return null;
    }
}
