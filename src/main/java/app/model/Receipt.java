/*
 * Models a payment receipt, either a transfer or a cheque. The two constructors and validate
 * prepare one for submit, which uploads its fields and an optional picture as a multipart POST.
 * submitStatuses asks the server for receipts filtered by status, and fromJsonArray parses the
 * reply. fillValues is where fields are mapped to request keys, and most text getters turn missing
 * values into "-" for display. Both network methods return true when they stop before sending
 * because company info or the user session is missing, and the callback is then not called. They
 * return false once the request is handed to ApiClient.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.util.AppUtils;
import app.util.JsonReader;
import app.network.ApiClient;
import app.network.AttachmentReader;
import app.callback.ResponseCallback;

public class Receipt implements Serializable {

    private int receiptId;
    /** 1 : Cheque Sabte Shode
     * 2: Havale-ye Bank-i
     * 3: Havale Kart be Kart */
    private int type;
    /**
     * Picture address read from the server's "pic" key. picUri is separate: it is a local picture
     * to upload.
     */
    private String picUrl;
    /**
     * validate requires at least 1. fillValues sends it formatted by AppUtils.formatPrice rather
     * than as the raw number.
     */
    private int amount;
    // used for sending data to server
    private int receiptBankId;
    private String receiptDate;
    private String receiptNumber; // "Shomare-e Cheque" ya "Shomare-e Peygiri"
    private String description;
    // used for sending data to server
    private Uri picUri;
    // cheque data
    private String bank;
    private String bankName;
    private String branchCode;
    private String accountOwner;
    private String accountNumber;
    // receipt data
    private String date;

    /**
     * Review state from the server. getStatusLabel labels it using the codes listed above
     * submitStatuses.
     */
    private int status;

    public Receipt () {}

    /** constructor for bank transfers */
    public Receipt (int type, int receiptBankId, int amount, String receiptDate, String receiptNumber,
                    String description, Uri picUri) {
        // receiptBankId is set only by this constructor. A cheque built with the other constructor
        // therefore sends receipt_bank as 0.
        this.type = type;
        this.receiptBankId = receiptBankId;
        this.amount = amount;
        this.receiptDate = receiptDate;
        this.receiptNumber = receiptNumber;
        this.picUri = picUri;
        this.description = description;
    }

    /** constructor for cheques */
    public Receipt (int type, int amount, String bank, String receiptDate, String branchCode,
                    String accountOwner, String accountNumber, String receiptNumber,
                    String description, Uri picUri) {
        // This path leaves receiptBankId at 0, which validate accepts because the bank id check
        // applies only to types 2 and 3.
        this.type = type;
        this.amount = amount;
        this.bank = bank;
        this.receiptDate = receiptDate;
        this.branchCode = branchCode;
        this.accountOwner = accountOwner;
        this.accountNumber = accountNumber;
        this.receiptNumber = receiptNumber;
        this.description = description;
        this.picUri = picUri;
    }

    /**
     * Writes this receipt into the given params and returns that same object. type, receipt_date,
     * receipt_bank and receipt_number are always written, even when null or 0. The other text
     * fields are added only when non-null, so a transfer built by its constructor sends no cheque
     * keys such as branch_code.
     */
    private ContentValues fillValues(ContentValues params, Context context) {

        // amount
        params.put("amount", AppUtils.formatPrice (context, amount, false));
        // description
        if (description != null)
            params.put("description", description);

        // receipt type
        params.put("type", type);
        // date
        params.put("receipt_date", receiptDate);
        // bank-id
        params.put("receipt_bank", receiptBankId);
        // receipt number
        params.put("receipt_number", receiptNumber);

        // branch code
        if (branchCode != null)
            params.put("branch_code", branchCode);

        // account owner
        if (accountOwner != null)
            params.put("account_owner", accountOwner);

        // account number
        if (accountNumber != null)
            params.put("account_number", accountNumber);

        // bank name
        if (bank != null)
            params.put("bank", bank);

        return params;
    }

    /**
     * Static lookup for labelling a type code without a Receipt instance. Codes outside 1 to 3
     * give an empty string.
     */
    public static String labelForType (int type) {
        switch (type) {
            case 1:
                return "چک ثبت شده";
            case 2:
                return "حواله بانکی";
            case 3:
                return "کارت به کارت";
            default: return "";
        }
    }

    /** 0: unchecked
     * 1: accepted
     * 3: canceled */
    public static boolean submitStatuses (SparseBooleanArray statuses, final Context context,
                                          final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient (context);
        String url = ApiUrls.receiptsAndChecksUrl;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);

                    result.success = json.getBoolean("success");
                    // A successful reply's "result" array is parsed with fromJsonArray, so the
                    // caller receives a List<Receipt> or null.
                    if (result.success)
                        result.result = Receipt.fromJsonArray(json.getJSONArray("result"));

                    else {
                        JSONArray messages = json.getJSONArray("message");
                        int size = messages.length();
                        String error;
                        for (int i = 0; i < size; i ++) {
                            error = messages.getString(i);
                            result.errors.add(error);
                        }
                    }

                } catch (Exception e) {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        ContentValues params = new ContentValues ();
        /*Appending company-id. */
        Company company = Company.loadCompanyInfo(context);
        // Returning here yields true without any request or callback, so the caller must act on
        // the return value itself.
        if (company == null) return true;
        else params.put("company_id", String.valueOf(company.companyId));
        // appending user token (if user is logged in)
        UserSession user = UserSession.loadCurrentUser (context);
        if (user == null) return true;
        else params.put("token", user.token);

        // Joins the keys whose value is true with commas. Example: {0: true, 1: false, 3: true}
        // gives "0,3", and isFirst keeps a comma off the front. With nothing selected, an empty
        // status string is still sent.
        boolean isFirst = true;
        StringBuilder builder = new StringBuilder();
        int statusesSize = statuses.size();
        for (int i = 0; i < statusesSize; i ++) {
            if (statuses.valueAt(i)) {
                builder.append(isFirst ? "" : ",");
                builder.append(statuses.keyAt(i));
                isFirst = false;
            }
        }
        params.put("status", builder.toString());

        apiClient.post (responseCallback, url, params, false);
        // false means the request was sent and the callback will receive the result.
        return false;
    }

    /**
     * Reads only server-side fields, so receiptBankId and picUri stay unset. Any failing read
     * discards the receipt by returning null.
     */
    private static Receipt fromJson (JSONObject json) {
        try {
            Receipt receipt = new Receipt ();
            receipt.receiptId = JsonReader.getInt(json, "id");
            receipt.receiptDate = JsonReader.getString(json, "receipt_date");
            receipt.amount = JsonReader.getInt(json, "amount");
            receipt.accountOwner = JsonReader.getString(json, "account_owner");
            receipt.branchCode = JsonReader.getString(json, "branch_code");
            receipt.description = JsonReader.getString(json, "description");
            receipt.accountNumber = JsonReader.getString(json, "account_number");
            receipt.picUrl = JsonReader.getString(json, "pic");
            receipt.bank = JsonReader.getString(json, "bank");
            receipt.status = JsonReader.getInt(json, "status");
            receipt.type = JsonReader.getInt(json, "type");
            receipt.receiptNumber = JsonReader.getString(json, "receipt_number");
            receipt.date = JsonReader.getString(json, "date");
            receipt.bankName = JsonReader.getString(json, "bank_name");

            return receipt;

        } catch(Exception ignored) {return null;}
    }

    /**
     * Receipts that fail fromJson are skipped. If the array cannot be read, the catch falls
     * through to the final return null.
     */
    public static List<Receipt> fromJsonArray (JSONArray jsonArray) {
        try {
            List<Receipt> receipts = new ArrayList<>();
            int size = jsonArray.length();
            Receipt rcp;
            for (int i = 0; i < size; i ++) {
                rcp = Receipt.fromJson (jsonArray.getJSONObject(i));
                if (rcp != null)
                    receipts.add(rcp);
            }
            return receipts;
        } catch (Exception ignored) {}

        return null;
    }

    /**
     * This getter and the similar ones below map null to "-". getBankName, getDate, getPicUrl and
     * the numeric getters return the stored value as is.
     */
    public String getAccountNumber() {
        return accountNumber == null ? "-" : accountNumber;
    }

    public String getAccountOwner() {
        return accountOwner == null ? "-" : accountOwner;
    }

    public int getAmount() {
        return amount;
    }

    public String getBank() {
        return bank == null ? "-" : bank;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranchCode() {
        // A branch code of "0" is also shown as "-".
        return branchCode == null || branchCode.equals("0") ? "-" : branchCode;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    /**
     * Labels this receipt's own type using the same codes as labelForType. For code 3 the wording
     * differs from labelForType's.
     */
    public String getTypeLabel() {
        switch (type) {
            case 1:
                return "چک ثبت شده";
            case 2:
                return "حواله بانکی";
            case 3:
                return "حواله کارت به کارت";
            default: return "";
        }
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getReceiptDate() {
        return receiptDate == null ? "-" : receiptDate;
    }

    public String getDescription() {
        return description == null ? "-" : description;
    }

    public String getReceiptNumber() {
        return receiptNumber == null ? "-" : receiptNumber;
    }

    /**
     * Code 2, and any value other than 0, 1 and 3, gives an empty label.
     */
    public String getStatusLabel() {
        switch (status) {
            case 0:
                return "بررسی نشده";
            case 1:
                return "تایید شده";
            case 3:
                return "لغو شده";
            default:
                return "";
        }
    }

    /**
     * submit does not call validate, so callers run validate first if the fields must be checked.
     * It returns true without a request or callback when company info or the user session is
     * missing.
     */
    public boolean submit (final Context context, final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient (context);
        String url = ApiUrls.submitCheckUrl;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);

                    result.success = json.getBoolean("success");
                    // A 403 stores the server's "result" string. A reply that is both 403 and
                    // successful ends with result true, because the success branch below
                    // overwrites it. A failed 403 keeps the string alongside the errors.
                    result.statusCode = JsonReader.getInt(json, "code");
                    if (result.statusCode == 403)
                        result.result = JsonReader.getString(json, "result");

                    if (result.success)
                        result.result = true;
                    else {
                        JSONArray messages = json.getJSONArray("message");
                        int size = messages.length();
                        String error;
                        for (int i = 0; i < size; i ++) {
                            error = messages.getString(i);
                            result.errors.add(error);
                        }
                    }

                } catch (Exception e) {
                    // A failed reply without a "message" array also lands here, so errors then
                    // holds the exception message.
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }

            @Override
            public void onResult(ApiResult result) {

            }
        };

        ContentValues params = new ContentValues ();
        /*Appending company-id. */
        Company company = Company.loadCompanyInfo(context);
        if (company == null) return true;
        else params.put("company_id", String.valueOf(company.companyId));
        // appending user token (if user is logged in)
        UserSession user = UserSession.loadCurrentUser (context);
        if (user == null) return true;
        else params.put("token", user.token);

        // reading data from URI
        Attachment attachment = picUri != null ? new AttachmentReader (context).read(picUri) : null;

        // Adds the receipt fields to the params that already hold company_id and token.
        params = fillValues (params, context);

        // Without a picture, attachment is null and postMultipart gets null for both the file name
        // and the file content.
        apiClient.postMultipart (responseCallback, url,
                attachment != null ? attachment.fileName : null,
                attachment != null ? attachment.file : null,
                params);

        return false;
    }

    /**
     * Checks run in order, and only the first one that fails shows its message. The order is type,
     * then amount, then either the bank id for types 2 and 3 or the four cheque text fields for
     * type 1. Example: type 1 with bank "" shows the bank message and returns false without
     * checking the branch code. A type above 3 skips the field checks.
     */
    public boolean validate(Context context) {

        String errMsg = null;
        if (type < 1)
            errMsg = "روش پرداخت انتخاب نشده است.";
        else if (amount < 1)
            errMsg = "مقدار باید بیشتر از صفر باشد.";
        else if (type == 2 || type == 3) {
            if (receiptBankId < 1) errMsg = "بانک انتخاب نشده است.";
        }

        else if (type == 1) {
            if (bank == null || bank.equals("")) errMsg = "نام بانک وارد نشده است.";
            else if (branchCode == null || branchCode.equals("")) errMsg = "کد شعبه وارد نشده است.";
            else if (accountOwner == null || accountOwner.equals(""))
                errMsg = "صاحب حساب وارد نشده است.";
            else if (accountNumber == null || accountNumber.equals(""))
                errMsg = "شماره حساب وارد نشده است.";
        }

        if (errMsg != null) {
            AppUtils.showMessage(context, errMsg);
            return false;
        }

        // Runs only after all field checks pass. The type picks the cheque wording (type 1) or the
        // transfer wording.
        if (receiptDate == null || receiptDate.equals("")) {
            AppUtils.showMessage(context, type == 1 ?
                    "تاریخ ثبت چک انتخاب نشده است." :
                    "تاریخ ثبت حواله انتخاب نشده است.");
            return false;
        }

        // validation done!
        return true;
    }
}
