/*
 * Part of the back end's stand-in (see Backend): the registered users, kept in memory.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Users {

    public static class User {
        public int id;
        public String phone;
        public String loginName;
        public String accesstoken;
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

    public synchronized User byToken(String token) {
        for (User u : users) {
            if (u.accesstoken.equals(token)) return u;
        }
        return null;
    }
}
