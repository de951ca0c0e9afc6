/*
 * Static helpers post form requests to the cart and invoice endpoints and turn each JSON reply
 * into an ApiResult for the caller. Each one builds a private ResponseCallback whose onResponse
 * parses the raw string. In most of them, success true puts a parsed value in result, success
 * false copies the message array into errors, and any exception becomes a failure carrying its
 * message. Every request carries company_id and the current user's token, and none is sent when no
 * user is loaded. fromJson and listFromJson map server objects to Invoice instances, skipping
 * entries that fail to parse.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.util.JsonReader;
import app.network.ApiClient;
import app.callback.ResponseCallback;

/**
 * One cart or invoice as built by fromJson; the public fields mirror the server keys read there,
 * and the static request methods never use an instance's own state.
 */
public class Invoice extends BaseModel {

    public int id;
    public String creationDate;
    public String discountCode;
    public double paymentAmount;
    public double discountAmount;
    public int status;
    public String payDate;
    public String code;
    public int sendCartId;
    public String file;

    /**
     * Starts as an empty list so a new Invoice can be iterated; fromJson replaces it with whatever
     * CartItem.parseList returns for the items string.
     */
    public List<CartItem> items = new ArrayList<>();

    /**
     * Parsed from the nested sendCart object; left null when that key is missing or its parsing
     * throws, so readers must check for null.
     */
    public Shipment cart;

    /**
     * Fetches the details of one paid cart by cart_id; on success result holds an Invoice, or null
     * when fromJson fails, since fromJson swallows its own errors.
     */
    public static void loadPaidCart(final Context context , int cartId ,final ResponseCallback callback){

        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getUserPaidCartDetailUrl;

        // onResponse receives the raw body string; this adapter converts it to an ApiResult and
        // hands it to the caller's onResult, so its own onResult stays empty.
        ResponseCallback rc = new ResponseCallback() {
            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    if (a.success) {
                        JSONObject r = jo.getJSONObject("result");
                        a.result = Invoice.fromJson(r);
                    } else {
                        // A reply with success false is expected to carry a message array; if it
                        // is missing, getJSONArray throws and the catch below records that
                        // exception's message instead.
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }
                // Runs once for every response, whether parsing succeeded or not, so the caller
                // always gets an ApiResult for a request that was actually sent.
                callback.onResult(a);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(context));
        // With no loaded user the method returns before posting, so neither callback ever runs for
        // this call. The user is loaded again on the next line to read the token.
        if(UserSession.loadCurrentUser(context)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(context).token);
        cv.put("cart_id",cartId);
        apiClient.post(rc,url,cv,false);
    }

    /**
     * Maps status codes 1 to 4 to fixed display labels; any other code, including 0, gives an
     * empty string.
     */
    public static String getStatusText(int status){
        switch (status){
            case 1:
                return "پرداخت نشده";
            case 2:
                return "پرداخت شده";
            case 3:
                return "لغو شده";
            case 4:
                return "ارسال شده";
            default:
                return "";
        }
    }

    /**
     * Fetches the user's paid carts; on success result holds a List of Invoice built by
     * listFromJson, which drops entries fromJson rejects.
     */
    public static void loadInvoices(final Context context, final ResponseCallback callback){

        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getUserPaidCartsUrl;

        ResponseCallback rc = new ResponseCallback() {
            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    a.statusCode = JsonReader.getInt(jo,"code");
                    // A 403 code tells the hosting activity that access was denied. The cast
                    // requires the context to be an ActivityMain; any other context throws
                    // ClassCastException, which the catch turns into a failed result. Parsing
                    // continues after the notice, so the caller still receives the result.
                    if(a.statusCode == 403){
                        ActivityMain am = (ActivityMain)context;
                        am.onAccessDenied();
                    }

                    if (a.success) {
                        a.result = true;
                        JSONArray r = jo.getJSONArray("result");
                        // Success is already true here, so if listFromJson returns null the caller
                        // gets success with a null result.
                        a.result = Invoice.listFromJson(r);
                    } else {
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }
                callback.onResult(a);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(context));
        if(UserSession.loadCurrentUser(context)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(context).token);
        apiClient.post(rc,url,cv,false);
    }

    /**
     * Fetches the user's open cart; the reply's result object becomes one Invoice, with the same
     * 403 handling as loadInvoices.
     */
    public static void loadCurrentInvoice(final Context context, final ResponseCallback callback){

        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getUserCartUrl;

        ResponseCallback rc = new ResponseCallback() {
            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    a.statusCode = JsonReader.getInt(jo,"code");
                    if(a.statusCode == 403){
                        ActivityMain am = (ActivityMain)context;
                        am.onAccessDenied();
                    }

                    if (a.success) {
                        JSONObject r = jo.getJSONObject("result");
                        a.result = Invoice.fromJson(r);
                    } else {
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }
                callback.onResult(a);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(context));
        if(UserSession.loadCurrentUser(context)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(context).token);
        apiClient.post(rc,url,cv,false);
    }

    /**
     * Copies each known key into a new Invoice through JsonReader; any exception outside the
     * sendCart block makes the whole call return null rather than a partial object.
     */
    public static Invoice fromJson(JSONObject r){

        try {
            Invoice i = new Invoice();
            i.id = JsonReader.getInt(r, "id");
            i.creationDate = JsonReader.getString(r, "creation_date");
            i.discountCode = JsonReader.getString(r, "discountcode");
            i.payDate = JsonReader.getString(r, "pay_date");
            i.paymentAmount = JsonReader.getDouble(r, "payment_amount");
            i.discountAmount = JsonReader.getDouble(r, "discount_amount");
            i.discountCode = JsonReader.getString(r, "discount_code");
            // The inner try keeps a bad or missing sendCart from discarding the rest of the
            // invoice.
            try{
                i.cart = Shipment.fromJson(r.getJSONObject("sendCart"));
            }catch (Exception e){
                i.cart = null;
            }
            i.sendCartId = JsonReader.getInt(r,"sendCartId");
            i.file = JsonReader.getString(r,"file");
            i.status = JsonReader.getInt(r, "status");
            i.code = JsonReader.getString(r, "code");

            // Items are read as a string and handed to CartItem.parseList rather than read as a
            // JSON array.
            i.items = CartItem.parseList(JsonReader.getString(r, "items"));

            return i;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Converts each array element with fromJson and keeps only non-null ones, so an array of 5
     * with 1 bad entry yields 4 invoices; an exception while reading the array itself, such as a
     * non-object element, returns null.
     */
    private static List<Invoice> listFromJson(JSONArray ja){
        try {
            List<Invoice> ii = new ArrayList<>();
            int len = ja.length();
            for(int i=0 ; i < len ; i++){
                Invoice inv = Invoice.fromJson(ja.getJSONObject(i));
                if(inv!=null){
                    ii.add(inv);
                }
            }
            return ii;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Submits the cart with an optional discount code and, when shipping applies,
     * the send type and address.
     */
    public static void requestPayment(
            final Context c,
            boolean sip,
            String dCode,
            int sendTypeId ,
            int addressId,
            final ResponseCallback r
    )
    {
        // Posts the cart for payment; on success result holds the CreditResult parsed from the
        // reply's result object, and statusCode is read from code before the success branch.
        ApiClient cc = new ApiClient(c);
        String url = ApiUrls.submitCartUrl;
        ResponseCallback mRc = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    a.statusCode = JsonReader.getInt(jo,"code");
                    if (a.success) {
                        JSONObject result = jo.getJSONObject("result");
                        a.result = CreditResult.fromJson(result);
                    } else {
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }

                r.onResult(a);
            }
        };


        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(c));

        if(UserSession.loadCurrentUser(c)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(c).token);
        // A null discount code is sent as an empty string so the key is always present.
        cv.put("discount_code",dCode==null?"":dCode);

        Company mComp = Company.loadCompanyInfo(c);

        // Shipping fields go out only when sip is false and company info loads with sending
        // enabled; each also needs a positive value. Example: sip false, sendTypeId 3, addressId 0
        // sends send_type_id=3 and no user_address_id; sip true sends neither, and so does a null
        // loadCompanyInfo.
        if(!sip && (mComp !=null && !mComp.disableSendCart)) {
            if (sendTypeId > 0) {
                cv.put("send_type_id", sendTypeId);
            }

            if (addressId > 0) {
                cv.put("user_address_id", addressId);
            }
        }

        cc.post(mRc,url,cv,false);
    }

    /**
     * Chooses bank module id for paying cart cartId; on success result is the integer under
     * result, read with the strict getInt, so a missing or non-numeric value fails through the
     * catch.
     */
    public static void selectBank(Context c, int id, int cartId,final ResponseCallback r) {
        ApiClient cc = new ApiClient(c);
        String url = ApiUrls.cartBankPaymentUrl;
        ResponseCallback mRc = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    if (a.success) {
                        int result = jo.getInt("result");
                        a.result = result;
                    } else {
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }

                r.onResult(a);
            }
        };
        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(c));

        if(UserSession.loadCurrentUser(c)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(c).token);
        cv.put("bank_module_id",id);
        cv.put("cart_id",cartId);
        cc.post(mRc,url,cv,false);
    }

    /**
     * Changes the count of one order line; on success result holds a FactorPayment parsed from the
     * reply's result object.
     */
    public static void updateCount(Context c , int orderId , int count ,final ResponseCallback r){

        ApiClient cc = new ApiClient(c);
        String url = ApiUrls.updateOrderUrl;
        ResponseCallback mRc = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    a.statusCode = JsonReader.getInt(jo,"code");

                    // A reply with success true but code 205 is routed to the error branch: result
                    // stays unset and the message array is copied into errors, while success
                    // remains true unless that array is missing. Example: success true, code 205,
                    // message [m] yields success true and errors [m].
                    if (a.success && a.statusCode!=205) {
                        JSONObject result = jo.getJSONObject("result");
                        a.result = FactorPayment.fromJson(result);
                    } else {
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }

                r.onResult(a);
            }
        };


        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(c));

        if(UserSession.loadCurrentUser(c)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(c).token);

        cv.put("order_id",orderId);
        cv.put("count",count);

        cc.post(mRc,url,cv,false);
    }

    public static void deleteOrder(
            Context c,
            int id,
            final ResponseCallback r
    )
    {
        // Removes one order line by order_id; on success result is the integer count read from the
        // reply's result object.
        ApiClient cc = new ApiClient(c);
        String url = ApiUrls.deleteOrderUrl;

        ResponseCallback mRc = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    if (a.success) {
                        a.result = true;
                        JSONObject x = jo.getJSONObject("result");
                        // Reaching this line replaces the true set above with the count; a missing
                        // result object fails through the catch instead.
                        a.result = JsonReader.getInt(x,"count");
                    } else {
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }
                r.onResult(a);
            }
        };

        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(c));
        cv.put("order_id",id);
        if(UserSession.loadCurrentUser(c)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(c).token);

        cc.post(mRc,url,cv,false);
    }

    /**
     * Fetches the cart count; on success result holds the integer under count in the reply's
     * result object, with the same no-user early return as the other requests.
     */
    public static void getCartCount(Context c,final ResponseCallback r){
        ApiClient cc = new ApiClient(c);
        String url = ApiUrls.getCartCountUrl;

        ResponseCallback mRc = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String s) {

                ApiResult a = new ApiResult();
                try {
                    JSONObject jo = new JSONObject(s);
                    a.success = jo.getBoolean("success");
                    if (a.success) {
                        a.result = true;
                        JSONObject x = jo.getJSONObject("result");
                        a.result = JsonReader.getInt(x,"count");
                    } else {
                        JSONArray ja = jo.getJSONArray("message");
                        int len = ja.length();
                        for (int i = 0; i < len; i++) {
                            String msg = ja.getString(i);
                            a.errors.add(msg);
                        }
                    }
                }catch (Exception e){
                    a.success = false;
                    a.errors.add(e.getMessage());
                }
                r.onResult(a);
            }
        };

        ContentValues cv = new ContentValues();
        cv.put("company_id", Company.getCompanyId(c));

        if(UserSession.loadCurrentUser(c)==null){return;}
        cv.put("token", UserSession.loadCurrentUser(c).token);

        cc.post(mRc,url,cv,false);
    }
}
