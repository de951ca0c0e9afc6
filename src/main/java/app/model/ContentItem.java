/*
 * Models a content entry sent by the server and loads lists of such entries over HTTP. Each fetch
 * method posts the company id, plus the current user's token when there is one, through ApiClient.
 * A wrapper callback then parses the JSON reply into an ApiResult and passes it to the caller's
 * onResult. List replies go through listFromJson, which converts each element with fromJson and
 * links the items into a parent/child tree, so only top-level items come back. The expanded flag
 * is client-side state, and only toggle changes it.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

public class ContentItem extends BaseModel {
    public int id;
    public String idHash;
    public int companyId;
    public String title;
    public String content;
    public int status;
    public boolean showInHome;
    public int order;
    public int parentId;
    public boolean hasContent;
    public String pic;
    public String file;
    public String createDate;
    public String url;
    public int relationId;
    public int relationType;
    /**
     * Not read from JSON: fromJson sets it to 1, and the two-argument constructor lets the caller
     * pick it.
     */
    public int state;
    /**
     * Not filled from JSON; it starts false and only toggle changes it.
     */
    public boolean expanded;
    /**
     * Filled by attachChild during listFromJson; an item built by fromJson alone keeps an empty
     * list.
     */
    public List<ContentItem> children = new ArrayList<>();

    /**
     * Copies each JSON key into its field through JsonReader. Any exception while reading returns
     * null rather than a partly filled item, and listFromJson skips such nulls.
     */
    public static ContentItem fromJson(JSONObject obj) {
        try {
            ContentItem item = new ContentItem();
            item.id = JsonReader.getInt(obj, "id");
            item.companyId = JsonReader.getInt(obj, "company_id");
            item.title = JsonReader.getString(obj, "title");
            item.content = JsonReader.getString(obj, "content");
            item.status = JsonReader.getInt(obj, "status");
            item.showInHome = JsonReader.getBoolean(obj, "show_in_home");
            item.order = JsonReader.getInt(obj, "order");
            item.parentId = JsonReader.getInt(obj, "parent_id");
            item.hasContent = JsonReader.getBoolean(obj, "has_content");
            item.idHash = JsonReader.getString(obj, "id_hash");
            item.pic = JsonReader.getString(obj, "pic");
            item.file = JsonReader.getString(obj, "file");
            item.createDate = JsonReader.getString(obj, "create_date");
            item.url = JsonReader.getString(obj, "url");
            item.relationId = JsonReader.getInt(obj, "relation_id");
            item.relationType = JsonReader.getInt(obj, "relation_type");
            // Every parsed item gets state 1, whatever the JSON holds.
            item.state = 1;
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    public ContentItem() {
    }

    /**
     * Builds a bare item with only a title and a state, not tied to a server record; id and
     * parentId stay 0.
     */
    public ContentItem(String title, int state) {
        this.title = title;
        this.state = state;
    }

    /**
     * Returns only root items; the rest are reached through their parents' children lists. Any
     * exception here, such as an element that is not an object, drops the items parsed so far and
     * returns an empty list.
     */
    public static List<ContentItem> listFromJson(JSONArray arr) {
        try {
            List<ContentItem> list = new ArrayList<>();
            int leng = arr.length();
            for (int i = 0; i < leng; i++) {
                ContentItem item = fromJson(arr.getJSONObject(i));
                if (item != null)
                    list.add(item);
            }
            return filterRoots(list);
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    // Builds the tree: every item is attached to its parent, only top-level items are returned
    private static List<ContentItem> filterRoots(List<ContentItem> items) {
        // Example: A(id 5, parentId 0) and B(id 7, parentId 5) give A.children = [B] and the
        // result [A]. An item whose parentId is neither 0 nor any id in the list is attached
        // nowhere and left out of the returned tree.
        List<ContentItem> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ContentItem m = items.get(i);
            // Every item is compared with every other, so the cost grows with the square of the
            // list size. Order within children follows the order of the input array.
            attachChild(items, m);
            if (m.parentId == 0)
                result.add(m);
        }
        return result;
    }

    private static void attachChild(List<ContentItem> items, ContentItem m) {
        for (int i = 0; i < items.size(); i++) {
            // If several items share the parent id, m is added to the children of each of them.
            if (m.parentId == items.get(i).id) {
                items.get(i).children.add(m);
            }
        }
    }

    public void toggle() {
        this.expanded = !this.expanded;
    }
    /* APIS */

    public static void fetchList(Context ctx, final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient(ctx);
        String url = ApiUrls.getTemplatesUrl;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // The assignment inside the condition stores the server's success flag on the
                    // result and branches on it in one step.
                    if (apiResult.success = jsonObj.getBoolean("success")) {
                        apiResult.result = ContentItem.listFromJson(jsonObj.getJSONArray("result"));
                    } else {
                        // On a failed reply the server's message array is copied into errors in
                        // order.
                        JSONArray messages = jsonObj.getJSONArray("message");
                        int count = messages.length();
                        for (int i = 0; i < count; i++) {
                            String m = messages.getString(i);
                            apiResult.errors.add(m);
                        }
                    }
                } catch (Exception ex) {
                    // Malformed JSON or a missing key lands here: success is forced false and the
                    // exception message is appended to errors.
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                // Reached on every path, so the caller's onResult runs once per response, whether
                // parsing succeeded or not.
                callback.onResult(apiResult);
            }

            // The wrapper only needs onResponse; the parsed result goes to the outer callback.
            @Override
            public void onResult(ApiResult apiResult) {

            }
        };
        // company_id is always sent; token is added only when a user session loads, so anonymous
        // requests omit it.
        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(ctx));
        UserSession u = UserSession.loadCurrentUser(ctx);
        if (u != null) {
            cv.put("token", u.token);
        }
        apiClient.post(resultCallback, url, cv, false);
    }

    /**
     * Same request and parsing as fetchList, posted to ApiUrls.getArticlesUrl.
     */
    public static void fetchPages(Context ctx, final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient(ctx);
        String url = ApiUrls.getArticlesUrl;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    if (apiResult.success = jsonObj.getBoolean("success")) {
                        apiResult.result = ContentItem.listFromJson(jsonObj.getJSONArray("result"));
                    } else {
                        JSONArray messages = jsonObj.getJSONArray("message");
                        int count = messages.length();
                        for (int i = 0; i < count; i++) {
                            String m = messages.getString(i);
                            apiResult.errors.add(m);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };
        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(ctx));
        UserSession u = UserSession.loadCurrentUser(ctx);
        if (u != null) {
            cv.put("token", u.token);
        }
        apiClient.post(resultCallback, url, cv, false);
    }

    /**
     * Same request and parsing as fetchList, posted to ApiUrls.getNewsUrl.
     */
    public static void fetchTree(Context ctx, final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient(ctx);
        String url = ApiUrls.getNewsUrl;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    if (apiResult.success = jsonObj.getBoolean("success")) {
                        apiResult.result = ContentItem.listFromJson(jsonObj.getJSONArray("result"));
                    } else {
                        JSONArray messages = jsonObj.getJSONArray("message");
                        int count = messages.length();
                        for (int i = 0; i < count; i++) {
                            String m = messages.getString(i);
                            apiResult.errors.add(m);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };
        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(ctx));
        UserSession u = UserSession.loadCurrentUser(ctx);
        if (u != null) {
            cv.put("token", u.token);
        }
        apiClient.post(resultCallback, url, cv, false);
    }

    /**
     * Unlike the list fetches, the result is a single ContentItem from fromJson, with no tree
     * linking. If fromJson fails, result is null while success stays true.
     */
    public static void fetchById(Context ctx, final ResponseCallback callback, int id) {
        ApiClient apiClient = new ApiClient(ctx);
        String url = ApiUrls.getPageUrl;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    if (apiResult.success = jsonObj.getBoolean("success")) {
                        apiResult.result = ContentItem.fromJson(jsonObj.getJSONObject("result"));
                    } else {
                        JSONArray messages = jsonObj.getJSONArray("message");
                        int count = messages.length();
                        for (int i = 0; i < count; i++) {
                            String m = messages.getString(i);
                            apiResult.errors.add(m);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };
        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(ctx));
        // The id is sent as a string alongside company_id and token.
        cv.put("id", String.valueOf(id));
        UserSession u = UserSession.loadCurrentUser(ctx);
        if (u != null) {
            cv.put("token", u.token);
        }
        apiClient.post(resultCallback, url, cv, false);
    }

    /**
     * Posts to ApiUrls.getPagesAndCountsUrl and parses the result object with
     * ContentSummary.fromJson, so result holds a ContentSummary rather than ContentItems.
     */
    public static void fetchCategories(Context ctx, final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient(ctx);
        String url = ApiUrls.getPagesAndCountsUrl;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    if (apiResult.success = jsonObj.getBoolean("success")) {
                        apiResult.result = ContentSummary.fromJson(jsonObj.getJSONObject("result"));
                    } else {
                        JSONArray messages = jsonObj.getJSONArray("message");
                        int count = messages.length();
                        for (int i = 0; i < count; i++) {
                            String m = messages.getString(i);
                            apiResult.errors.add(m);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult apiResult) {

            }
        };
        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(ctx));
        UserSession u = UserSession.loadCurrentUser(ctx);
        if (u != null) {
            cv.put("token", u.token);
        }
        apiClient.post(resultCallback, url, cv, false);
    }
}
