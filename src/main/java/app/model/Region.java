/*
 * Loads the list of regions from the server and maps them from JSON. fetchRegions chooses the
 * request form from the company info: with stored company info it posts the company id, and
 * without it it sends a plain GET. Either way the response handler reads success, result or
 * message. It then calls the caller's callback with one ApiResult whose result comes from
 * listFromJson.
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

public class Region extends BaseModel {
    public int id;
    public String name;
    public int code;

    public static void fetchRegions(Context context, ResponseCallback c)
    {
        ApiClient apiClient= new ApiClient(context);
        String url= ApiUrls.getStatesUrl;
        ResponseCallback cb=new ResponseCallback() {
            // Left empty; the caller hears only from onResponse.
            @Override
            public void onResult(ApiResult result) {

            }

            @Override
            public void onResponse(String content) {
                ApiResult result=new ApiResult();
                try {
                    JSONObject responseObject=new JSONObject(content);
                    result.success=responseObject.getBoolean("success");
                    // On success, result is a List<Region>, or null if the array holds a
                    // non-object entry.
                    if(result.success)
                    {
                        JSONArray j=responseObject.getJSONArray("result");
                        result.result=listFromJson(j);
                    }
                    else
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
        // Company info decides the request form: posting company_id needs it, and no token is sent
        // in either case.
        if(Company.loadCompanyInfo(context)!=null) {
            ContentValues params = new ContentValues();
            params.put("company_id", Company.getCompanyId(context));
            apiClient.post(cb, url, params, false);
        }
        else
        {
            // Plain GET to the same URL, with no parameters.
            apiClient.get(cb, url);
        }

    }

    /**
     * Reads three keys; if any read throws, the result is null.
     */
    public static Region fromJson(JSONObject json)
    {
        try
        {
            Region region=new Region();
            region.id= JsonReader.getInt(json,"id");
            region.name= JsonReader.getString(json,"name");
            region.code= JsonReader.getInt(json,"code");
            return region;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Skips regions that fromJson rejects. A null array or a non-object entry returns null.
     */
    public static List<Region> listFromJson(JSONArray jsonArray)
    {
        try {
            List<Region> l = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                Region r = fromJson(j);
                if (r != null) {
                    l.add(r);
                }
            }
            return l;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
