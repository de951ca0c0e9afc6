/*
 * Holds one bank payment module record and loads the company's list of them from the server.
 * fetchBankModules posts the company id and the stored user's token. Its response handler parses
 * the JSON body and gives the callback an ApiResult whose result comes from listFromJson, which
 * calls fromJson for each array entry. getBankModuleName turns a module's numeric type into a
 * localized label from string resources.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.chapSohrabi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

public class BankModule extends BaseModel {
    public int id;
    public int companyId;
    public String title;
    /**
     * Numeric module kind: getBankModuleName maps the values 1 to 7 to a label and gives an empty
     * string for any other value.
     */
    public int type;

    /**
     * Posts company_id and the stored user's token. The callback c gets one ApiResult: on success,
     * result is a List<BankModule>; otherwise errors holds the server's "message" strings. With no
     * stored user nothing is posted and c gets a failed result without errors.
     */
    public static void fetchBankModules(Context context, ResponseCallback c)
    {
        ApiClient apiClient= new ApiClient(context);
        String url= ApiUrls.getBanksUrl;
        // Wrapper callback handed to ApiClient. Its own onResult does nothing; onResponse parses
        // the raw body and calls c.onResult once for each body it receives.
        ResponseCallback cb=new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String content) {
                ApiResult result=new ApiResult();
                try {
                    JSONObject responseObject=new JSONObject(content);
                    result.success=responseObject.getBoolean("success");
                    // On success the "result" key must hold an array; if it is missing,
                    // getJSONArray throws and the catch below turns the whole reply into a
                    // failure.
                    if(result.success)
                    {
                        JSONArray j=responseObject.getJSONArray("result");
                        result.result=listFromJson(j);
                    }
                    else
                    {
                        // On failure the "message" key must hold an array of strings; each one is
                        // copied into errors in order.
                        JSONArray jErrors=responseObject.getJSONArray("message");
                        for(int i=0,length=jErrors.length();i<length;i++)
                        {
                            String er=jErrors.getString(i);
                            result.errors.add(er);
                        }
                    }

                }
                catch (Exception error)
                {
                    // Any parse failure is reported as a failed result carrying the exception
                    // message. This covers a body that is not JSON and one that lacks "success".
                    result.success=false;
                    result.errors.add(error.getMessage());
                }
                c.onResult(result);
            }
        };
        ContentValues params=new ContentValues();
        // company_id is put in before the user check, but these params are never sent if the early
        // return below is taken.
        params.put("company_id", Company.getCompanyId(context));
        // loadCurrentUser is called again below to read the token, so the check and the read are
        // two separate calls.
        if(UserSession.loadCurrentUser(context)==null)
        {
            c.onResult(new ApiResult());
            return;
        }
        params.put("token",UserSession.loadCurrentUser(context).token);
        apiClient.post( cb, url,params, false);

    }

    /**
     * Example: a moduleType of 3 returns the bank_module_type_pasargad string and 7 returns
     * bank_module_type_iran_pay. The order of the cases has no effect on the result.
     */
    public static String getBankModuleName(int moduleType,Context context)
    {
        switch(moduleType)
        {
            case 7:
                return context.getString(R.string.bank_module_type_iran_pay);
            case 2:
                return context.getString(R.string.bank_module_type_iran_kish);
            case 1:
                return context.getString(R.string.bank_module_type_mellat);
            case 3:
                return context.getString(R.string.bank_module_type_pasargad);
            case 4:
                return context.getString(R.string.bank_module_type_saderat);
            case 5:
                return context.getString(R.string.bank_module_type_saman);
            case 6:
                return context.getString(R.string.bank_module_type_zarin_pal);
            // Unknown types, including 0, give an empty string rather than null.
            default:
                return "";
        }

    }
    /**
     * Copies the four keys into a new instance. If any JsonReader call throws, the half-filled
     * object is discarded and null is returned.
     */
    public static BankModule fromJson(JSONObject json)
    {
        try
        {
            BankModule bankModule =new BankModule();
            bankModule.id= JsonReader.getInt(json,"id");
            bankModule.companyId=JsonReader.getInt(json,"company_id");
            bankModule.title=JsonReader.getString(json,"title");
            bankModule.type=JsonReader.getInt(json,"type");
            return bankModule;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Builds the list in array order and skips entries that fromJson rejects. An entry that is not
     * a JSON object, or a null array, makes the whole call return null instead of a partial list.
     */
    public static List<BankModule> listFromJson(JSONArray jsonArray)
    {
        try
        {
            List<BankModule> bankModuleList=new ArrayList<>();
            int count=jsonArray.length();
            for(int i=0;i<count;i++)
            {
                JSONObject j=jsonArray.getJSONObject(i);
                BankModule b=fromJson(j);
                if(b!=null)
                {
                    bankModuleList.add(b);
                }
            }
            return bankModuleList;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

}
