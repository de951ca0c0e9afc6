/*
 * Keeps the signed-in user as a JSON string in app preferences and wraps the account endpoints
 * that read or change it. loadCurrentUser reads that string back through parseUser and fromJson
 * and treats a user id of 0 as no session. saveToPrefs writes toJson's output under the same name
 * and key; login and refreshSession call it after a successful reply, and logout overwrites it
 * with an empty user. Each request method fills a ContentValues map, always with company_id and
 * often with the stored token, and posts it through ApiClient. An anonymous callback's onResponse
 * turns the common success/result/message reply into an ApiResult for the caller. Every method
 * here that sends a token, except logout, returns before posting when no session is stored.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.fragment.CategoryFragment;
import app.fragment.HomeFragment;
import app.network.ApiClient;
import app.callback.ResponseCallback;
import app.util.AppUtils;
import app.util.JsonReader;

public class UserSession extends BaseModel {

    // region properties

    public int userId;
    public String mobile;
    public String phone;
    public String address;
    public int occupationId;
    public int city;
    public int gender;
    public String postalCode;
    /**
     * Held as an int and written and read under the birthday key as a number, not as text.
     */
    public int birthday;
    public String office;
    public String description;
    /**
     * Stored under the JSON key melli_code, which is spelled differently from the field; toJson
     * and fromJson both use that key.
     */
    public String meliCode;
    public String phone2;
    public String phone3;
    public String methodAcquainting;
    public String username;
    public String name;
    public String email;
    public String pic;
    /**
     * Sent as the token parameter by the authenticated requests. login and refreshSession take it
     * from the reply's result object, not from the nested user object.
     */
    public String token;
    /**
     * Written and read under role_id, like the other int fields, with JsonReader.getInt.
     */
    public int roleId;

    // endregion

    // region toJson

    private String toJson() {
        // Writes every field under the same keys fromJson reads, so a saved session round-trips
        // through parseUser; both key lists must change together when a field is added. A null
        // String field is left out, because JSONObject.put with a null value removes the key. A
        // JSONException gives a null return, which saveToPrefs passes on as it is.
        try {
            JSONObject item = new JSONObject();
            item.put("user_id", this.userId);
            item.put("mobile", this.mobile);
            item.put("phone", this.phone);
            item.put("address", this.address);
            item.put("occupation_id", this.occupationId);
            item.put("city", this.city);
            item.put("gender", this.gender);
            item.put("postal_code", this.postalCode);
            item.put("birthday", this.birthday);
            item.put("office", this.office);
            item.put("description", this.description);
            item.put("melli_code", this.meliCode);
            item.put("phone2", this.phone2);
            item.put("phone3", this.phone3);
            item.put("method_acquainting", this.methodAcquainting);
            item.put("username", this.username);
            item.put("name", this.name);
            item.put("email", this.email);
            item.put("pic", this.pic);
            item.put("token", this.token);
            item.put("role_id", this.roleId);
            return item.toString();
        } catch (Exception x) {
            return null;
        }
    }

    // endregion

    // region fetchAddressBook

    public static void fetchAddressBook(final Context context, final ResponseCallback callback) {
        // Posts token and company_id to the address-book endpoint. On success it hands back
        // AddressBook.fromJson of result.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.getAddressesUrl;
        // This onResult is empty. Results reach the caller only through callback.onResult at the
        // end of onResponse.
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    result.success = jsonObject.getBoolean("success");
                    result.statusCode = JsonReader.getInt(jsonObject, "code");
                    // A code of 403 calls onAccessDenied on the context cast to ActivityMain. With
                    // any other Context the cast throws inside the try, and the reply is reported
                    // as failed with that exception's message, even when success was true. If
                    // onAccessDenied returns normally, parsing goes on to the success or error
                    // branch.
                    if (result.statusCode == 403) { ((ActivityMain) context).onAccessDenied(); }

                    if (result.success) {
                        JSONObject jUser = jsonObject.getJSONObject("result");
                        result.result = AddressBook.fromJson(jUser);
                    } else {
                        // parse errros
                        JSONArray errors = jsonObject.getJSONArray("message");
                        // Each entry of message is read as a string and appended in order. A
                        // missing or non-array message throws, and the catch reports that
                        // exception instead.
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    // Every exception, from malformed JSON to a failed cast, ends here. success is
                    // forced to false, and the exception message is appended after any server
                    // messages already collected.
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                // The caller's callback runs once per reply, on success and on failure alike.
                callback.onResult(result);
            }
        };

        // The session is checked only after the callback object exists. When it is null nothing is
        // posted, and the caller's callback is never called.
        UserSession current = UserSession.loadCurrentUser(context);
        if (current == null) {
            return;
        }

        ContentValues map = new ContentValues();
        map.put("token", current.token);
        map.put("company_id", Company.getCompanyId(context));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region refreshSession

    public static void refreshSession(final Context context, final ResponseCallback callback) {
        // Fetches the user again with the stored token. On success it replaces the stored session
        // with the returned user and token, and passes that user as result.result.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.getUserUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getBoolean throws when success is missing, so such a reply becomes a failure
                    // through the catch.
                    result.success = jsonObject.getBoolean("success");
                    if (result.success) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");

                        // The token sits beside user in result, not inside it, so it is copied
                        // onto the parsed user before saving. If fromJson returns null, the
                        // assignment throws before saveToPrefs, and the stored session is left
                        // untouched.
                        String token = resultObject.getString("token");
                        JSONObject jUser = resultObject.getJSONObject("user");
                        UserSession user = UserSession.fromJson(jUser);
                        user.token = token;
                        user.saveToPrefs(context);

                        result.result = user;
                    } else {
                        // parse errros
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        UserSession current = UserSession.loadCurrentUser(context);
        if (current == null) {
            return;
        }

        ContentValues map = new ContentValues();
        map.put("token", current.token);
        map.put("company_id", Company.getCompanyId(context));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region fetchWallet

    public static void fetchWallet(final Context context, final ResponseCallback callback) {
        // Same flow as fetchAddressBook, but against the credit endpoint. On success result.result
        // is whatever CreditInfo.fromJson returns for result.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.getCreditUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");
                    result.statusCode = JsonReader.getInt(jsonObject, "code");
                    // Same 403 handling as fetchAddressBook, so the context must be an ActivityMain.
                    if (result.statusCode == 403) { ((ActivityMain) context).onAccessDenied(); }

                    if (result.success) {
                        JSONObject jCredit = jsonObject.getJSONObject("result");

                        result.result = CreditInfo.fromJson(jCredit);
                    } else {
                        // parse errros
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        // The map is created before the session check, but nothing is posted when no session
        // exists.
        UserSession current = UserSession.loadCurrentUser(context);
        ContentValues map = new ContentValues();
        if (current == null) {
            return;
        }

        map.put("token", current.token);
        map.put("company_id", Company.getCompanyId(context));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region loadCurrentUser

    public static UserSession loadCurrentUser(Context context) {
        // Reads the stored user string and parses it. Any value that new JSONObject cannot parse
        // makes parseUser return null, which callers here treat as logged out.
        String userString = (String) AppUtils.getPreference(context, "chapiroos_app", "user", 0x0001);
        UserSession user = parseUser(userString);
        // A stored user whose id is 0 counts as no session. For example, logout saves a new
        // UserSession whose userId is the default 0, so the next call here returns null rather
        // than an empty user.
        if (user != null && user.userId == 0) {
            return null;
        }
        return user;
    }

    // endregion

    // region isLoggedIn

    public static boolean isLoggedIn(Context context) {
        // Stricter than loadCurrentUser. A stored userId of -1 passes the zero check there, but
        // fails the > 0 test here, so that session loads yet is reported as logged out.
        UserSession session = UserSession.loadCurrentUser(context);
        return session != null && session.userId > 0;
    }

    // endregion

    // region login

    public static void login(String username, String password, final Context context, final ResponseCallback callback) {
        // Posts username, password and company_id; no stored session is needed, and no token is
        // sent.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.loginUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");

                        // The token comes from result.token and is copied onto the user before
                        // saving, because saveToPrefs stores whatever token the object holds.
                        // saveToPrefs is called before the caller's callback, so the callback can
                        // already use loadCurrentUser.
                        String token = resultObject.getString("token");
                        JSONObject userObject = resultObject.getJSONObject("user");
                        UserSession user = UserSession.fromJson(userObject);
                        user.token = token;
                        user.saveToPrefs(context);
                        result.result = user;
                    } else {
                        // parse errros
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("username", username);
        map.put("password", password);
        map.put("company_id", Company.getCompanyId(context));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region logout

    public static void logout(final Context context, final ResponseCallback callback) {
        // Sends the logout request, then resets local state right after client.post returns,
        // whatever the reply is. The callback only reports the server's success flag and messages;
        // result.result is never set.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.logoutUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (!result.success) {
                        // parse errros
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        // The token is read before the empty user is saved below, so the request still carries the
        // previous session's token. With no stored session, only company_id is sent.
        if (UserSession.loadCurrentUser(context) != null) {
            map.put("token", UserSession.loadCurrentUser(context).token);
        }

        client.post(responseCallback, url, map, false);

        // store an empty user and drop the cached data of the previous one
        UserSession session = new UserSession();
        // The empty user keeps userId 0, so later loadCurrentUser calls return null and isLoggedIn
        // returns false.
        session.saveToPrefs(context);

        // Resetting these static caches keeps data loaded for the previous user from being reused
        // after logout.
        UserOrder.cached = false;
        HomeFragment.categories = null;
        HomeFragment.shortcuts = null;
        HomeFragment.sliders = null;
        CategoryFragment.cachedCategories = null;
    }

    // endregion

    // region parseUser

    public static UserSession parseUser(String jsonString) {
        // Returns null for input that cannot be parsed as a JSON object. Otherwise it returns
        // whatever fromJson gives back, which is itself null when reading a field throws.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            UserSession user = fromJson(jsonObject);
            return user;
        } catch (Exception x) {
            return null;
        }
    }

    // endregion

    // region fromJson

    public static UserSession fromJson(JSONObject object) {
        // Reads each field through JsonReader under the keys toJson writes. An exception from any
        // read makes the whole result null, rather than a partly filled user. The token key is
        // read too, which is how a saved session gets its token back.
        try {
            UserSession item = new UserSession();

            item.userId = JsonReader.getInt(object, "user_id");
            item.mobile = JsonReader.getString(object, "mobile");
            item.phone = JsonReader.getString(object, "phone");
            item.address = JsonReader.getString(object, "address");
            item.occupationId = JsonReader.getInt(object, "occupation_id");
            item.city = JsonReader.getInt(object, "city");
            item.gender = JsonReader.getInt(object, "gender");
            item.postalCode = JsonReader.getString(object, "postal_code");
            item.birthday = JsonReader.getInt(object, "birthday");
            item.office = JsonReader.getString(object, "office");
            item.description = JsonReader.getString(object, "description");
            item.meliCode = JsonReader.getString(object, "melli_code");
            item.phone2 = JsonReader.getString(object, "phone2");
            item.phone3 = JsonReader.getString(object, "phone3");
            item.methodAcquainting = JsonReader.getString(object, "method_acquainting");
            item.username = JsonReader.getString(object, "username");
            item.name = JsonReader.getString(object, "name");
            item.email = JsonReader.getString(object, "email");
            item.pic = JsonReader.getString(object, "pic");
            item.token = JsonReader.getString(object, "token");
            item.roleId = JsonReader.getInt(object, "role_id");
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    // endregion

    // region sendCode

    public static void sendCode(String username, int codeType, final Context context, final ResponseCallback callback) {
        // Asks the reset-password token endpoint to send a code for username, with codeType
        // choosing the kind of code. On success result.result stays unset, and only failures carry
        // messages.
        final String url = ApiUrls.generateResetPassTokenUrl;
        ApiClient client = new ApiClient(context);
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (!result.success) {
                        // parse errors
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("username", username);
        // ContentValues keeps codeType as an Integer here, unlike requestPayment and cancelFactor,
        // which convert their numbers to strings first.
        map.put("code_type", codeType);
        map.put("company_id", Company.getCompanyId(context));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region sendUsernameCode

    public static void sendUsernameCode(String value, final Context context, final ResponseCallback callback) {
        // Posts the username to the check endpoint without a session. On success result.result is
        // Boolean true; otherwise errors holds the server messages.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.checkUsernameUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        result.result = true;
                    } else {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        map.put("username", value);

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region sendMobileCode

    public static void sendMobileCode(String value, final Context context, final ResponseCallback callback) {
        // Same flow as sendUsernameCode, but the value is sent under mobile to the mobile check
        // endpoint.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.checkMobileUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        result.result = true;
                    } else {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        map.put("mobile", value);

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region sendEmailCode

    public static void sendEmailCode(String value, final Context context, final ResponseCallback callback) {
        // Same flow as sendUsernameCode, but the value is sent under email to the email check
        // endpoint.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.checkEmailUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        result.result = true;
                    } else {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        map.put("email", value);

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region verifyCode

    public static void verifyCode(String type, String code, final Context context, final ResponseCallback callback) {
        // Posts code with company_id to the activate-mobile endpoint, with no session. The type
        // argument is sent under the key mobile. On success result.result is true.
        final String url = ApiUrls.activateMobileUrl;
        ApiClient client = new ApiClient(context);
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        result.result = true;
                    } else {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        map.put("mobile", type);
        map.put("code", code);

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region resetPassword

    public static void resetPassword(String password, String resetToken, final Context context, final ResponseCallback callback) {
        // Sends password together with resetToken under reset_token, and needs no stored session.
        // result.result stays unset, so callers check only success and errors.
        final String url = ApiUrls.resetPassUrl;
        ApiClient client = new ApiClient(context);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (!result.success) {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("reset_token", resetToken);
        map.put("password", password);
        map.put("company_id", Company.getCompanyId(context));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region register

    public static void register(ContentValues map, final Context context, final ResponseCallback callback) {
        // Adds company_id to the caller's own ContentValues, so that map is changed after the
        // call; the caller supplies every other registration field. A successful reply does not
        // save a session.
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.registerUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (!result.success) {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        map.put("company_id", Company.getCompanyId(context));

        apiClient.post(responseCallback, url, map, false);
    }

    // endregion

    // region requestEmailChange

    public static void requestEmailChange(Context context, String email, final ResponseCallback callback) {
        final String url = ApiUrls.confirmEmailUrl;
        ApiClient client = new ApiClient(context);
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (!result.success) {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        // company_id is added before the session check. If the method returns here, the map is
        // dropped and the caller's callback is never called.
        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null) {
            return;
        }
        map.put("token", UserSession.loadCurrentUser(context).token);
        map.put("email", email);

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region requestPayment

    public static void requestPayment(double amount, int bankModuleId, Context context, final ResponseCallback callback) {
        // On success result.result holds only the id of the BankModule parsed from
        // "result". The 403 handling needs an ActivityMain context, as in fetchAddressBook.
        ApiClient apiClient = new ApiClient(context);
        final String url = ApiUrls.chargeCreditUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    result.success = jsonObject.getBoolean("success");
                    result.statusCode = JsonReader.getInt(jsonObject, "code");
                    if (result.statusCode == 403) { ((ActivityMain) context).onAccessDenied(); }

                    if (result.success) {
                        JSONObject jItem = jsonObject.getJSONObject("result");

                        BankModule bankModule = BankModule.fromJson(jItem);
                        result.result = bankModule.id;
                    } else {
                        // parse errors
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null) {
            return;
        }
        map.put("token", UserSession.loadCurrentUser(context).token);
        // Both numbers are sent as strings. For example, amount 1500.0 and bankModuleId 3 become
        // "1500.0" and "3". Double.toString always keeps a decimal part and switches to E notation
        // from 10000000 upward, so an amount of 10000000 is sent as "1.0E7".
        map.put("amount", String.valueOf(amount));
        map.put("bank_module_id", String.valueOf(bankModuleId));

        apiClient.post(responseCallback, url, map, false);
    }

    // endregion

    // region fetchDetails

    public static void fetchDetails(final String value, final Context context, final ResponseCallback callback) {
        // Looks up details by username and needs no session. On success it passes the parsed
        // Contact.
        String url = ApiUrls.getEmailMobileByUsernameIncompleteUrl;
        ApiClient client = new ApiClient(context);
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");

                        Contact details = Contact.fromJson(resultObject);
                        // setLabel stores the queried username on the parsed Contact. If
                        // Contact.fromJson yields null, this call throws, and the reply is
                        // reported as failed.
                        details.setLabel(value);
                        result.result = details;
                    } else {
                        // parse error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("username", value);
        map.put("company_id", Company.getCompanyId(context));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region cancelFactor

    public static void cancelFactor(int factorId, Context context, final ResponseCallback callback) {
        // Posts the factor id with the current token. On success result.result is the UserOrder
        // parsed from result. Nothing is posted when no session is stored.
        ApiClient client = new ApiClient(context);
        final String url = ApiUrls.cancelFactorUrl;
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    result.success = jsonObject.getBoolean("success");

                    if (result.success) {
                        JSONObject jFactor = jsonObject.getJSONObject("result");

                        UserOrder userOrder = UserOrder.fromJson(jFactor);
                        result.result = userOrder;
                    } else {
                        // error messages
                        JSONArray errors = jsonObject.getJSONArray("message");
                        for (int i = 0, count = errors.length(); i < count; i++) {
                            String errorMessage = errors.getString(i);
                            result.errors.add(errorMessage);
                        }
                    }
                } catch (Exception x) {
                    result.success = false;
                    result.errors.add(x.getMessage());
                }

                callback.onResult(result);
            }
        };

        ContentValues map = new ContentValues();
        map.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null) {
            return;
        }
        map.put("token", UserSession.loadCurrentUser(context).token);
        // The id goes as a string, so 42 is sent as "42".
        map.put("factor_id", String.valueOf(factorId));

        client.post(responseCallback, url, map, false);
    }

    // endregion

    // region saveToPrefs

    public void saveToPrefs(Context context) {
        // Overwrites the user string that loadCurrentUser reads. The preference name, key and
        // final argument must match those in loadCurrentUser, or the saved session will not be
        // found.
        AppUtils.savePreference(context, "chapiroos_app", "user", this.toJson(), 0x0001);
    }

    // endregion
}
