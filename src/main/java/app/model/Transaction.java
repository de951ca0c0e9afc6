/*
 * Loads the user's transaction list from the server, stores the last non-empty reply as JSON text
 * in app preferences, and serves later calls from that stored copy. loadTransactions chooses
 * between the stored copy and a POST. Its callback stores the reply with cacheTransactions, parses
 * it with fromJsonArray and sets the static transactionsLoaded flag. loadCachedTransactions and
 * fromJsonText read the stored text back. The flag lives only in memory, so after the process
 * restarts the first call goes to the network even though preferences still hold the old list.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.util.AppUtils;
import app.util.JsonReader;
import app.network.ApiClient;
import app.callback.ResponseCallback;

public class Transaction extends BaseModel {

    /**
     * Set after a server response whose list was stored. Once true, calls with onlyUnpaid false
     * read the cached list instead of the network.
     */
    public static boolean transactionsLoaded = false;

    public int transactionId;
    public int companyId;
    public int userId;
    public boolean adminAccept;
    public boolean adminReceive;
    public int bankId;
    public int sourceId;
    public String referenceCode;
    public int amount;
    public int credit;
    public int status;
    public String description;
    public String type;
    public int date;
    public int day;
    public int month;
    public int year;
    public int dateCreated;
    public String datePersian;

    public Transaction() {}

    /**
     * onlyUnpaid only decides whether the stored copy may be used. It is not added to the request,
     * so both modes send the same parameters.
     */
    public static void loadTransactions (final Context context, final ResponseCallback callback,
                                               boolean onlyUnpaid) {

        // This path calls back at once, before the method returns. result.result is null if the
        // stored text is missing or is not a JSON array.
        if (transactionsLoaded && ! onlyUnpaid) {
            ApiResult result = new ApiResult ();
            result.success = true;
            result.result = Transaction.loadCachedTransactions(context);
            callback.onResult(result);

        } else {

            ApiClient apiClient = new ApiClient(context);
            String url = ApiUrls.getTransactionsUrl;
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    ApiResult result = new ApiResult();
                    try {
                        JSONObject json = new JSONObject(response);
                        result.success = json.getBoolean("success");
                        result.statusCode = JsonReader.getInt(json, "code");
                        // The 403 branch casts context to ActivityMain. Any other Context makes
                        // the cast throw, and the catch below turns that into a failed result.
                        if (result.statusCode == 403)
                            ((ActivityMain) context).onAccessDenied();

                        if (result.success) {
                            JSONArray transactions = json.getJSONArray("result");
                            // An empty list is reported to the user, marked as a failure and not
                            // stored, so this reply does not set transactionsLoaded.
                            if (transactions.length() == 0) {
                                AppUtils.showMessage(context, context.getString(R.string.alert_no_transactions));
                                result.success = false;
                            } else {
                                // The raw array text is stored before parsing, so the stored copy
                                // holds exactly what the server sent, including elements that
                                // fromJson would skip.
                                Transaction.cacheTransactions(context, transactions.toString());
                                result.result = Transaction.fromJsonArray(transactions);
                            }
                        } else {
                            JSONArray messages = json.getJSONArray("message");
                            int size = messages.length();
                            String error;
                            for (int i = 0; i < size; i++) {
                                error = messages.getString(i);
                                result.errors.add(error);
                            }
                        }
                    } catch (Exception e) {
                        result.success = false;
                        result.errors.add(e.getMessage());
                    }

                    // Set only when the list was stored; see transactionsLoaded.
                    if (result.success) Transaction.transactionsLoaded = true;
                    callback.onResult(result);
                }

                @Override
                public void onResult(ApiResult result) {

                }
            };

            ContentValues params = new ContentValues();
            // appending company id
            params.put("company_id", Company.getCompanyId(context));
            // appending user token (if user is logged in)
            if (UserSession.loadCurrentUser(context) == null) return;
            else params.put("token", UserSession.loadCurrentUser(context).token);

            apiClient.post(responseCallback, url, params, false);
        }
    }

    /**
     * Stores the text under the "user_transactions" key. loadCachedTransactions reads the same
     * preference name, key and final argument, so both places must change together.
     */
    public static void cacheTransactions (Context context, String jsonString) {
        AppUtils.savePreference(context, "chapiroos_app", "user_transactions", jsonString, 1);
    }

    /**
     * Elements that fail fromJson are skipped. A failure reading the array returns null.
     */
    public static List<Transaction> fromJsonArray (JSONArray jsonArray) {
        try {
            List<Transaction> list = new ArrayList<>();
            Transaction transaction;
            int size = jsonArray.length();
            for (int i = 0; i < size; i ++) {
                transaction = Transaction.fromJson (jsonArray.getJSONObject(i));
                if (transaction != null)
                    list.add(transaction);
            }

            return list;
        } catch(Exception ignored) {return null;}
    }

    public static Transaction fromJson (JSONObject json) {
        try {
            Transaction transaction = new Transaction();
            transaction.transactionId = JsonReader.getInt(json, "id");
            transaction.companyId = JsonReader.getInt(json, "company_id");
            transaction.userId = JsonReader.getInt(json, "user_id");
            transaction.adminAccept = JsonReader.getBoolean(json, "admin_accept");
            transaction.adminReceive = JsonReader.getBoolean(json, "admin_receive");
            transaction.bankId = JsonReader.getInt(json, "bank_id");
            transaction.sourceId = JsonReader.getInt(json, "source_id");
            transaction.referenceCode = JsonReader.getString(json, "refrence_code");
            transaction.amount = JsonReader.getInt(json, "amount");
            transaction.credit = JsonReader.getInt(json, "credit");
            transaction.status = JsonReader.getInt(json, "status");
            transaction.description = JsonReader.getString(json, "description");
            transaction.type = JsonReader.getString(json, "type");
            transaction.date = JsonReader.getInt(json, "date");
            transaction.day = JsonReader.getInt(json, "day");
            transaction.month = JsonReader.getInt(json, "month");
            transaction.year = JsonReader.getInt(json, "year");
            transaction.dateCreated = JsonReader.getInt(json, "date_create");
            transaction.datePersian = JsonReader.getString(json, "date_persian");
            return transaction;
        } catch (Exception e) {return null;}
    }

    /**
     * The stored value is cast to String outside any catch. A preference of another type would
     * throw ClassCastException to the caller.
     */
    public static List<Transaction> loadCachedTransactions(Context context) {
        String jsonString = (String) AppUtils.getPreference(context, "chapiroos_app",
                "user_transactions", 1);
        return Transaction.fromJsonText(jsonString);
    }

    /**
     * Any failure, such as text that is not a JSON array, returns null instead of throwing.
     */
    public static List<Transaction> fromJsonText (String jsonString) {
        try {
            JSONArray transactions = new JSONArray (jsonString);
            return Transaction.fromJsonArray(transactions);
        } catch (Exception e) {return null;}
    }

    /**
     * A switch on a String throws NullPointerException for a null type, so callers must pass a
     * non-null value. An unknown type is returned unchanged as its own label.
     */
    public static String getTypeLabel(String type, Context context) {
        switch (type) {
            case "online":
                return context.getString(R.string.type_transaction_online);
            case "admin":
                return context.getString(R.string.type_transaction_admin);
            case "factor":
                return context.getString(R.string.type_transaction_factor);
            case "buy_cart":
                return context.getString(R.string.type_transaction_buy_cart);
            case "cancel":
                return context.getString(R.string.type_transaction_cancel);
            case "send_cart":
                return context.getString(R.string.type_transaction_send_cart);
            case "receipt":
                return context.getString(R.string.type_transaction_receipt);
            default:
                return type;
        }
    }
}
