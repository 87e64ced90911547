package standin.lessons;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;

/**
 * The xizhi REST of the lessons server (part of the stand-in standin.LessonsServer): sign-in of a
 * channel's user, sign-out and the signed-in user. The accounts are data().xizhiUsers, entries
 * {channel, user_id, id, username, nickname, ...}; a sign-in gives the account a new token, which
 * the app sends as "Authorization: Token <token>". The envelope's success code is 200; an unknown
 * or missing token is 401.
 */
public final class XizhiRoutes {
    private static final int OK = 200;

    private XizhiRoutes() {
    }

    public static void register() {
        LessonsServer.route("POST", "/auth/provider/", OK, XizhiRoutes::channelLogin);
        LessonsServer.route("POST", "/auth/logout/", OK, c -> {
            account(c).remove("token");
            return null;
        });
        LessonsServer.route("GET", "/user/", OK, c -> user(account(c)));
    }

    private static Object channelLogin(Call c) {
        JsonObject body = c.json().getAsJsonObject();
        String channel = body.get("channel").getAsString(), userId = body.get("user_id").getAsString();
        for (JsonElement e : LessonsServer.list("xizhiUsers")) {
            JsonObject account = e.getAsJsonObject();
            if (channel.equals(string(account, "channel")) && userId.equals(string(account, "user_id"))) {
                account.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                JsonObject data = new JsonObject();
                data.add("token", account.get("token"));
                data.add("user", user(account));
                return data;
            }
        }
        throw new Failure(400, "用户不存在");
    }

    /** The account of the request's token. */
    static JsonObject account(Call c) {
        String auth = c.header("Authorization");
        String token = auth != null && auth.startsWith("Token ") ? auth.substring(6) : null;
        for (JsonElement e : LessonsServer.list("xizhiUsers")) {
            JsonObject account = e.getAsJsonObject();
            if (token != null && token.equals(string(account, "token"))) {
                return account;
            }
        }
        throw new Failure(401, "用户未登录");
    }

    private static JsonObject user(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("token");
        user.remove("channel");
        return user;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
