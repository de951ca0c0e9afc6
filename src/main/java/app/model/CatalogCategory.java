/*
 * Loads catalog categories and their products from the server and parses them into CatalogCategory
 * trees. Each fetch method posts company_id, and category_id where needed, through ApiClient. Its
 * inner callback's onResponse builds an ApiResult and hands it to the caller's callback. On
 * success, result holds the parsed data; otherwise errors holds the server's message strings or
 * the exception text. fromJson and parseList call each other to read nested categories to any
 * depth, and both return null instead of throwing.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.util.JsonReader;
import app.network.ApiClient;
import app.callback.ResponseCallback;

/**
 * Operations with a category
 */
public class CatalogCategory extends BaseModel {
    /**
     * categories and products hold the nested children from the JSON. They are null when that
     * array is absent or cannot be parsed.
     */
    public int categoryId, companyId, productTypeId, parentId;
    public String name;
    public int order;
    public String imagePath, description, quickOrderName;
    public int status, productCount;
    public boolean showTable;
    public int pedigree;
    public List<CatalogCategory> categories;
    public List<Product> products;

    // a method for loading the categories and products of a category
    public static void fetchProducts(int categoryId, final Context context, ResponseCallback callback){
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getCategoriesAndProductsUrl;
        // This callback's onResult is left empty. All the work is in onResponse, which ends by
        // calling the caller's callback once, whether parsing succeeded or not.
        ResponseCallback myCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or non-boolean "success" throws into the catch, so a malformed
                    // reply is reported as a failure carrying the exception message.
                    result.success = json.getBoolean("success");
                    if (result.success){
                        JSONObject item = json.getJSONObject("result");
                        List<CatalogCategory> categories = new ArrayList<>();
                        List<Product> products = new ArrayList<>();
                        if (item.has("categories")){
                            // If the key is missing, the empty list from above is kept. If parsing
                            // fails, parseList replaces it with null.
                            categories = CatalogCategory.parseList(item.getJSONArray("categories"));
                        }
                        if (item.has("products")){
                            products = Product.listFromJson(item.getJSONArray("products"));
                        }
                        // The result is a two-element list: index 0 is the List<CatalogCategory> and
                        // index 1 is the List<Product>. Callers read it by position and cast, so
                        // this order must not change.
                        List<Object> items = new ArrayList<>();
                        items.add(categories);
                        items.add(products);
                        result.result = items;
                    } else {
                        // On failure, "message" must be an array of strings, and each one becomes
                        // an error entry in order. If it is missing, the catch adds the exception
                        // text instead.
                        JSONArray errors = json.getJSONArray("message");
                        for (int index=0; index < errors.length(); index++){
                            String message = errors.getString(index);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e){
                    // success is forced to false even if the server sent true. result.result is
                    // only assigned after both lists are built, so it is never left half-filled
                    // here.
                    result.success = false;
                    result.errors.add(e.getMessage());
                }
                callback.onResult(result);
            }
            @Override
            public void onResult(ApiResult response) {

            }
        };
        ContentValues params = new ContentValues();
        // company_id comes from Company.getCompanyId and is sent with every request in this class.
        params.put("company_id", Company.getCompanyId(context));
        // A categoryId of 0 leaves category_id out of the request entirely rather than sending
        // "0".
        if (categoryId != 0){
            params.put("category_id", String.valueOf(categoryId));
        }
        apiClient.post(myCallback, url, params, false);
    }
    // a method for loading the categories of the company
    public static void fetchCategories(final Context context, ResponseCallback callback){
        ApiClient apiClient = new ApiClient(context);
        // Same flow as fetchProducts, but on success result is a single List<CatalogCategory>
        // rather than a two-element list.
        String url = ApiUrls.getMenusUrl;
        ResponseCallback myCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");
                    if (result.success){
                        JSONArray items = json.getJSONArray("result");
                        // parseList returns null instead of throwing, so a result array with a
                        // non-object element gives success true and a null result. Callers must
                        // null-check.
                        result.result = CatalogCategory.parseList(items);
                    } else {
                        JSONArray errors = json.getJSONArray("message");
                        for (int index=0; index < errors.length(); index++){
                            String message = errors.getString(index);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e){
                    result.success = false;
                    result.errors.add(e.getMessage());
                }
                callback.onResult(result);
            }
            @Override
            public void onResult(ApiResult response) {

            }
        };
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        apiClient.post(myCallback, url, params, false);
    }
    // a method for loading the categories for a category
    public static void fetchSubCategories(int categoryId, final Context context, ResponseCallback callback){
        ApiClient apiClient = new ApiClient(context);
        // Unlike fetchProducts, category_id is always sent here, even when categoryId is 0.
        String url = ApiUrls.getCategoryParentsUrl;
        ResponseCallback myCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResult result = new ApiResult();
                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");
                    if (result.success){
                        JSONArray items = json.getJSONArray("result");
                        // As in fetchCategories, result can be null while success is still true.
                        result.result = CatalogCategory.parseList(items);
                    } else {
                        JSONArray errors = json.getJSONArray("message");
                        for (int index=0; index < errors.length(); index++){
                            String message = errors.getString(index);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e){
                    result.success = false;
                    result.errors.add(e.getMessage());
                }
                callback.onResult(result);
            }
            @Override
            public void onResult(ApiResult response) {

            }
        };
        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("category_id", String.valueOf(categoryId));
        apiClient.post(myCallback, url, params, false);
    }
    // a method for parsing a json object to a category
    public static CatalogCategory fromJson(JSONObject json){
        try {
            // Any exception from the scalar reads makes the whole category null, and parseList
            // then drops it.
            CatalogCategory item = new CatalogCategory();
            // The JSON "id" becomes categoryId. The other fields use the snake_case key of the
            // same meaning.
            item.categoryId = JsonReader.getInt(json, "id");
            item.companyId = JsonReader.getInt(json, "company_id");
            item.productTypeId = JsonReader.getInt(json, "product_type_id");
            item.parentId = JsonReader.getInt(json, "parent_id");
            item.name = JsonReader.getString(json, "name");
            item.order = JsonReader.getInt(json, "order");
            item.imagePath = JsonReader.getString(json, "image_path");
            item.description = JsonReader.getString(json, "description");
            item.quickOrderName = JsonReader.getString(json, "quick_order_name");
            item.status = JsonReader.getInt(json, "status");
            item.productCount = JsonReader.getInt(json, "product_count");
            item.showTable = JsonReader.getBoolean(json, "show_table");
            item.pedigree = JsonReader.getInt(json, "pedigree");
            // The nested arrays are read in their own try blocks. A missing or malformed
            // "categories" or "products" then leaves that field null instead of dropping the whole
            // category. This call recurses through parseList, so sub-categories are read to any
            // depth.
            try {
                item.categories = CatalogCategory.parseList(json.getJSONArray("categories"));
            } catch (Exception e2){
                item.categories = null;
            }
            try {
                item.products = Product.listFromJson(json.getJSONArray("products"));
            } catch (Exception e2){
                item.products = null;
            }
            return item;
        } catch (Exception e){
            return null;
        }
    }
    // a method for parsing a json array to categories
    public static List<CatalogCategory> parseList(JSONArray results){
        try {
            List<CatalogCategory> items = new ArrayList<>();
            // length() is evaluated on every pass. It must be called on a non-null array, or the
            // catch returns null.
            for (int index=0; index < results.length(); index++){
                CatalogCategory item = fromJson(results.getJSONObject(index));
                // Elements that fromJson could not read are dropped. Any other exception, such as
                // a non-object element or a null array, makes the method return null instead of a
                // list.
                if (item != null)
                    items.add(item);
            }
            return items;
        } catch (Exception e){
            return null;
        }
    }
}
