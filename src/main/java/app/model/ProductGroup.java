/*
 * Loads groups of product options from the server and maps them from JSON. fetchGroups posts the
 * company id to one endpoint and expects an array of groups. fetchGroupsByCategory also sends a
 * category id, to another endpoint, and expects a single group object. Both add the user's token
 * only when a user is stored, wrap the reply in an ApiResult and pass it to the caller's callback.
 * fromJson builds a group with its ProductOption list, and listFromJson applies fromJson across an
 * array.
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

public class ProductGroup extends BaseModel {
    public int id;
    public String name;
    public int order;
    public boolean contentRequire;
    public boolean titleDisable;
    /**
     * Starts empty. fromJson replaces it with the parsed list, or with a fresh empty list when
     * "options" is missing.
     */
    public List<ProductOption> options=new ArrayList<>();

    /**
     * The ApiResult's result is one ProductGroup, because the server's "result" is read as an
     * object here; it is null if fromJson fails.
     */
    public static void fetchGroupsByCategory(int categoryId,Context context, ResponseCallback c)
    {
        ApiClient apiClient= new ApiClient(context);
        String url= ApiUrls.getSpecialOptionsUrl;
        ResponseCallback cb=new ResponseCallback() {
            // Left empty; the caller's callback is reached only through onResponse below.
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String content) {
                ApiResult result=new ApiResult();
                try {
                    JSONObject responseObject=new JSONObject(content);
                    result.success=responseObject.getBoolean("success");
                    if(result.success)
                    {
                        JSONObject j=responseObject.getJSONObject("result");
                        result.result=fromJson(j);
                    }
                    // Acts as an else: fromJson does not touch result.success, so only one of the
                    // two branches runs.
                    if(!result.success)
                    {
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
                    // A body that is not JSON, or that lacks the expected keys, becomes a failure
                    // carrying the exception message.
                    result.success=false;
                    result.errors.add(error.getMessage());
                }
                c.onResult(result);
            }
        };
        ContentValues params=new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("category_id",categoryId);
        // Without a stored user the request is still sent, just without a token.
        if(UserSession.loadCurrentUser(context)!=null)
        {
            params.put("token", UserSession.loadCurrentUser(context).token);
        }
        apiClient.post( cb, url,params, false);

    }

    /**
     * result.result is a List<ProductGroup>, or null when listFromJson fails on the array.
     */
    public static void fetchGroups(Context context, ResponseCallback c)
    {
        ApiClient apiClient= new ApiClient(context);
        String url= ApiUrls.getSpecialCategoriesUrl;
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
                    if(result.success)
                    {
                        JSONArray j=responseObject.getJSONArray("result");
                        result.result=listFromJson(j);
                    }
                    if(!result.success)
                    {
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
                    result.success=false;
                    result.errors.add(error.getMessage());
                }
                c.onResult(result);
            }
        };
        ContentValues params=new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if(UserSession.loadCurrentUser(context)!=null)
        {
            params.put("token", UserSession.loadCurrentUser(context).token);
        }
        apiClient.post( cb, url,params, false);

    }

    /**
     * Reads the flat fields first; if any of them throws, null is returned. A missing or malformed
     * options array only resets options to an empty list.
     */
    public static ProductGroup fromJson(JSONObject json)
    {
        try
        {
            ProductGroup x=new ProductGroup();
            x.id=JsonReader.getInt(json,"id");
            x.name=JsonReader.getString(json,"name");
            x.order=JsonReader.getInt(json,"order");
            x.contentRequire=JsonReader.getBoolean(json,"content_require");
            x.titleDisable=JsonReader.getBoolean(json,"title_disable");
            try {
                // ProductOption.listFromJson returns null when an entry is not an object, so in
                // that case options ends up null rather than empty.
                x.options=ProductOption.listFromJson(json.getJSONArray("options"));
            }
            catch (Exception ex)
            {
                x.options=new ArrayList<>();
            }
            return x;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Skips groups that fromJson rejects. A non-object entry or a null array returns null.
     */
    public static List<ProductGroup> listFromJson(JSONArray jsonArray)
    {
        try
        {
            List<ProductGroup> list=new ArrayList<>();
            int count=jsonArray.length();
            for(int i=0;i<count;i++)
            {
                JSONObject json=jsonArray.getJSONObject(i);
                ProductGroup product=fromJson(json);
                if(product!=null)
                {
                    list.add(product);
                }
            }
            return list;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

}
