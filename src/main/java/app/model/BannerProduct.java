/*
 * Models a printable product parsed from server JSON, and offers static calls that fetch the
 * product or its galleries, upload a banner image, price an order and submit one. Each call builds
 * a ContentValues form and posts it through ApiClient. It also wraps the caller's ResponseCallback
 * in one whose onResponse parses the body into an ApiResult and always ends by calling the
 * caller's onResult. loadProduct feeds fromJson, whose files list later supplies the file id that
 * submitFileOrder uses for a design path. submitOrderItem and submitFileOrder encode sizes,
 * galleries and options with identical code.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.util.JsonReader;
import app.network.ApiClient;
import app.callback.ResponseCallback;
import com.chapiroos.app.chapiroos.core.component.OptionGroup.OptionItem;

/**
 * Product as the server returns it, plus static calls that load it and send orders for it. Every
 * request carries company_id, and carries token only when a current user is stored.
 */
public class BannerProduct extends BaseModel
{
    /**
     * The scalar fields are filled only by fromJson, each from a snake_case key, for example
     * min_length into minLength and count_type into countType.
     */
    public int id;
    public String name;
    public String description;
    public double minLength;
    public double maxLength;
    public double minWidth;
    public double maxWidth;
    public double fixedLength;
    public double fixedWidth;
    public int count;
    public String unit;
    public int countType;
    public int weight;
    public double price;
    public int status;
    public int order;
    public int side;
    public boolean dpiTolerance;
    public int sizeType;
    public double minWidthForPrint;
    public double minHeightForPrint;
    public int checkOrderSize;

    /**
     * These three lists start empty, so a product whose JSON lacks files, galleries or counts
     * exposes empty lists rather than null.
     */
    public List<GalleryCategory> galleries = new ArrayList<>();
    public List<ProductFile> files = new ArrayList<>();
    public List<OrderItem> counts = new ArrayList<>();

    /**
     * fromJson replaces options with a fresh list whenever the options key is present, but it
     * appends to banners and specialOptions in place, which relies on these initial empty lists.
     */
    public List<OptionGroup> options = new ArrayList<>();
    public List<ProductBanner> banners = new ArrayList<>();
    public List<ProductOptionItem> specialOptions = new ArrayList<>();

    /**
     * Uploads the attachment to the banner image URL with the company and product ids. On success
     * it reports an ImageInfo. Inside onResponse, every outcome, parse errors included, is passed
     * to responseCallback.onResult.
     */
    public static void uploadBannerImage(int productId, Attachment attachment, Context context, final ResponseCallback responseCallback)
    {
        ApiClient apiClient = new ApiClient(context);

        String url = ApiUrls.uploadBannerImageUrl;

        ResponseCallback fileUploadCallback = new ResponseCallback()
        {
            // This wrapper's own onResult does nothing; results reach the caller only through
            // onResponse below.
            @Override
            public void onResult(ApiResult result)
            {

            }

            @Override
            public void onResponse(String response)
            {
                ApiResult result = new ApiResult();

                try
                {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when success is missing or cannot be read as a boolean,
                    // which sends control to the catch below.
                    result.success = json.getBoolean("success");

                    if(result.success)
                    {
                        // getJSONObject throws if result is absent or not an object, so a success
                        // reply without a result object still ends as a failure in the catch.
                        result.result = ImageInfo.fromJson(json.getJSONObject("result"));
                    }
                    else
                    {
                        // On failure the server's message array is copied string by string into
                        // errors. A missing array throws, and the catch records that exception
                        // message instead.
                        JSONArray messageArray = json.getJSONArray("message");

                        int len = messageArray.length();
                        for(int i = 0; i < len; i++)
                        {
                            String message = messageArray.getString(i);
                            result.errors.add(message);
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Any parse failure, such as a missing success or message field or a non-JSON
                    // body, becomes a failed result carrying the exception message. It is never
                    // thrown to the caller.
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        // company_id is always sent, and product_id goes out as its decimal string, for example 42
        // as "42".
        params.put("company_id", Company.getCompanyId(context));
        params.put("product_id", String.valueOf(productId));

        UserSession currentUser = UserSession.loadCurrentUser(context);
        if(currentUser != null)
        {
            params.put("token", currentUser.token);
        }

        // The attachment's fileName and file go to postMultipart together with the form fields,
        // and both are read directly, so attachment must be non-null.
        apiClient.postMultipart(fileUploadCallback, url, attachment.fileName, attachment.file, params);
    }

    /**
     * Posts the order details to the price calculation URL and reports a FactorPrice. orderSize
     * and all four option collections are used without null checks, so callers must pass non-null
     * values.
     */
    public static void submitOrderItem(int productId, String orderTitle, int orderCount,
                                       String description, ImageSize orderSize,
                                       SparseIntArray singleOptions, SparseBooleanArray multipleOptions,
                                       SparseIntArray numberOptions, int designSide, List<OptionItem> complexOptions,
                                       Context context, final ResponseCallback responseCallback)
    {
        ApiClient apiClient = new ApiClient(context);

        String url = ApiUrls.calculateBannerOrderPriceUrl;

        ResponseCallback calculateOrderPriceCallback = new ResponseCallback()
        {
            // As in the other calls, this wrapper's onResult is unused, and onResponse alone
            // forwards the parsed ApiResult.
            @Override
            public void onResult(ApiResult result)
            {

            }

            @Override
            public void onResponse(String response)
            {
                ApiResult result = new ApiResult();

                try
                {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    if(result.success)
                    {
                        // A successful reply carries the priced result object, which
                        // FactorPrice.fromJson turns into result.result.
                        result.result = FactorPrice.fromJson(json.getJSONObject("result"));
                    }
                    else
                    {
                        JSONArray messageArray = json.getJSONArray("message");

                        int len = messageArray.length();
                        for(int i = 0; i < len; i++)
                        {
                            String message = messageArray.getString(i);
                            result.errors.add(message);
                        }
                    }
                }
                catch(Exception ex)
                {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));

        // loadCurrentUser is called once for this check and again on the next line to read token.
        if(UserSession.loadCurrentUser(context) != null)
        {
            params.put("token", UserSession.loadCurrentUser(context).token);
        }

        // product_id and count are stored here as Integer values, whereas loadProduct and
        // uploadBannerImage store product_id as a String.
        params.put("product_id", productId);
        params.put("title", orderTitle);
        // A null description is sent as an empty string, so the field is always present.
        params.put("description", (description != null) ? description : "");
        params.put("count", orderCount);

        // Width & Height
        double width = orderSize.width;
        double height = orderSize.height;

        // Sizes are multiplied by 100 before sending, so a width of 1.5 goes out as 150.0.
        params.put("width", width * 100);
        params.put("height", height * 100);

        // Gallery
        if(orderSize.galleryId != 0)
        {
            if(orderSize.id != 0)
            {
                params.put(String.format("galleries[%s][]", orderSize.galleryId), orderSize.id);
            }
        }

        // Design Side
        params.put("direction", designSide);

        // Single Options
        for(int i = 0; i < singleOptions.size(); i++)
        {
            int key = singleOptions.keyAt(i);

            int value = singleOptions.valueAt(i);

            // All four option collections write into the same options[id] keys, and ContentValues
            // keeps one value per key. An id present in more than one collection therefore ends
            // with the value written last: multiple over single, number over both, and complex
            // over all three. For example, single {5: 2} with number {5: 7} sends options[5] = 7.
            params.put(String.format("options[%s]", key), value);
        }

        // Multiple Options
        for(int i = 0; i < multipleOptions.size(); i++)
        {
            int key = multipleOptions.keyAt(i);

            boolean value = multipleOptions.valueAt(i);

            // Booleans are sent as they are stored, so an entry holding false is sent as false
            // rather than left out.
            params.put(String.format("options[%s]", key), value);
        }

        // Number options
        for(int i = 0; i < numberOptions.size(); i++)
        {
            int key = numberOptions.keyAt(i);

            int value = numberOptions.valueAt(i);

            params.put(String.format("options[%s]", key), value);
        }

        // Complex Options
        for(int i = 0; i < complexOptions.size(); i++)
        {
            OptionItem option = complexOptions.get(i);

            // Type 8 holds a list of values, sent one entry per element
            if(option.getType() == 8)
            {
                // For type 8, getValue must return a List whose elements are UploadItem; both
                // casts are unguarded in this method.
                List dates = (List) option.getValue();

                for(int k = 0; k < dates.size(); k++)
                {
                    // The second index is the option id plus the element's position, so option 12
                    // with three uploads sends options[12][12], options[12][13] and
                    // options[12][14], each holding that upload's path.
                    params.put(String.format("options[%s][%s]", option.getId(), option.getId() + k), ((UploadItem) dates.get(k)).getPath());
                }
            }
            else
            {
                // Other complex values are sent in string form, so a null value becomes the text
                // "null".
                params.put(String.format("options[%s]", option.getId()), String.valueOf(option.getValue()));
            }
        }

        apiClient.post(calculateOrderPriceCallback, url, params, false);
    }

    /**
     * Fetches one product and reports it parsed by fromJson. The result can be successful while
     * result.result is null, because fromJson returns null on failure.
     */
    public static void loadProduct(int productId, Context context, final ResponseCallback responseCallback)
    {
        ApiClient apiClient = new ApiClient(context);

        String url = ApiUrls.getProductUrl;

        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {

            }

            @Override
            public void onResponse(String response)
            {
                ApiResult result = new ApiResult();

                try
                {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    if(result.success)
                    {
                        // getJSONObject can still throw if result is missing or not an object, and
                        // the catch turns that into a failed result.
                        result.result = BannerProduct.fromJson(json.getJSONObject("result"));
                    }
                    else
                    {
                        JSONArray messageArray = json.getJSONArray("message");

                        int len = messageArray.length();
                        for(int i = 0; i < len; i++)
                        {
                            String message = messageArray.getString(i);
                            result.errors.add(message);
                        }
                    }
                }
                catch(Exception ex)
                {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        // The form is built as in uploadBannerImage: company_id, product_id as a string, and the
        // same optional token.
        params.put("company_id", Company.getCompanyId(context));
        params.put("product_id", String.valueOf(productId));

        UserSession currentUser = UserSession.loadCurrentUser(context);
        if(currentUser != null)
        {
            params.put("token", currentUser.token);
        }

        apiClient.post(callback, url, params, false);
    }

    /**
     * Fetches the product's gallery categories as a list. Request fields and error handling match
     * loadProduct.
     */
    public static void loadGalleries(int productId, Context context, final ResponseCallback responseCallback)
    {
        ApiClient apiClient = new ApiClient(context);

        String url = ApiUrls.productGalleryUrl;

        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {

            }

            @Override
            public void onResponse(String response)
            {
                ApiResult result = new ApiResult();

                try
                {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    if(result.success)
                    {
                        // Here result must be an array, which GalleryCategory.listFromJson turns
                        // into the list reported as result.result.
                        result.result = GalleryCategory.listFromJson(json.getJSONArray("result"));
                    }
                    else
                    {
                        JSONArray messageArray = json.getJSONArray("message");

                        int len = messageArray.length();
                        for(int i = 0; i < len; i++)
                        {
                            String message = messageArray.getString(i);
                            result.errors.add(message);
                        }
                    }
                }
                catch(Exception ex)
                {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("product_id", String.valueOf(productId));

        UserSession currentUser = UserSession.loadCurrentUser(context);
        if(currentUser != null)
        {
            params.put("token", currentUser.token);
        }

        apiClient.post(callback, url, params, false);
    }

    /**
     * Builds a product from the server JSON. If a scalar field read throws, the whole method
     * returns null. Each list section has its own catch, so a bad list does not discard the
     * product.
     */
    public static BannerProduct fromJson(JSONObject json)
    {
        BannerProduct obj;

        try
        {
            // The scalar reads all run before any list section and sit outside every inner try, so
            // a throw from one of them also skips all the list parsing.
            obj = new BannerProduct();

            obj.name = JsonReader.getString(json, "name");
            obj.description = JsonReader.getString(json, "description");
            obj.id = JsonReader.getInt(json, "id");
            obj.minLength = JsonReader.getDouble(json, "min_length");
            obj.maxLength = JsonReader.getDouble(json, "max_length");
            obj.minWidth = JsonReader.getDouble(json, "min_width");
            obj.maxWidth = JsonReader.getDouble(json, "max_width");
            obj.fixedLength = JsonReader.getDouble(json, "fixed_length");
            obj.fixedWidth = JsonReader.getDouble(json, "fixed_width");
            obj.count = JsonReader.getInt(json, "count");
            obj.unit = JsonReader.getString(json, "unit");
            obj.countType = JsonReader.getInt(json, "count_type");
            obj.weight = JsonReader.getInt(json, "weight");
            obj.price = JsonReader.getDouble(json, "price");
            obj.status = JsonReader.getInt(json, "status");
            obj.order = JsonReader.getInt(json, "order");
            obj.side = JsonReader.getInt(json, "side");
            obj.dpiTolerance = JsonReader.getBoolean(json, "dpi_tolerance");
            obj.sizeType = JsonReader.getInt(json, "size_type");
            obj.minWidthForPrint = JsonReader.getInt(json, "min_width_for_print");
            obj.minHeightForPrint = JsonReader.getInt(json, "min_height_for_print");
            obj.checkOrderSize = JsonReader.getInt(json, "check_order_size");

            // A malformed files or galleries array is replaced by an empty list.
            if(json.has("files"))
            {
                try
                {
                    JSONArray fileArray = json.getJSONArray("files");
                    // submitFileOrder later takes the id of the first entry in this list as the
                    // key for a design path.
                    obj.files = ProductFile.listFromJson(fileArray);
                }
                catch(Exception ex)
                {
                    obj.files = new ArrayList<>();
                }
            }

            if(json.has("galleries"))
            {
                try
                {
                    JSONArray galleryArray = json.getJSONArray("galleries");
                    obj.galleries = GalleryCategory.listFromJson(galleryArray);
                }
                catch(Exception ex)
                {
                    obj.galleries = new ArrayList<>();
                }
            }

            if(json.has("counts"))
            {
                try
                {
                    JSONArray countsArray = json.getJSONArray("counts");

                    // If parsing fails, counts keeps its initial empty list.
                    obj.counts = OrderItem.listFromJson(countsArray);
                }
                catch(Exception ex)
                {

                }
            }

            // Load Banners
            if(json.has("banners"))
            {
                try
                {
                    // banners is an object keyed per page, and each value holds its own banners
                    // array. All pages are merged into one flat list.
                    JSONObject bannersObject = json.getJSONObject("banners");

                    Iterator<String> keys = bannersObject.keys();
                    while(keys.hasNext())
                    {
                        String key = keys.next();

                        // A page value that is not an object, or that lacks a banners array,
                        // throws into the catch, which also drops the banners already added from
                        // earlier pages.
                        JSONObject onePageObject = bannersObject.getJSONObject(key);

                        JSONArray onePageBannersArray = onePageObject.getJSONArray("banners");

                        obj.banners.addAll(ProductBanner.listFromJson(onePageBannersArray));
                    }
                }
                catch(Exception ex)
                {
                    obj.banners = new ArrayList<>();
                }
            }

            // Load Special Options
            if(json.has("special_options"))
            {
                try
                {
                    // special_options nests two levels of objects: a group key, then an option
                    // key. Items for which fromJson returns null are skipped. Any exception
                    // discards every item collected so far.
                    JSONObject specialOptionsObject = json.getJSONObject("special_options");

                    Iterator<String> keys = specialOptionsObject.keys();
                    while(keys.hasNext())
                    {
                        String key = keys.next();

                        JSONObject groupObject = specialOptionsObject.getJSONObject(key);
                        Iterator<String> keysGroupObject = groupObject.keys();

                        while(keysGroupObject.hasNext())
                        {
                            String group_key = keysGroupObject.next();
                            JSONObject productOptionObject = groupObject.getJSONObject(group_key);

                            ProductOptionItem productOptionItem = ProductOptionItem.fromJson(productOptionObject);

                            if(productOptionItem != null)
                            {
                                obj.specialOptions.add(productOptionItem);
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    obj.specialOptions = new ArrayList<>();
                }
            }

            if(json.has("options"))
            {
                try
                {
                    // options is an object whose values are arrays, one array per group key; a
                    // value that is not an array throws and ends this section.
                    JSONObject optionsObject = json.getJSONObject("options");

                    // Unlike the special options, a failure in this section keeps the groups that
                    // were already added.
                    obj.options = new ArrayList<>();

                    Iterator<String> keys = optionsObject.keys();
                    while(keys.hasNext())
                    {
                        String key = keys.next();

                        JSONArray groupArray = optionsObject.getJSONArray(key);

                        // The first element of each group's array supplies the group's own fields,
                        // and the whole array is then parsed as that group's options. An empty
                        // array throws here and stops parsing of the remaining groups.
                        JSONObject groupObject = groupArray.getJSONObject(0);

                        // A group for which OptionGroup.fromJson returns null is skipped, and
                        // parsing continues with the next key.
                        OptionGroup optionGroup = OptionGroup.fromJson(groupObject);

                        if(optionGroup != null)
                        {
                            // The options come from the same array, so the element that supplied
                            // the group's own fields is also parsed as one of its options.
                            optionGroup.options = ProductOptionPrice.listFromJson(groupArray);

                            obj.options.add(optionGroup);
                        }
                    }
                }
                catch(Exception ex)
                {

                }
            }
        }
        catch(Exception ex)
        {
            // Callers get null instead of a partly filled product.
            return null;
        }

        // This line is reached only when no scalar read threw, and each list section has already
        // settled its own failures in its own catch.
        return obj;
    }

    /**
     * Submits the order to the order URL and reports the created UserOrder. The request fields
     * match submitOrderItem, with the design path added. product is read only when designPath is
     * non-null, and in that case it must be non-null.
     */
    public static void submitFileOrder(int productId, BannerProduct product, String designPath, String orderTitle, int orderCount,
                                       String description, ImageSize orderSize,
                                       SparseIntArray singleOptions, SparseBooleanArray multipleOptions,
                                       SparseIntArray numberOptions, int designSide, List<OptionItem> complexOptions,
                                       Context context, final ResponseCallback responseCallback)
    {
        ApiClient apiClient = new ApiClient(context);

        String url = ApiUrls.submitOrderUrl;

        ResponseCallback submitOrderResponse = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResult result)
            {

            }

            @Override
            public void onResponse(String response)
            {
                ApiResult result = new ApiResult();

                try
                {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    if(result.success)
                    {
                        // The created order object under result is parsed by UserOrder.fromJson
                        // into result.result.
                        JSONObject orderObject = json.getJSONObject("result");
                        result.result = UserOrder.fromJson(orderObject);
                    }
                    else
                    {
                        JSONArray messageArray = json.getJSONArray("message");

                        int len = messageArray.length();
                        for(int i = 0; i < len; i++)
                        {
                            String message = messageArray.getString(i);
                            result.errors.add(message);
                        }
                    }
                }
                catch(Exception ex)
                {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        // company_id, token, product_id, title, description and count are set exactly as in
        // submitOrderItem, with a null description sent as an empty string.
        params.put("company_id", Company.getCompanyId(context));

        if(UserSession.loadCurrentUser(context) != null)
        {
            params.put("token", UserSession.loadCurrentUser(context).token);
        }

        params.put("product_id", productId);
        params.put("title", orderTitle);
        params.put("description" , (description != null) ? description : "");
        params.put("count" , orderCount);

        // Width & Height
        double width = orderSize.width;
        double height = orderSize.height;

        // Sizes are scaled by 100 here too, so a height of 2 goes out as 200.0.
        params.put("width" , width * 100);
        params.put("height", height * 100);

        // Design Side
        params.put("direction" , designSide);

        // Design
        if(designPath != null)
        {
            if(product.files != null && product.files.size() > 0)
            {
                // The design path is sent under the id of the first product file, for example
                // files[7]. If the product has no files, the path is not sent.
                params.put(String.format("files[%s]", product.files.get(0).id), designPath);
            }
        }

        // Gallery
        if(orderSize.galleryId != 0)
        {
            if(orderSize.id != 0)
            {
                // This follows the same rule as submitOrderItem: one gallery entry, sent only when
                // both galleryId and id are non-zero.
                params.put(String.format("galleries[%s][]", orderSize.galleryId) , orderSize.id);
            }
        }

        // Single Options
        for (int i = 0; i < singleOptions.size(); i++)
        {
            int key = singleOptions.keyAt(i);

            int value = singleOptions.valueAt(i);

            // The option loops run in the same order as in submitOrderItem, so on a shared
            // options[id] key the later collection's value overwrites the earlier one.
            params.put(String.format("options[%s]", key), value);
        }

        // Multiple Options
        for(int i = 0; i < multipleOptions.size(); i++)
        {
            int key = multipleOptions.keyAt(i);

            boolean value = multipleOptions.valueAt(i);

            params.put(String.format("options[%s]", key), value);
        }

        // Number options
        for(int i = 0; i < numberOptions.size(); i++)
        {
            int key = numberOptions.keyAt(i);

            int value = numberOptions.valueAt(i);

            params.put(String.format("options[%s]", key), value);
        }

        // Complex Options
        for(int i = 0; i < complexOptions.size(); i++)
        {
            OptionItem option = complexOptions.get(i);

            // Type 8 holds a list of values, sent one entry per element
            if(option.getType() == 8)
            {
                // As in submitOrderItem, a type 8 value must be a List, and each of its elements
                // is cast to UploadItem.
                List dates = (List) option.getValue();

                for(int k = 0; k < dates.size(); k++)
                {
                    // The indexing matches submitOrderItem: the second index starts at the option
                    // id and rises by one per element.
                    params.put(String.format("options[%s][%s]", option.getId(), option.getId() + k), ((UploadItem) dates.get(k)).getPath());
                }
            }
            else
            {
                // Non-list values are converted with String.valueOf, so numbers and booleans
                // arrive in their text form.
                params.put(String.format("options[%s]", option.getId()), String.valueOf(option.getValue()));
            }
        }

        // designPath, when sent, travels only as a text field in this same form post, and no file
        // is uploaded by this method.
        apiClient.post(submitOrderResponse, url, params, false);
    }
}
