// Stand-in service's users: registered by e-mail and password, each with an id and the authentication token that
// the user store hands out at sign-in; REST requests name their user by that token.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

    public static class User {
        public final int id;
        public final String username;
        public String password;
        public String name;
        public final String token;
        public final long created = System.currentTimeMillis(); // when the user registered
        public String phone; // the phone number registered with or bound (PhoneService), or null

        User(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.name = username;
            this.token = "S=s1:U=" + Integer.toHexString(id) + ":" + UUID.randomUUID().toString().replace("-", "");
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, User> byName = new ConcurrentHashMap<>();
    private final Map<String, User> byToken = new ConcurrentHashMap<>();

    /** The user with this name, registered with this password when the name is new; null for a wrong password. */
    public synchronized User signIn(String username, String password) {
        User user = byName.get(username.toLowerCase());
        if (user == null) {
            user = new User(nextId.getAndIncrement(), username, password);
            byName.put(username.toLowerCase(), user);
            byToken.put(user.token, user);
        }
        return user.password.equals(password) ? user : null;
    }

    /** The user whose phone number this is, or null. */
    public User byPhone(String number) {
        for (User u : byName.values()) {
            if (number != null && number.equals(u.phone)) return u;
        }
        return null;
    }

    public User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The user with this id, or null. */
    public User byId(int id) {
        for (User u : byName.values()) {
            if (u.id == id) return u;
        }
        return null;
    }

    /** The user registered under this name (an e-mail), or null. */
    public User byName(String username) {
        return username == null ? null : byName.get(username.toLowerCase());
    }

    /** The user that a request names by its token: the "auth" or "yxbj-auth-token" header, an auth cookie, or ?auth=. */
    public User user(HttpExchange exchange) {
        for (String header : new String[] {"auth", "yxbj-auth-token"}) {
            User u = byToken(exchange.getRequestHeaders().getFirst(header));
            if (u != null) return u;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("auth=")) return byToken(p.substring(5));
            }
        }
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("auth=")) return byToken(p.substring(5));
            }
        }
        return null;
    }
}
