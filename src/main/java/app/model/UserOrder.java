/*
 * Loads, caches and submits a user's orders through the server API, and maps order JSON onto
 * UserOrder fields. Each static request method builds a ContentValues body with the company id and
 * the current user's token, posts it through ApiClient, and parses the reply in an inline
 * callback. That callback hands one ApiResult to the caller's onResult. fromJson, fromJsonArray
 * and fromJsonString turn server JSON into orders, while saveCache and loadCachedOrders keep the
 * last order array as text in preferences. The static cached and lastStatus, shared by
 * loadOrdersByStatus and loadPagedOrders, decide when loadOrdersByStatus answers from that stored
 * text instead of the network.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseBooleanArray;

import app.api.ApiUrls;
import app.util.AppUtils;
import app.util.JsonReader;
import app.network.ApiClient;
import app.callback.ResponseCallback;

import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrder extends BaseModel {
    /**
     * Set true after a successful loadOrdersByStatus or loadPagedOrders reply has been stored with
     * saveCache. Nothing in this class sets it back to false, so within this class it only ever
     * goes from false to true.
     */
    public static boolean cached = false;
    /**
     * Filled by fromJson from "user_payment_amount"; the order's "id" goes into orderId2 instead.
     */
    public double orderId;
    public double depositPercent;
    public int orderType;
    public int edition;
    public String code;
    public String deliveryTime;
    public String internalCode;
    public String statusName;
    public String orderDatePersian;
    public String ostanName;
    public String cityName;
    public String zoneName;
    public boolean cancelFeature;
    public Product product;
    public List<FactorItemFile> files;
    public List<FactorItem> items;
    public int orderId2;
    public int factorId;
    public int userId;
    public int companyId;
    public double totalAmount;
    public double discountPrice;
    public double totalPaid;
    public String address;
    public String mobile;
    public String phone;
    public String userName;
    public int payTypeId;
    public int sendTypeId;
    public int itemStatusId;
    /**
     * Declared long, but fromJson fills it through JsonReader.getInt, so it holds an int-range
     * value.
     */
    public long orderDate;
    public int productTypeId;
    public String title;
    public boolean isSpecial;
    public int sendCityId;
    public int sendStateId;
    public int sendZoneId;
    /**
     * Filled from "send_lan" in fromJson; sendLatitude comes from "send_lat".
     */
    public double sendLongitude;
    public double sendLatitude;
    public String sendDescription;
    public String adminDescriptionPrivate;
    public String adminDescriptionPublic;

    /**
     * Loads the orders for one status and answers from the stored list when it can. The network
     * path runs when nothing has been cached yet, when FirstLoad is true, or when status differs
     * from lastStatus. An empty status sends no status filter. On the cache path the callback runs
     * before this method returns; otherwise it runs when ApiClient delivers the reply.
     */
    public static void loadOrdersByStatus(String status, final Context context, final ResponseCallback callback, final boolean FirstLoad) {

        // Serve the cached list instead of requesting it again
        if (cached && !FirstLoad && status.equals(lastStatus)) {
            // This is the list the last successful load saved, whose `status` was this one unless
            // loadPagedOrders wrote the store since. It is null when the stored text does not parse
            // as a JSON array.
            List<UserOrder> ordersCache = UserOrder.loadCachedOrders(context);
            // The cached answer carries no errors and no statusCode. success is true even when
            // ordersCache is null.
            ApiResult apiResult = new ApiResult();
            apiResult.success = true;
            apiResult.result = ordersCache;
            lastStatus = status;
            callback.onResult(apiResult);
            return;
        }

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        // Same endpoint as loadCartOrders and loadPagedOrders; only the body parameters tell the
        // three requests apart.
        String apiUrl = ApiUrls.getFactorsUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");
                    apiResult.statusCode = JsonReader.getInt(jObject, "code");

                    // The cast requires `context` to be an ActivityMain. With any other context,
                    // the ClassCastException is caught below and reported as a failed result. The
                    // callback still runs after `onAccessDenied`.
                    if (apiResult.statusCode == 403) {
                        ((ActivityMain) context).onAccessDenied();
                    }


                    if (apiResult.success) {
                        JSONArray jArrayResult = jObject.getJSONArray("result");

                        // The raw array text is stored before parsing, and cached and lastStatus
                        // change only after that. A reply whose "result" is missing or not an
                        // array therefore throws first and leaves the previous store and both
                        // flags untouched.
                        saveCache(context, jArrayResult.toString());

                        apiResult.result = UserOrder.fromJsonArray(jArrayResult);
                        cached = true;
                        // Recording the status here lets the next call with FirstLoad false and
                        // the same status take the cached branch above.
                        lastStatus = status;

                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                // Runs once per reply, after any access-denied handling, whether parsing succeeded
                // or ended in the catch.
                callback.onResult(apiResult);
            }

            // Left empty: this adapter does its work in onResponse and passes the ApiResult on to
            // the outer callback.
            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        // With no signed-in user the method returns before posting, so the caller's callback is
        // not invoked. The user is loaded twice, once for this check and once for the token.
        if (UserSession.loadCurrentUser(context) == null)
            return;

        params.put("token", UserSession.loadCurrentUser(context).token);
        if (!status.equals(""))
            params.put("status", status);
        // Sent on every network call as the fixed text "3,6,7", alongside any status filter.
        params.put("notInStatus", "3,6,7");

        client.post(responseCallback, apiUrl, params, false);
    }

    /**
     * Requests the orders with status 5 and show_has_send_cart false. Unlike loadOrdersByStatus,
     * it reads no "code" field, runs no access-denied handling, and neither reads nor writes the
     * stored list.
     */
    public static void loadCartOrders(Context context, final ResponseCallback callback) {

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.getFactorsUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");

                    if (apiResult.success) {
                        JSONArray jArrayResult = jObject.getJSONArray("result");
                        apiResult.result = UserOrder.fromJsonArray(jArrayResult);
                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null)
            return;

        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("status", 5);
        params.put("show_has_send_cart", false);

        client.post(responseCallback, apiUrl, params, false);
    }

    /**
     * Status of the last successful network load in loadOrdersByStatus, compared there to choose
     * the cached branch. It is null until that first load, and status.equals(null) is false, so it
     * cannot match before then.
     */
    private static String lastStatus;


    /**
     * Requests one page of orders, passing page and limit through unchanged. The status argument
     * is sent under the key notInStatus, not status. A successful reply overwrites the stored text
     * and sets cached, but this method never assigns lastStatus.
     */
    public static void loadPagedOrders(int page, int limit, String status, final Context context, final ResponseCallback callback) {

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.getFactorsUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");
                    apiResult.statusCode = JsonReader.getInt(jObject, "code");

                    // Same cast as in loadOrdersByStatus: a context that is not an ActivityMain
                    // turns this reply into a failed result.
                    if (apiResult.statusCode == 403) {
                        ((ActivityMain) context).onAccessDenied();
                    }


                    if (apiResult.success) {
                        JSONArray jArrayResult = jObject.getJSONArray("result");

                        saveCache(context, jArrayResult.toString());

                        apiResult.result = UserOrder.fromJsonArray(jArrayResult);
                        cached = true;

                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null)
            return;

        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("notInStatus", status);
        params.put("page", page);
        params.put("limit", limit);

        client.post(responseCallback, apiUrl, params, false);

    }

    /**
     * Fetches the detail of one order. Here "result" is a single object, so apiResult.result is
     * one UserOrder, or null when fromJson rejects it, rather than a list.
     */
    public static void loadByFactorId(int factorId, Context context, final ResponseCallback callback) {

        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.getFactorDetailUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");

                    if (apiResult.success) {
                        JSONObject jObject2 = jObject.getJSONObject("result");
                        apiResult.result = UserOrder.fromJson(jObject2);
                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null)
            return;
        params.put("token", UserSession.loadCurrentUser(context).token);
        // Sent as text, so factorId 42 becomes "42".
        params.put("factor_id", String.valueOf(factorId));

        client.post(responseCallback, apiUrl, params, false);
    }

    /**
     * Builds an order from one JSON object in three stages. Any exception in the main block drops
     * the whole order and returns null. product and cancelFeature have their own guards and fall
     * back to null and false when their reads fail.
     */
    public static UserOrder fromJson(JSONObject object) {

        UserOrder order = null;

        try {
            order = new UserOrder();
            order.orderId2 = JsonReader.getInt(object, "id");
            order.factorId = JsonReader.getInt(object, "factor_id");
            order.userId = JsonReader.getInt(object, "user_id");
            order.companyId = JsonReader.getInt(object, "company_id");
            order.totalAmount = JsonReader.getDouble(object, "total_amount");
            order.discountPrice = JsonReader.getDouble(object, "discount_price");
            order.totalPaid = JsonReader.getDouble(object, "total_paid");
            order.address = JsonReader.getString(object, "address");
            order.mobile = JsonReader.getString(object, "mobile");
            order.phone = JsonReader.getString(object, "phone");
            order.userName = JsonReader.getString(object, "user_name");
            order.payTypeId = JsonReader.getInt(object, "pay_type_id");
            order.sendTypeId = JsonReader.getInt(object, "send_type_id");
            order.itemStatusId = JsonReader.getInt(object, "item_status_id");
            order.orderDate = JsonReader.getInt(object, "order_date");
            order.productTypeId = JsonReader.getInt(object, "product_type_id");
            order.title = JsonReader.getString(object, "title");
            order.edition = JsonReader.getInt(object, "edition");
            order.isSpecial = JsonReader.getBoolean(object, "is_special");
            order.sendCityId = JsonReader.getInt(object, "send_city_id");
            order.sendStateId = JsonReader.getInt(object, "send_state_id");
            order.sendZoneId = JsonReader.getInt(object, "send_zone_id");
            order.sendLongitude = JsonReader.getDouble(object, "send_lan");
            order.sendLatitude = JsonReader.getDouble(object, "send_lat");
            order.sendDescription = JsonReader.getString(object, "send_description");

            order.adminDescriptionPrivate = JsonReader.getString(object, "admin_description_private");
            order.adminDescriptionPublic = JsonReader.getString(object, "admin_description_public");

            order.orderId = JsonReader.getDouble(object, "user_payment_amount");
            order.depositPercent = JsonReader.getDouble(object, "deposit_percent");
            order.orderType = JsonReader.getInt(object, "order_type");
            order.code = JsonReader.getString(object, "code");
            order.deliveryTime = JsonReader.getString(object, "delivery_time");
            order.internalCode = JsonReader.getString(object, "internal_code");

            order.statusName = JsonReader.getString(object, "status_name");
            order.orderDatePersian = JsonReader.getString(object, "order_date_persian");
            order.ostanName = JsonReader.getString(object, "ostan_name");
            order.cityName = JsonReader.getString(object, "city_name");
            order.zoneName = JsonReader.getString(object, "zone_name");
            try {

                order.product = Product.fromJson(object.getJSONObject("product"));

            } catch (Exception w) {
                order.product = null;
            }
            try {
                order.cancelFeature = JsonReader.getBoolean(object, "cancel_feature");
            } catch (Exception e) {
                order.cancelFeature = false;
            }


        } catch (Exception ex) {
            return null;
        }




        // These reads sit after the main block, so order is non-null here. An absent or malformed
        // "files" or "items" array is ignored and leaves that field null while the order is still
        // returned.
        try {
            order.files = FactorItemFile.listFromJson(object.getJSONArray("files"));
        } catch (Exception ex) {

        }
        try {
            order.items = FactorItem.listFromJson(object.getJSONArray("items"));
        } catch (Exception ex) {

        }
        return order;
    }

    /**
     * Parses stored text such as an array of order objects. Text that is not a JSON array yields
     * null rather than an exception.
     */
    public static List<UserOrder> fromJsonString(String jsonString) {
        try {
            JSONArray jArray = new JSONArray(jsonString);
            return fromJsonArray(jArray);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Orders that fromJson returns null for are left out, so an array of 5 objects with one such
     * entry yields 4. An element that is not an object makes the whole result null.
     */
    public static List<UserOrder> fromJsonArray(JSONArray jArray) {

        try {
            List<UserOrder> list = new ArrayList<>();

            for (int i = 0, count = jArray.length(); i < count; i++) {
                UserOrder user = UserOrder.fromJson(jArray.getJSONObject(i));
                if (user != null)
                    list.add(user);
            }

            return list;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Though it sits in UserOrder, this hits the send-carts endpoint and parses Shipment
     * objects, not UserOrder.
     */
    public static void loadSendCarts(int status, Context context, final ResponseCallback callback) {

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.getUserSendCartsUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");

                    if (apiResult.success) {
                        JSONArray jArrayResult = jObject.getJSONArray("result");
                        apiResult.result = Shipment.listFromJson(jArrayResult);
                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null)
            return;

        params.put("token", UserSession.loadCurrentUser(context).token);
        // The int status is sent as given. This endpoint gets no access-denied handling and no
        // caching.
        params.put("status", status);

        client.post(responseCallback, apiUrl, params, false);
    }

    /**
     * Overwrites the single stored order array, so every successful loadOrdersByStatus or
     * loadPagedOrders reply replaces the previous one, whatever its status or page.
     */
    public static void saveCache(Context context, String resultData) {
        AppUtils.savePreference(context, "chapiroos_app", "user_order", resultData, 1);
    }

    /**
     * Re-parses the stored text on each call, so each call returns new UserOrder objects. The
     * result is null when the stored text does not parse as an array.
     */
    public static List<UserOrder> loadCachedOrders(Context context) {
        String resultData = (String) AppUtils.getPreference(context, "chapiroos_app", "user_order", 1);
        return fromJsonString(resultData);
    }

    /**
     * Submits one product configuration as a new order and delivers the created order as
     * apiResult.result. The body flattens the product's uploaded files, enabled options and
     * gallery picks into bracketed keys. count, width and height are sent through String.valueOf,
     * so width 2.5 becomes "2.5".
     */
    public static void addToCart(Product product, String title, String description, boolean cloneOrder, int count, double width, double height, final Context context, final ResponseCallback callback) {

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.submitOrderUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");
                    apiResult.statusCode = JsonReader.getInt(jObject, "code");

                    // Same cast as in loadOrdersByStatus: a context that is not an ActivityMain
                    // turns this reply into a failed result.
                    if (apiResult.statusCode == 403) {
                        ((ActivityMain) context).onAccessDenied();
                    }

                    if (apiResult.success) {
                        JSONObject jObject2 = jObject.getJSONObject("result");
                        apiResult.result = UserOrder.fromJson(jObject2);
                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));

        if (UserSession.loadCurrentUser(context) == null)
            return;

        // A cloned order leaves the title key out of the body entirely.
        if (!cloneOrder)
            params.put("title", title);
        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("product_id", String.valueOf(product.id));
        params.put("description", description);
        params.put("count", String.valueOf(count));
        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));
        // An edition count of 0 is sent as 1; any other value, such as 3, is sent unchanged.
        int edition = product.editionCount;
        params.put("edition", edition == 0 ? 1 : edition);

        // Prepare ProductFile(s)...
        if (product.files != null && product.files.size() > 0) {
            for (ProductFile file : product.files) {
                // Only files that finished uploading are sent. For a file id of 12, the key is
                // "files[12]" and the value is the uploaded file's server name.
                if (file.uploadResult != null) {
                    String key = String.format("files[%s]", file.id);
                    params.put(key, file.uploadResult.fileName);
                }
            }
        }

        // Prepare option groups(s)...
        if (product.options != null && product.options.size() > 0) {
            for (OptionGroup group : product.options) {
                if (group.options != null && group.options.size() > 0) {
                    for (ProductOptionPrice option : group.options) {
                        // Only enabled options are sent. For option id 4, the quantity goes under
                        // "options[4][count]", and the value goes under keys chosen by the group
                        // type below.
                        if (option.enabled) {

                            String key = String.format("options[%s][%s]", option.id, "count");
                            params.put(key, option.getQuantity());

                            // Group type 6 keeps one UploadItem in option.value and sends its
                            // path. Type 8 keeps a List of UploadItem and sends one indexed key
                            // per file, for example "options[4][value][0]" and
                            // "options[4][value][1]" for two files. Any other type sends
                            // String.valueOf of the value.
                            if (group.type == 6) {

                                key = String.format("options[%s][%s]", option.id, "value");
                                params.put(key, ((UploadItem) option.value).getPath());

                            } else if (group.type == 8) {

                                List<UploadItem> fileList = (List<UploadItem>) option.value;
                                for (int i = 0; i < fileList.size(); i++) {


                                    key = String.format("options[%s][%s][%s]", option.id, "value", i);
                                    params.put(key, String.valueOf(fileList.get(i).getPath()));
                                }
                            } else {

                                key = String.format("options[%s][%s]", option.id, "value");
                                params.put(key, String.valueOf(option.value));
                            }
                        }
                    }
                }
            }
        }

        // Prepare gallery category(ies)...
        if (product.galleries != null && product.galleries.size() > 0) {
            for (GalleryCategory cat : product.galleries) {
                if (cat.galleries != null && cat.galleries.size() > 0) {
                    for (Attachment attach : cat.galleries) {

                        // The attachment id is sent both in the key and as the value, so category
                        // 2 with attachment 9 gives "galleries[2][9]" set to 9. ContentValues
                        // keeps one value per key, so a repeated pair is sent once.
                        String key = String.format("galleries[%s][%s]", cat.id, attach.id);
                        params.put(key, attach.id);
                    }
                }
            }
        }

        client.post(responseCallback, apiUrl, params, false);
    }

    /**
     * Asks the server for the price of a product configuration without creating an order, and
     * apiResult.result is the "result" number boxed as a Double. Only size, count, edition and
     * enabled options are sent, with no title, description, files or galleries.
     */
    public static void calculatePrice(Product product, int count, double width, double height, Context context, final ResponseCallback callback) {

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.calculateOrderPriceUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");

                    if (apiResult.success) {
                        Double result = JsonReader.getDouble(jObject, "result");

                        apiResult.result = result;
                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        // Prepare request parameter(s)...
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (UserSession.loadCurrentUser(context) == null)
            return;
        params.put("token", UserSession.loadCurrentUser(context).token);
        params.put("product_id", String.valueOf(product.id));
        params.put("count", String.valueOf(count));
        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));
        int edition = product.editionCount;
        // Same edition rule as in addToCart.
        params.put("edition", edition == 0 ? 1 : edition);

        // Prepare option groups(s)...
        if (product.options != null && product.options.size() > 0) {
            for (OptionGroup group : product.options) {
                if (group.options != null && group.options.size() > 0) {
                    for (ProductOptionPrice option : group.options) {
                        if (option.enabled) {
                            String key;
                            // Unlike `addToCart`, the key is a flat "options[<id>]" with no count.
                            // Type 6 options hold an UploadItem, as in `addToCart`, and its
                            // server path is sent.
                            if (group.type == 6) {
                                key = String.format("options[%s]", option.id);


                                UploadItem value = (UploadItem) option.value;
                                params.put(key, value.getPath());
                            } else {
                                key = String.format("options[%s]", option.id);
                                params.put(key, String.valueOf(option.value));
                            }
                        }
                    }
                }
            }
        }

        client.post(responseCallback, apiUrl, params, false);
    }

    /**
     * Groups the chosen orders into one shipment request and delivers the server's fee breakdown
     * as a Price. A false return means only that the request was handed to ApiClient; the outcome
     * arrives later in callback.onResult.
     */
    public static boolean submitOrderItems(int userAddressId, int sendTypeId, final SparseBooleanArray resId, final Context context, final ResponseCallback callback) {

        // Prepare request data...
        ApiClient client = new ApiClient(context);
        String apiUrl = ApiUrls.createSendCartUrl;

        // Define a listener for parsing server response
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String jsonString) {
                ApiResult apiResult = new ApiResult();
                try {
                    JSONObject jObject = new JSONObject(jsonString);

                    apiResult.success = jObject.getBoolean("success");
                    apiResult.statusCode = JsonReader.getInt(jObject, "code");
                    // On 403 the "result" text is stored first. When success is false it stays
                    // there next to the collected messages, and when success is true the Price
                    // below replaces it. Unlike the order loaders, no access-denied handling runs
                    // here.
                    if (apiResult.statusCode == 403) {
                        apiResult.result = JsonReader.getString(jObject, "result");
                    }

                    if (apiResult.success) {
                        JSONObject jFees = jObject.getJSONObject("result");
                        Price price = Price.fromJson(jFees);
                        apiResult.result = price;
                    } else {
                        JSONArray jErrors = jObject.getJSONArray("message");
                        for (int i = 0, count = jErrors.length(); i < count; i++) {
                            String error = jErrors.getString(i);
                            apiResult.errors.add(error);
                        }
                    }
                } catch (Exception ex) {
                    apiResult.success = false;
                    apiResult.errors.add(ex.getMessage());
                }
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResult result) {
            }
        };

        // Prepare request parameter(s)...
        // Returns true when the request could not be sent
        ContentValues params = new ContentValues();
        // The company id here comes from loadCompanyInfo rather than getCompanyId. A missing
        // company or user makes the method return before anything is posted, and the callback is
        // never invoked.
        Company company = Company.loadCompanyInfo(context);
        if (company == null)
            return true;
        params.put("company_id", String.valueOf(company.companyId));

        UserSession user = UserSession.loadCurrentUser(context);
        if (user == null)
            return true;
        params.put("token", user.token);
        params.put("user_address_id", userAddressId);
        params.put("send_type_id", sendTypeId);

        JSONArray array = new JSONArray();
        // Only entries whose value is true are sent, each as an object holding "factor_id" set to
        // the key. For {12: true, 15: false, 20: true} the items text is
        // [{"factor_id":12},{"factor_id":20}]. An empty or all-false array sends "[]".
        for (int i = 0; i < resId.size(); i++) {
            if (resId.valueAt(i)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("factor_id", resId.keyAt(i));
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        params.put("items", array.toString());
        client.post(responseCallback, apiUrl, params, false);

        return false;
    }
}
