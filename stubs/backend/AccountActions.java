// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** SMS codes, sign-up, password reset, profile updates, uploads, feedback and the doctor list. */
final class AccountActions {
    /** Profile fields updateUser takes as text, and as 0/1 flags or numbers. */
    private static final String[] TEXT_FIELDS = {"true_name", "nickname", "birthday", "weight", "height", "last_menses_date", "email"};
    private static final String[] INT_FIELDS = {"sex", "menses_duration", "menses_period", "menses_Irregular", "is_perimenopause",
            "is_menopause", "smoking_history", "mammary_hyperplasia", "mammary_nodules", "allergic_history"};

    private AccountActions() {
    }

    static void register(BackendServer server) {
        server.on("/api/publics/senRegisterCode", call -> {
            String prefix = call.str("user_prefix");
            String userName = call.str("user_name");
            String type = call.str("type");
            if (userName.isEmpty()) throw new Call.Failure(1, "please enter the phone number");
            Account user = server.accounts.find(prefix, userName);
            if ("reg".equals(type)) {
                if (user != null) throw new Call.Failure(1, "account already exists");
            } else if ("forget".equals(type)) {
                if (user == null) throw new Call.Failure(1, "account does not exist");
            } else {
                throw new Call.Failure(1, "unknown code type");
            }
            JsonObject code = new JsonObject();
            code.addProperty("objectId", server.smsCodes.send(prefix, userName, type).objectId);
            return code;
        });
        server.on("/api/publics/registerByPhoneCode", call -> {
            signUp(server, call);
            return new JsonObject();
        });
        server.on("/api/publics/registerV28", call -> {
            int isMenopause = intValue(call.str("is_menopause"));
            int mensesDuration = intValue(call.str("menses_duration"));
            int mensesPeriod = intValue(call.str("menses_period"));
            Account user = signUp(server, call);
            user.true_name = call.str("true_name");
            user.birthday = call.str("birthday");
            user.is_menopause = isMenopause;
            user.last_menses_date = call.str("last_menses_date");
            user.menses_duration = mensesDuration;
            user.menses_period = mensesPeriod;
            user.doctor_id = call.str("doctor_id");
            server.tokens.bind(call.token, user);
            return server.userInfo(user);
        });
        server.on("/api/publics/resetPassByCode", call -> {
            String userName = call.str("user_name");
            String password = call.str("user_password");
            if (password.isEmpty()) throw new Call.Failure(1, "please enter a password");
            SmsCodes.Code code = server.smsCodes.use(call.str("valid_id"), userName, "forget", call.str("valid_code"));
            Account user = server.accounts.find(code.prefix, userName);
            if (user == null) throw new Call.Failure(1, "account does not exist");
            user.password = password;
            return new JsonObject();
        });
        // Each caller sends only its own fields: the profile screens or the new password.
        server.on("/api/user/updateUser", call -> {
            JsonObject body = call.body();
            Account user = call.user;
            if (body.has("user_password")) {
                String password = call.str("user_password");
                if (password.isEmpty()) throw new Call.Failure(1, "please enter a password");
                user.password = password;
            }
            for (String field : TEXT_FIELDS) {
                if (body.has(field)) setField(user, field, call.str(field));
            }
            for (String field : INT_FIELDS) {
                if (body.has(field)) setField(user, field, intValue(call.str(field)));
            }
            return server.userInfo(user);
        });
        server.on("/api/user/uploadImage", call -> {
            Uploads.Part image = call.isMultipart() ? Uploads.part(call, "image") : null;
            if (image == null || image.bytes.length == 0) throw new Call.Failure(1, "no image uploaded");
            JsonObject uploaded = new JsonObject();
            uploaded.addProperty("path", server.uploads.addImage(image.filename, image.bytes));
            return uploaded;
        });
        server.on("/api/user/feedback", call -> {
            String content = call.str("content");
            if (content.isBlank()) throw new Call.Failure(1, "please enter your feedback");
            // images: uploaded paths, each followed by ",".
            List<String> images = new ArrayList<>();
            for (String path : call.str("images").split(",")) {
                if (path.isEmpty()) continue;
                if (server.uploads.image(path) == null) throw new Call.Failure(1, "image not found: " + path);
                images.add(path);
            }
            JsonObject feedback = new JsonObject();
            synchronized (server.uploads) {
                feedback.addProperty("id", server.uploads.feedback.size() + 1);
                feedback.addProperty("user_id", call.user.id);
                feedback.addProperty("content", content);
                feedback.addProperty("phone", call.str("phone"));
                feedback.add("images", server.gson.toJsonTree(images));
                feedback.addProperty("create_time", Content.now());
                server.uploads.feedback.add(feedback);
            }
            return feedback;
        });
        // The whole list of a shop at once; phone and en_name narrow it when not empty.
        server.on("/api/doctor/lists", call -> {
            String shopCode = call.str("org_code");
            String phone = call.str("phone");
            String name = call.str("en_name").toLowerCase();
            List<Catalog.Doctor> list = new ArrayList<>();
            synchronized (server.catalog) {
                for (Catalog.Doctor doctor : server.catalog.doctors) {
                    if (!doctor.org_code.equals(shopCode)) continue;
                    if (!doctor.phone.contains(phone) || !doctor.name.toLowerCase().contains(name)) continue;
                    list.add(doctor);
                }
            }
            return list;
        });
    }

    /**
     * The account registerByPhoneCode and registerV28 make: checked against the SMS code, in the
     * shop shop_id, with the sign-up report credits and the partner's insurance order from
     * insure_info ({"order_no", "source"} or {}).
     */
    private static Account signUp(BackendServer server, Call call) {
        String userName = call.str("user_name");
        String password = call.str("user_password");
        if (password.isEmpty()) throw new Call.Failure(1, "please enter a password");
        Shop shop = null;
        for (Shop each : server.shops.values()) {
            if (String.valueOf(each.id).equals(call.str("shop_id"))) shop = each;
        }
        if (shop == null) throw new Call.Failure(1, "shop does not exist");
        String insureText = call.str("insure_info");
        JsonObject insure = insureText.isBlank() ? new JsonObject() : JsonParser.parseString(insureText).getAsJsonObject();
        SmsCodes.Code code = server.smsCodes.use(call.str("valid_id"), userName, "reg", call.str("valid_code"));
        if (server.accounts.find(code.prefix, userName) != null) throw new Call.Failure(1, "account already exists");
        Account user = server.addUser(code.prefix, userName, password, shop.idCode);
        if (server.catalog.registerReportTimes > 0) {
            server.catalog.changeReportTimes(user, "reg", server.catalog.registerReportTimes, "Sign-up");
        }
        String orderNo = member(insure, "order_no");
        if (!orderNo.isEmpty() && !server.catalog.insuranceProducts.isEmpty()) {
            server.catalog.addInsuranceOrder(user, server.catalog.insuranceProducts.get(0), orderNo, member(insure, "source"));
        }
        return user;
    }

    /** A member of a JSON object as text, "" when absent or null. */
    private static String member(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A number sent as text or as a number; "" counts as 0. */
    private static int intValue(String text) {
        return text.isBlank() ? 0 : Integer.parseInt(text.trim());
    }

    private static void setField(Account user, String name, Object value) {
        try {
            Account.class.getField(name).set(user, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
