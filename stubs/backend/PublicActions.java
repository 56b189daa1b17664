// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonObject;

/** Token, app info, shops, texts, login and logout, error reports, and the user's own info. */
final class PublicActions {
    static final String GET_TOKEN = "/api/publics/getToken";
    /** The app sends this one with s only: no token and no sign. */
    static final String UPLOAD_ERROR = "/api/publics/uploadError";

    private PublicActions() {
    }

    static void register(BackendServer server) {
        server.on(GET_TOKEN, call -> {
            JsonObject token = new JsonObject();
            token.addProperty("access_token", server.tokens.issue());
            return token;
        });
        server.on("/api/publics/appInfo", call -> server.appInfo);
        server.on("/api/publics/shopQuery", call -> {
            Shop shop = server.shops.get(call.str("code"));
            if (shop == null) throw new Call.Failure(1, "shop does not exist");
            return shop;
        });
        server.on("/api/publics/systemInfo", call -> {
            JsonObject text = server.systemText(call.str("type"));
            if (text == null) throw new Call.Failure(1, "text does not exist");
            return text;
        });
        server.on("/api/publics/userExist", call -> {
            if (!server.accounts.exists(call.str("user_name"))) throw new Call.Failure(1, "account does not exist");
            return "1";
        });
        server.on("/api/publics/login", call -> {
            Account user = server.accounts.find(call.str("user_prefix"), call.str("user_name"));
            if (user == null) throw new Call.Failure(1, "account does not exist");
            if (!user.password.equals(call.str("user_password"))) throw new Call.Failure(1, "wrong password");
            server.tokens.bind(call.token, user);
            return server.userInfo(user);
        });
        server.on("/api/publics/loginOut", call -> {
            server.tokens.bind(call.token, null);
            return new JsonObject();
        });
        server.on(UPLOAD_ERROR, call -> {
            JsonObject receipt = new JsonObject();
            receipt.addProperty("count", server.requestCount(UPLOAD_ERROR));
            return receipt;
        });
        server.on("/api/user/getUserInfo", call -> server.userInfo(call.user));
    }
}
