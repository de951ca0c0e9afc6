/*
 * Registers handlers on Backend by request path. They read and change its shared in-memory users,
 * sessions, codes and orders, and a failed check throws Backend.fail with the error message.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the shop's backend: company, geography and account endpoints (search and info,
 * states and cities, register, activation, login, password recovery, e-mail confirmation, dashboard).
 */
class Account {

    static final String[] USER_KEYS = {"user_id", "mobile", "phone", "address", "occupation_id", "city", "gender",
            "postal_code", "birthday", "office", "description", "melli_code", "phone2", "phone3", "method_acquainting",
            "username", "name", "email", "pic", "role_id"};
    /** Register rule code -> user key. */
    static final String[][] RULE_KEYS = {{"3", "phone"}, {"4", "office"}, {"5", "postal_code"}, {"6", "gender"},
            {"7", "city"}, {"8", "_birthday"}, {"9", "occupation_id"}, {"10", "address"}, {"11", "melli_code"},
            {"12", "phone2"}, {"13", "phone3"}, {"14", "method_acquainting"}, {"15", "_reagent"}};
    static final Random RANDOM = new Random();

    static void register(Backend b) {
        b.on("/api/search-company/search", r -> {
            List<Json> out = new ArrayList<>();
            Json c = b.company;
            if (c.str("name").toLowerCase().contains(r.s("name").toLowerCase())
                    && (r.i("state_id") == 0 || r.i("state_id") == c.i("ostan"))
                    && (r.i("city_id") == 0 || r.i("city_id") == c.i("city")))
                out.add(c);
            return out;
        });
        b.on("/api/company/get-company-info", r -> r.company());
        b.on("/api/city/get-states", r -> b.seed.list("states"));
        b.on("/api/city/get-cities", r -> Backend.where(b.seed.list("cities"), "ostan", r.i("state_id")));
        b.on("/api/occupation/get-occupations", r -> b.seed.list("occupations"));
        b.on("/api/register/get-register-fields", r -> b.seed.list("register_fields"));

        b.on("/api/register/check-username", r -> free(b, "username", r.need("username", "Username"), "This username is used before"));
        b.on("/api/register/check-mobile", r -> free(b, "mobile", r.need("mobile", "Mobile"), "This mobile is used before"));
        b.on("/api/register/check-email", r -> free(b, "email", r.need("email", "E-mail"), "This e-mail is used before"));
        b.on("/api/register/register", r -> {
            r.company();
            boolean partner = r.s("is_partner").equals("1") || r.s("is_partner").equals("true");
            String name = r.need("name", "Name");
            String mobile = Backend.latin(r.need("mobile", "Mobile"));
            String username = b.company.bool("merge_username_mobile") ? mobile : r.need("username", "Username");
            String password = r.need("password", "Password");
            if (!username.matches("[A-Za-z0-9_.]{3,}")) throw Backend.fail("Username must be at least 3 letters or digits");
            if (password.length() < 6) throw Backend.fail("Password must be at least 6 characters");
            if (!mobile.matches("09\\d{9}")) throw Backend.fail("Mobile number is not valid");
            if (r.has("email") && !r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Backend.fail("E-mail is not valid");
            for (Json rule : b.seed.list("register_fields")) {
                String code = rule.str("code");
                boolean required = rule.bool("show") && rule.bool(partner ? "req_partner" : "req");
                String value = code.equals("1") ? r.s("email") : code.equals("2") ? mobile : r.s(code);
                if (required && (value.isEmpty() || value.equals("0") || code.equals("6") && value.equals("1"))) throw Backend.fail(rule.str("desc") + " is required");
            }
            free(b, "username", username, "This username is used before");
            free(b, "mobile", mobile, "This mobile is used before");
            if (r.has("email")) free(b, "email", r.s("email"), "This e-mail is used before");
            Json user = Json.of("user_id", b.newId(), "username", username, "name", name, "mobile", mobile,
                    "email", r.s("email"), "role_id", b.company.i(partner ? "setting_partner_role" : "setting_user_role"),
                    "_password", password, "_partner", partner, "_active", !b.company.bool("setting_register_confirm"),
                    "_email_confirmed", false, "_credit", 0, "_credit_line", 0);
            for (String[] k : RULE_KEYS)
                if (r.has(k[0])) user.put(k[1], k[1].equals("city") || k[1].equals("gender") || k[1].equals("occupation_id") ? r.i(k[0]) : r.s(k[0]));
            b.users.add(user);
            if (!user.bool("_active")) sendCode(b, user, 1);
            return true;
        });
        b.on("/api/register/activate-mobile", r -> {
            Json user = byLogin(b, Backend.latin(r.need("mobile", "Mobile")));
            checkCode(user, Backend.latin(r.need("code", "Code")));
            user.put("_active", true);
            user.remove("_code");
            return true;
        });
        b.on("/api/login", r -> {
            r.company();
            Json user = byLogin(b, r.need("username", "Username"));
            if (user == null || !user.str("_password").equals(r.s("password")))
                throw Backend.fail("Username or password is wrong");
            if (!user.bool("_active")) throw Backend.fail("Your account is not activated yet");
            return session(b, user, b.newToken());
        });
        b.on("/api/user/get-user", r -> session(b, r.user(), r.s("token")));
        b.on("/api/user/logout", r -> {
            b.sessions.remove(r.s("token"));
            return true;
        });
        b.on("/api/login/get-email-mobile-by-username-incomplete", r -> {
            Json user = byLogin(b, r.need("username", "Username"));
            if (user == null) throw Backend.fail("No user with this username");
            return Json.of("email", mask(user.str("email")), "mobile", mask(user.str("mobile")));
        });
        b.on("/api/login/generate-reset-pass-token", r -> {
            Json user = byLogin(b, r.need("username", "Username"));
            if (user == null) throw Backend.fail("No user with this username");
            if (r.i("code_type") == 2 && user.str("email").isEmpty()) throw Backend.fail("This account has no e-mail");
            sendCode(b, user, r.i("code_type") == 2 ? 2 : 1);
            return true;
        });
        b.on("/api/login/reset-pass", r -> {
            String code = Backend.latin(r.need("reset_token", "Code"));
            Json user = Backend.find(b.users, "_code", code);
            if (user == null) throw Backend.fail("The code is wrong");
            if (r.s("password").length() < 6) throw Backend.fail("Password must be at least 6 characters");
            user.put("_password", r.s("password"));
            user.put("_active", true);
            user.remove("_code");
            return true;
        });
        b.on("/api/user/confirm-email", r -> {
            Json user = r.user();
            String email = r.need("email", "E-mail");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Backend.fail("E-mail is not valid");
            Json other = Backend.find(b.users, "email", email);
            if (other != null && other != user) throw Backend.fail("This e-mail is used before");
            user.put("_pending_email", email);
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            user.put("_email_code", code);
            b.codes.put("email:" + email, code);
            return true;
        });
        b.on("/api/user/dashboard-data", r -> {
            Json user = r.user();
            List<Json> tabs = new ArrayList<>();
            for (int status : new int[]{1, 2, 5, 4}) {
                int count = 0;
                for (Json order : Backend.where(b.orders, "user_id", user.i("user_id")))
                    if (order.i("item_status_id") == status) count++;
                tabs.add(Json.of("status", status, "title", Shop.statusName(status), "count", count));
            }
            return tabs;
        });
    }

    static Object free(Backend b, String key, String value, String message) {
        for (Json user : b.users)
            if (user.str(key).equalsIgnoreCase(value)) throw Backend.fail(message);
        return true;
    }

    /** The user of this username, or of this mobile (activation and recovery take either). */
    static Json byLogin(Backend b, String login) {
        Json user = Backend.find(b.users, "username", login);
        return user != null ? user : Backend.find(b.users, "mobile", login);
    }

    static void checkCode(Json user, String code) {
        if (user == null || !user.str("_code").equals(code)) throw Backend.fail("The code is wrong");
    }

    /** A new 5-digit code for the user, "sent" by SMS (channel 1) or e-mail (2). */
    static void sendCode(Backend b, Json user, int channel) {
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        user.put("_code", code);
        b.codes.put(channel == 2 ? "email:" + user.str("email") : "sms:" + user.str("mobile"), code);
    }

    static Json session(Backend b, Json user, String token) {
        b.sessions.put(token, user);
        return Json.of("token", token, "user", publicUser(user).set("token", token));
    }

    static Json publicUser(Json user) {
        Json out = new Json();
        for (String key : USER_KEYS) out.put(key, user.containsKey(key) ? user.get(key) : "");
        return out;
    }

    static String mask(String text) {
        if (text.length() < 5) return text;
        int at = text.indexOf('@');
        return at > 2 ? text.charAt(0) + "***" + text.substring(at - 1)
                : text.substring(0, 4) + "***" + text.substring(text.length() - 3);
    }
}
