/*
 * All state lives in the shared ApiState. Each route reads or changes its User records in place,
 * and a refusal is thrown as an ApiError with status 400. Email and SMS codes are six random
 * digits, kept on the user and cleared once they match.
 */
package stubs.api;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

import stubs.api.ApiState.User;
import stubs.api.Exchange.ApiError;

/**
 * Stand-in for the API server's account endpoints: sign-up and sign-in (by password, or by a
 * Facebook access token, which stands in for Facebook's check), the signed-in profile, email and
 * SMS verification codes, device token, sign-out, deactivation and push settings.
 */
final class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static void register(ApiDispatcher d) {
        ApiState s = d.state;
        d.route("POST", "/api/v2/register/", ex -> {
            if (!ex.required("password1").equals(ex.required("password2"))) {
                throw new ApiError(400, "The two password fields didn't match.");
            }
            if (!"true".equals(ex.param("agreement"))) {
                throw new ApiError(400, "You must accept the terms of use.");
            }
            User u = newUser(ex, ex.intParam("city_id", s.defaultCityId));
            u.password = ex.required("password1");
            return Views.signedIn(s, u);
        });
        d.route("POST", "/api/v2/facebook-auth-register/", ex -> {
            User u = newUser(ex, ex.intParam("city_id", s.defaultCityId));
            u.facebookToken = ex.required("access_token");
            u.emailVerified = true;
            if (ex.files.containsKey("avatar")) {
                u.avatarUrl = ListingRoutes.store(s, "avatars/" + u.id + ".jpg", ex.files.get("avatar"));
            }
            return Views.signedIn(s, u);
        });
        d.route("POST", "/api/v2/login/", ex -> {
            String name = ex.param("username") != null ? ex.param("username") : ex.required("email");
            User u = null;
            for (User candidate : s.users.values()) {
                if (candidate.username.equalsIgnoreCase(name) || name.equalsIgnoreCase(candidate.email)) {
                    u = candidate;
                }
            }
            if (u == null || !u.active || u.password == null || !u.password.equals(ex.param("password"))) {
                throw new ApiError(400, "Unable to log in with provided credentials.");
            }
            return Views.signedIn(s, u);
        });
        // A token signs in only when it exactly equals the one stored at Facebook sign-up for an
        // active user. Any other token gets signup_required, and Facebook is never asked.
        d.route("POST", "/api/v2/facebook-auth/", ex -> {
            String token = ex.required("access_token");
            for (User u : s.users.values()) {
                if (token.equals(u.facebookToken) && u.active) {
                    return Views.signedIn(s, u);
                }
            }
            return Views.obj("signup_required", true);
        });
        d.route("GET", "/api/v2/me/", ex -> Views.account(s, ex.me()));
        d.route("POST", "/api/v4/me/", ex -> {
            User me = ex.me();
            String username = ex.required("username");
            String email = ex.required("email");
            for (User other : s.users.values()) {
                if (other != me && (other.username.equalsIgnoreCase(username) || other.email.equalsIgnoreCase(email))) {
                    throw new ApiError(400, "A user with that username or email already exists.");
                }
            }
            if (!email.equalsIgnoreCase(me.email)) {
                me.emailVerified = false;
                me.emailCode = null;
            }
            me.username = username;
            me.email = email;
            me.cityId = ex.intParam("city_id", me.cityId);
            String phone = ex.param("phone_number");
            if (phone != null && !phone.equals(me.phoneNumber)) {
                me.phoneNumber = phone.isEmpty() ? null : phone;
                me.phoneVerified = phone.equals(me.verifiedPhone);
            }
            if (ex.files.containsKey("avatar")) {
                me.avatarUrl = ListingRoutes.store(s, "avatars/" + me.id + "-" + s.newId() + ".jpg",
                        ex.files.get("avatar"));
            }
            return Views.account(s, me);
        });
        d.route("GET", "/api/v2/email-verify-code/", ex -> {
            ex.me().emailCode = code();
            return new JsonObject();
        });
        d.route("POST", "/api/v2/email-verify/", ex -> {
            User me = ex.me();
            if (me.emailCode == null || !me.emailCode.equals(ex.required("code"))) {
                throw new ApiError(400, "The code is not valid.");
            }
            me.emailVerified = true;
            me.emailCode = null;
            return Views.account(s, me);
        });
        d.route("POST", "/api/v2/phone-verify-code/", ex -> {
            User me = ex.me();
            me.pendingPhone = ex.required("phone_number");
            me.smsCode = code();
            return new JsonObject();
        });
        d.route("POST", "/api/v5/phone-number-verify/", ex -> {
            User me = checkSms(ex);
            me.phoneNumber = me.pendingPhone;
            me.phoneVerified = true;
            return Views.account(s, me);
        });
        d.route("POST", "/api/v2/phone-verify/", ex -> {
            User me = checkSms(ex);
            me.verifiedPhone = me.pendingPhone;
            return new JsonObject();
        });
        d.route("POST", "/api/v2/gcm-device-token/", ex -> {
            ex.me().deviceToken = ex.required("device_token");
            return new JsonObject();
        });
        d.route("GET", "/api/v2/logout/", ex -> {
            s.revokeToken(ex.me());
            return new JsonObject();
        });
        d.route("DELETE", "/api/v5/deactivate/", ex -> {
            User me = ex.me();
            me.active = false;
            s.revokeToken(me);
            return new JsonObject();
        });
        d.route("GET", "/api/v2/push-notifications/", ex -> {
            JsonObject prefs = new JsonObject();
            for (String key : ApiState.PUSH_KEYS) {
                prefs.addProperty(key, ex.me().push.getOrDefault(key, true));
            }
            return prefs;
        });
        d.route("POST", "/api/v2/push-notifications/", ex -> {
            User me = ex.me();
            for (String key : ApiState.PUSH_KEYS) {
                if (ex.param(key) != null) {
                    me.push.put(key, Boolean.parseBoolean(ex.param(key)));
                }
            }
            return new JsonObject();
        });
    }

    /** A new user from the sign-up form; 400 when the username or email is taken. */
    private static User newUser(Exchange ex, int cityId) {
        ApiState s = ex.state;
        String username = ex.required("username");
        String email = ex.required("email");
        if (!email.contains("@")) {
            throw new ApiError(400, "Enter a valid email address.");
        }
        for (User other : s.users.values()) {
            if (other.username.equalsIgnoreCase(username) || other.email.equalsIgnoreCase(email)) {
                throw new ApiError(400, "A user with that username or email already exists.");
            }
        }
        User u = new User();
        u.id = s.newId();
        u.username = username;
        u.email = email;
        u.cityId = s.city(cityId) != null ? cityId : s.defaultCityId;
        u.createdAt = ApiState.now();
        s.users.put(u.id, u);
        return u;
    }

    private static User checkSms(Exchange ex) {
        User me = ex.me();
        if (me.smsCode == null || !me.smsCode.equals(ex.required("code"))) {
            throw new ApiError(400, "The code is not valid.");
        }
        me.smsCode = null;
        return me;
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
