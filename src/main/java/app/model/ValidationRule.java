/*
 * Fetches the company's registration field rules from the server and parses them into
 * ValidationRule objects delivered in an ApiResult. While building the list, listFromJson drops
 * every rule with code 7. After each rule with code 10, it appends a code 7 copy built by
 * addFallbackRule. Callers therefore see code 7 rules only as copies of code 10 rules.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

public class ValidationRule extends BaseModel
{

    public int id;
    public int companyId;
    public int code;
    public String desc;
    public boolean req;
    public boolean reqPartner;
    public boolean show;


    public ValidationRule()
    {
    }


    /**
     * Posts the company id to the register fields endpoint. Each response is parsed and passed to
     * callback.onResult with either the rule list or the server's messages.
     */
    public static void fetchRules(final Context context, final ResponseCallback callback)
    {
        ApiClient client = new ApiClient(context);
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(String responseText)
            {
                final ApiResult result = new ApiResult();
                try
                {
                    JSONObject object = new JSONObject(responseText);
                    result.success = object.getBoolean("success");
                    if (result.success)
                    {
                        result.result = listFromJson(object.getJSONArray("result"));
                    } else
                    {
                        // Failures carry message as an array of strings. A malformed body or a
                        // missing key falls to the catch, which sets success to false and adds the
                        // exception message, which may be null.
                        JSONArray messages = object.getJSONArray("message");
                        int count = messages.length();
                        for (int i = 0; i < count; i++)
                        {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e)
                {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }


            @Override
            public void onResult(ApiResult result)
            {
            }

        };
        ContentValues values = new ContentValues();
        values.put("company_id", Company.getCompanyId(context));
        client.post(responseCallback, ApiUrls.getRegisterFieldsUrl, values, false);
    }


    /**
     * If any read throws, this returns null, and listFromJson then skips that rule.
     */
    public static ValidationRule fromJson(JSONObject o)
    {
        try
        {
            ValidationRule item = new ValidationRule();
            item.id = JsonReader.getInt(o, "id");
            item.companyId = JsonReader.getInt(o, "company_id");
            item.code = JsonReader.getInt(o, "code");
            item.desc = JsonReader.getString(o, "desc");
            item.req = JsonReader.getBoolean(o, "req");
            item.reqPartner = JsonReader.getBoolean(o, "req_partner");
            item.show = JsonReader.getBoolean(o, "show");


            return item;
        } catch (Exception ignored)
        {
        }
        return null;
    }


    public static List<ValidationRule> listFromJson(JSONArray array)
    {
        try
        {
            List<ValidationRule> list = new ArrayList<>();

            int count = array.length();
            for (int i = 0; i < count; i++)
            {
                ValidationRule item = fromJson(array.getJSONObject(i));
                if (item == null)
                {
                    continue;
                }

                // rules with code 7 are dropped and rebuilt from the code 10 rule
                if (item.code != 7)
                {
                    list.add(item);
                }
                
                // This test runs after the code 7 test, so each code 10 rule is listed before its
                // copy. Input codes 3, 7, 10 give 3, 10, 7, and two code 10 rules give two copies.
                if (item.code == 10)
                {
                    addFallbackRule(list, item);
                }
            }

            return list;
        } catch (Exception ignored)
        {
        }
        return null;
    }

    
    /**
     * Copies every field except id from the code 10 rule, so the copy carries the same description
     * and the same required and shown flags.
     */
    private static void addFallbackRule(List<ValidationRule> items, ValidationRule item)
    {
        ValidationRule compatibility = new ValidationRule();
        compatibility.code = 7;
        compatibility.companyId = item.companyId;
        compatibility.desc = item.desc;
        compatibility.req = item.req;
        compatibility.reqPartner = item.reqPartner;
        compatibility.show = item.show;
        // Random is seeded with the fixed value 7, so every call produces the same id, and all
        // fallback rules share it.
        compatibility.id = Math.abs(new Random(7).nextInt());
        items.add(compatibility);
    }
}
