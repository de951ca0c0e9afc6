/*
 * Models a price request thread and talks to the server about it. Static methods post form
 * parameters through ApiClient: the company id, the current user's token and fields specific to
 * each call. Each JSON reply is turned into an ApiResult and handed to the caller's onResult.
 * fetchAll keeps the last non-empty list as raw JSON in preferences and, once the static
 * cacheLoaded flag is set, answers from that copy unless told to go to the server. The parse
 * methods build AskPrice objects and their AskPriceReply children from JSON, and getStatusText
 * turns a Status code into display text.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.network.AttachmentReader;
import app.util.AppUtils;
import app.util.JsonReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskPrice extends BaseModel {
    public int id;
    public int companyId;
    public int userId;
    public int userType;
    public String title;
    public String content;
    public int createDate;
    public int parentId;
    /**
     * Holds one of the Status codes; getStatusText maps it to text.
     */
    public int status;
    public int userSeen;
    public int lastAnswerDate;
    public String username;
    public String userPic;
    public String datePersian;
    /**
     * Replies parsed from the "child" array; stays null when that key is missing or parsing it
     * throws.
     */
    public List<AskPriceReply> children;

    // Set after the first server reply whose list was stored; later calls read the stored list unless a reload is requested.
    public static boolean cacheLoaded;

    /**
     * Reads each field with JsonReader under its snake_case key. Any exception while reading the
     * top-level fields returns null rather than a half-filled object. A failure inside the child
     * array is swallowed on its own, so the request still comes back, just without children.
     */
    public static AskPrice parseAskPrice(JSONObject v) {
        try {
            AskPrice askPrice = new AskPrice();
            askPrice.id = JsonReader.getInt(v, "id");
            askPrice.companyId = JsonReader.getInt(v, "company_id");
            askPrice.userId = JsonReader.getInt(v, "user_id");
            askPrice.userType = JsonReader.getInt(v, "user_type");
            askPrice.title = JsonReader.getString(v, "title");
            askPrice.content = JsonReader.getString(v, "content");
            askPrice.createDate = JsonReader.getInt(v, "create_date");
            askPrice.parentId = JsonReader.getInt(v, "parent_id");
            askPrice.status = JsonReader.getInt(v, "status");
            askPrice.userSeen = JsonReader.getInt(v, "user_seen");
            askPrice.lastAnswerDate = JsonReader.getInt(v, "last_answer_date");
            askPrice.datePersian = JsonReader.getString(v, "date_persian");
            askPrice.username = JsonReader.getString(v, "username");
            askPrice.userPic = JsonReader.getString(v, "user_pic");
            if (v.has("child")) {
                try {
                    askPrice.children = AskPriceReply.parseReplies(v.getJSONArray("child"));
                } catch (Exception e) {
                }
            }
            return askPrice;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns JSON text back into a list. Text that is not a JSON array, or any other failure, gives
     * null rather than an empty list, so callers must check for null.
     */
    public static List<AskPrice> parseAskPriceList(String v) {
        try {
            JSONArray arr = new JSONArray(v);
            return AskPrice.parseAskPrices(arr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entries that parse to null are skipped, so the list can be shorter than the array: three
     * entries with one bad one give two items. An element that is not a JSON object makes
     * getJSONObject throw, and then the whole method returns null.
     */
    public static List<AskPrice> parseAskPrices(JSONArray array) {
        try {
            List<AskPrice> prices = new ArrayList<>();
            for (int i = 0, l = array.length(); i < l; i++) {
                AskPrice askPrice = AskPrice.parseAskPrice(array.getJSONObject(i));
                if (askPrice != null) prices.add(askPrice);
            }
            return prices;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts the id of an offer to accept. The caller learns only success or the server's messages,
     * because ApiResult.result is never set here.
     */
    public static void acceptOffer(int sourceId, Context context, final ResponseCallback responseCallback) {
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.acceptOfferUrl;

        // Adapts the raw response text to an ApiResult; the same shape recurs in every request
        // method below.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject jObj = new JSONObject(response);
                    result.success = jObj.getBoolean("success");

                    // On failure the server's "message" array is copied into errors one string at
                    // a time. A missing array or bad JSON lands in the catch, which records the
                    // exception text instead.
                    if (!result.success) {
                        JSONArray errorArray = jObj.getJSONArray("message");
                        for (int i = 0, l = errorArray.length(); i < l; i++) {
                            String error = errorArray.getString(i);
                            result.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                responseCallback.onResult(result);
            }

            // Left empty; results reach the caller only from onResponse above.
            @Override
            public void onResult(ApiResult apiResult) {

            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        // Checked after company_id is added but before anything is posted. With no current user in
        // UserSession, returning here skips the network call and never calls responseCallback.
        if (UserSession.loadCurrentUser(context) == null) return;
        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("source_id", String.valueOf(sourceId));

        apiClient.post(callback, url, params, false);
    }

    /**
     * Lists the user's price requests. With cacheLoaded set and offline false, the stored copy is
     * parsed and passed to onResult before this method returns. Otherwise, including any call with
     * offline true, it posts to the server, stores the new list and reports from the response
     * callback.
     */
    public static void fetchAll(final Context context, final ResponseCallback responseCallback, boolean offline) {
        if (cacheLoaded && !offline) {
            List<AskPrice> askPriceList = loadCached(context);
            ApiResult result = new ApiResult();
            result.success = true;
            // Can be null when the stored text no longer parses as a list, while success is still
            // set true just above.
            result.result = askPriceList;
            responseCallback.onResult(result);
        } else {
            ApiClient apiClient = new ApiClient(context);
            String url = ApiUrls.getAskPricesUrl;

            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    ApiResult result = new ApiResult();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        result.success = jObj.getBoolean("success");
                        result.statusCode = JsonReader.getInt(jObj, "code");
                        // A 403 code casts context to ActivityMain. With any other Context the
                        // cast throws, the catch marks the result failed and the rest of the
                        // response is not read.
                        if (result.statusCode == 403)
                            ((ActivityMain) context).onAccessDenied();
                        if (result.success) {

                            JSONArray resultArray = jObj.getJSONArray("result");

                            // An empty list is treated as failure after showing a message. Nothing
                            // is saved, so the previous stored copy stays and cacheLoaded is not
                            // set.
                            if (resultArray.length() == 0) {
                                AppUtils.showMessage(context, context.getString(R.string.alert_no_ask_price));
                                result.success = false;
                            } else {
                                // Saves the raw array text before parsing, so loadCached later
                                // parses exactly what the server sent.
                                saveCached(context, resultArray.toString());
                                result.result = AskPrice.parseAskPrices(resultArray);
                            }
                        } else {
                            JSONArray errorArray = jObj.getJSONArray("message");
                            for (int i = 0, l = errorArray.length(); i < l; i++) {
                                String error = errorArray.getString(i);
                                result.errors.add(error);
                            }
                        }
                    } catch (Exception e) {
                        result.success = false;
                        result.errors.add(e.getMessage());
                    }

                    // Set only when the list was stored, so a failed load is asked again next time.
                    if (result.success) cacheLoaded = true;
                    responseCallback.onResult(result);
                }

                @Override
                public void onResult(ApiResult apiResult) {

                }
            };

            ContentValues params = new ContentValues();
            params.put("company_id", Company.getCompanyId(context));
            // Same early return as in acceptOffer: no current user means no request and no
            // callback.
            if (UserSession.loadCurrentUser(context) == null) return;
            params.put("token", UserSession.loadCurrentUser(context).token);

            apiClient.post(callback, url, params, false);
        }
    }

    /**
     * Reads the text written by saveCached; the store name, key and trailing argument must match
     * saveCached's for the two to meet. Returns null whenever parseAskPriceList cannot read the
     * stored value.
     */
    public static List<AskPrice> loadCached(Context context) {
        String askPriceJson = (String) AppUtils.getPreference(context, "chapiroos_app", "user_ask_price", 1);
        return AskPrice.parseAskPriceList(askPriceJson);
    }

    /**
     * Overwrites the single stored list; nothing here merges it with the previous value.
     */
    public static void saveCached(Context context, String askPriceJson) {
        AppUtils.savePreference(context, "chapiroos_app", "user_ask_price", askPriceJson, 1);
    }

    /**
     * Loads one request with its replies by id. result.result is the parsed AskPrice, which is
     * null if parseAskPrice fails even though success stays true.
     */
    public static void fetchById(int id, Context context, final ResponseCallback responseCallback) {
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getAskPriceDetailUrl;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject jObj = new JSONObject(response);
                    result.success = jObj.getBoolean("success");

                    if (result.success) {
                        JSONObject jResult = jObj.getJSONObject("result");
                        result.result = AskPrice.parseAskPrice(jResult);
                    } else {
                        JSONArray errorArray = jObj.getJSONArray("message");
                        for (int i = 0, l = errorArray.length(); i < l; i++) {
                            String error = errorArray.getString(i);
                            result.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null) return;
        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("id", String.valueOf(id));

        apiClient.post(callback, url, params, false);
    }

    /**
     * Creates a request with attachments: fileList goes to postMultipart alongside the form fields
     * title, specialTitle and content.
     */
    public static void submit(String title, String content, String specialTitle, HashMap<String, File> fileList, Context context, final ResponseCallback responseCallback) {
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.createAskPriceUrl;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject jObj = new JSONObject(response);
                    result.success = jObj.getBoolean("success");

                    if (!result.success) {
                        JSONArray errorArray = jObj.getJSONArray("message");
                        for (int i = 0, l = errorArray.length(); i < l; i++) {
                            String error = errorArray.getString(i);
                            result.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    result.success = false;
                    // Unlike the other request methods, reports the askPriceErrorString resource
                    // here rather than e.getMessage().
                    result.errors.add(context.getString(R.string.askPriceErrorString));
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null) return;
        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("title", title);
        params.put("specialTitle", specialTitle);
        params.put("content", content);

        apiClient.postMultipart(callback, url, fileList, params);
    }

    /**
     * Posts a reply with optional file to request id. The Uri is turned into a name and file by
     * AttachmentReader before the multipart call. As elsewhere, no current user means no post and
     * no callback.
     */
    public static void sendAnswer(int id, String content, Uri fileUri, Context context, final ResponseCallback responseCallback) {
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.replyAskPriceUrl;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject jObj = new JSONObject(response);
                    result.success = jObj.getBoolean("success");

                    if (!result.success) {
                        JSONArray errorArray = jObj.getJSONArray("message");
                        for (int i = 0, l = errorArray.length(); i < l; i++) {
                            String error = errorArray.getString(i);
                            result.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null) return;
        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("id", String.valueOf(id));
        params.put("content", content);

        Attachment attachment = null;

        // With no fileUri, or when reading it yields null, both name and file are passed as null
        // to postMultipart.
        if (fileUri != null) {
            AttachmentReader attachmentReader = new AttachmentReader(context);
            attachment = attachmentReader.read(fileUri);
        }

        apiClient.postMultipart(callback, url, attachment != null ? attachment.fileName : null, attachment != null ? attachment.file : null, params);
    }

    /**
     * Maps a status code to display text. Every listed code replaces res before the switch ends,
     * so its initial value never reaches getString. A code not in Status returns an empty string
     * without reading resources. Example: 5 gives the waiting-for-answer-response text, and 7
     * gives an empty string.
     */
    public static String getStatusText(int status, Context context) {
        int res = R.string.status_ask_price_waiting_for_answer;
        switch (status) {
            case Status.Closed:
                res = R.string.status_ask_price_closed;
                break;
            case Status.Deleted:
                res = R.string.status_ask_price_deleted;
                break;
            case Status.WaitingForAnswer:
                res = R.string.status_ask_price_waiting_for_answer;
                break;
            case Status.WaitingForAnswerResponse:
                res = R.string.status_ask_price_waiting_for_answer_response;
                break;
            case Status.Answered:
                res = R.string.status_ask_price_answered;
                break;
            // OfferAccepted uses the specialOfferAccepted string rather than a status_ask_price_
            // one.
            case Status.OfferAccepted:
                res = R.string.specialOfferAccepted;
                break;
            default:
                return "";
        }
        return context.getString(res);
    }

    /**
     * Integer codes matched against the status field. getStatusText needs a new case when a code
     * is added here, or the new code shows as empty text.
     */
    public static class Status {
        public static final int WaitingForAnswer = 0;
        public static final int OfferAccepted = 1;
        public static final int Deleted = 2;
        public static final int Closed = 3;
        public static final int Answered = 4;
        public static final int WaitingForAnswerResponse = 5;
    }
}
