/*
 * Holds a printable product's settings as read from the server's JSON, prices an order for it, and
 * tracks the user's choices of files, galleries and options before an order is submitted.
 * fetchProduct posts a request and hands either the parsed Product or the error messages to the
 * caller's callback inside an ApiResult. calculateTotal does the pricing. It sets the shared
 * coefficient field, gets the size and count price from calculateSizePrice, calculateUnitPrice and
 * the block methods, adds each enabled option's price, and rounds the sum with the company's
 * rounding step. The setter methods record selections on the nested files and options lists, and
 * the validate methods read those same lists to stop an incomplete order with a message.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.chapSohrabi.R;

import app.api.ApiUrls;
import app.network.ApiClient;
import app.callback.ResponseCallback;
import app.util.AppUtils;
import app.util.JsonReader;

public class Product extends BaseModel {

    public int id;
    public int companyId;
    public int userId;
    public int zinkId;
    public int categoryId;
    public String name;
    public double minLength;
    public double maxLength;
    public double minWidth;
    public double maxWidth;
    public double fixedLength;
    public double fixedWidth;
    public int count;
    public int type;
    public int countType;
    public float weight;
    public float price;
    public String description;
    public String appDescription;
    public long createDate;
    public long updateDate;
    public int status;
    public int order;
    public int side;
    public boolean edition;
    public int editionCount;
    public int fileCount;
    public boolean useMinimum;
    public String hint;
    public boolean fixedSizesOnly;
    public String imagePath;
    public String templateFilePath;
    public boolean dpiCheck;
    public int dpiTolerance;
    public boolean showSize; //نمایش بخش مقایسه اندازه ها
    public int sizeType; //1: ملکی , 2: توافقی

    public boolean notShowSize; //نشان دادن اندازه به کاربر
    public boolean reSubmit; //امکان ثبت سفارش مجدد
    public int dpiResolution; //رزولوشن مورد نظر برای چاپ
    public float baseWidth; //عرض پایه محصول
    public float baseHeight; //ارتفاع پایه محصول
    public boolean setBaseDimension; //فعال بودن ابعاد پایه محصول
    public int lp; //کمترین قیمت
    public float depositPercent; //درصد پیش پرداخت قابل قبول برای سفارش
    public boolean colorModeValidation; //برسی رنگ
    public boolean isBestLat; //چیدمان با کمترین پرت
    public boolean titleDisable; //برای حذف عنوان محصول
    public String unit;
    public boolean privateProduct; //خصوصی بودن یا نبودن محصول
    public boolean checkOrderSize;
    public int mode;

    public List<GalleryCategory> galleries;
    public List<ProductFile> files;
    /**
     * The pricing methods read only the first entry here. Its countType decides how a count is
     * matched against its prices tiers: 0 is unlimited, 1 is range and 2 is fixed.
     */
    public List<OrderItem> counts;
    public List<ProductSize> sizes;
    public List<OptionGroup> options;

    public static void fetchProduct(int productId, Context context, final ResponseCallback callback) {
        ApiClient apiClient = new ApiClient(context);
        String url = ApiUrls.getProductUrl;

        // Only onResponse does work here. It turns the raw response text into an ApiResult and
        // passes it to the caller's callback, so this wrapper's onResult has nothing to do.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResult result) {
            }

            @Override
            public void onResponse(String result) {
                ApiResult apiResult = new ApiResult();
                // Any failure while parsing, such as text that is not JSON or a missing success
                // key, is caught below and reported as a failed ApiResult carrying the exception
                // message, so the caller's callback runs for each response handled here.
                try {
                    JSONObject jObj = new JSONObject(result);
                    apiResult.success = jObj.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = Product.fromJson(jObj.getJSONObject("result"));
                    } else {
                        // On failure the server's messages are read as a JSON array of strings,
                        // and each one becomes an entry in errors.
                        JSONArray jmessage = jObj.getJSONArray("message");
                        for (int index = 0; index < jmessage.length(); index++) {
                            String message = jmessage.getString(index);
                            apiResult.errors.add(message);
                        }
                    }

                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }
        };

        ContentValues postData = new ContentValues();
        postData.put("company_id", Company.getCompanyId(context));
        postData.put("product_id", String.valueOf(productId));
        UserSession user = UserSession.loadCurrentUser(context);
        // The token is sent only when a user session is stored, so the request still goes out
        // without one.
        if (user != null)
            postData.put("token", user.token);

        apiClient.post(responseCallback, url, postData, false);
    }

    public static Product fromJson(JSONObject obj) {
        // If any scalar read throws, the whole parse returns null, and listFromJson treats that
        // entry as one to skip.
        try {

            Product c = new Product();
            c.id = JsonReader.getInt(obj, "id");
            c.companyId = JsonReader.getInt(obj, "company_id");
            c.userId = JsonReader.getInt(obj, "user_id");
            c.zinkId = JsonReader.getInt(obj, "zink_id");
            c.categoryId = JsonReader.getInt(obj, "category_id");
            c.name = JsonReader.getString(obj, "name");
            c.minLength = JsonReader.getDouble(obj, "min_length");
            c.maxLength = JsonReader.getDouble(obj, "max_length");
            c.minWidth = JsonReader.getDouble(obj, "min_width");
            c.maxWidth = JsonReader.getDouble(obj, "max_width");
            c.fixedLength = JsonReader.getDouble(obj, "fixed_length");
            c.fixedWidth = JsonReader.getDouble(obj, "fixed_width");
            c.count = JsonReader.getInt(obj, "count");
            c.type = JsonReader.getInt(obj, "type");
            c.countType = JsonReader.getInt(obj, "count_type");
            c.weight = JsonReader.getFloat(obj, "weight");
            c.price = JsonReader.getFloat(obj, "price");
            c.description = JsonReader.getString(obj, "description");
            c.appDescription = JsonReader.getString(obj, "app_description");
            c.createDate = JsonReader.getLong(obj, "create_date");
            c.updateDate = JsonReader.getLong(obj, "update_date");
            c.status = JsonReader.getInt(obj, "status");
            c.order = JsonReader.getInt(obj, "order");
            c.side = JsonReader.getInt(obj, "side");
            c.edition = JsonReader.getBoolean(obj, "edition");
            c.imagePath = JsonReader.getString(obj, "image_path");
            c.templateFilePath = JsonReader.getString(obj, "template_file_path");
            c.dpiCheck = JsonReader.getBoolean(obj, "dpi_check");
            c.dpiTolerance = JsonReader.getInt(obj, "dpi_tolerance");
            c.showSize = JsonReader.getBoolean(obj, "show_size");
            c.reSubmit = JsonReader.getBoolean(obj, "re_submit");
            c.checkOrderSize = JsonReader.getBoolean(obj, "check_order_size");
            c.sizeType = JsonReader.getInt(obj, "size_type");
            c.notShowSize = JsonReader.getBoolean(obj, "not_show_size");
            c.dpiResolution = JsonReader.getInt(obj, "dpi_resolution");
            c.baseWidth = JsonReader.getFloat(obj, "base_width");
            c.baseHeight = JsonReader.getFloat(obj, "base_height");
            c.setBaseDimension = JsonReader.getBoolean(obj, "set_base_dimension");
            c.lp = JsonReader.getInt(obj, "lp");
            c.depositPercent = JsonReader.getFloat(obj, "deposit_percent");
            c.colorModeValidation = JsonReader.getBoolean(obj, "color_mode_validation");
            c.isBestLat = JsonReader.getBoolean(obj, "best_lat");
            c.titleDisable = JsonReader.getBoolean(obj, "title_disable");
            c.unit = JsonReader.getString(obj, "unit");
            c.useMinimum = JsonReader.getBoolean(obj, "use_minimum");
            c.hint = JsonReader.getString(obj, "hint");
            c.fixedSizesOnly = JsonReader.getBoolean(obj, "fixed_sizes_only");
            c.privateProduct = JsonReader.getBoolean(obj, "private");

            // Each nested list is parsed in its own try, so a malformed list leaves only that
            // field null and the product is still returned.
            if (obj.has("files")) {
                try {
                    c.files = ProductFile.listFromJson(obj.getJSONArray("files"));
                } catch (Exception e) {

                }
            }
            if (obj.has("sizes")) {
                try {
                    c.sizes = ProductSize.listFromJson(obj.getJSONArray("sizes"));
                } catch (Exception e) {

                }
            }
            if (obj.has("galleries")) {
                try {
                    c.galleries = GalleryCategory.listFromJson(obj.getJSONArray("galleries"));
                } catch (Exception e) {

                }
            }
            if (obj.has("counts"))//قیمت بلوک برای محصولات ملکی
                try {
                    c.counts = OrderItem.listFromJson(obj.getJSONArray("counts"));
                } catch (Exception e) {

                }
            if (obj.has("options")) {
                try {
                    // options is an object whose values are arrays of option prices. The first
                    // element of each array also carries the group's own fields, so it is read
                    // once as the OptionGroup and then the whole array is read as that group's
                    // options. An empty array throws here, which ends the loop while keeping the
                    // groups added so far in c.options.
                    JSONObject jOptionGroup = obj.getJSONObject("options");
                    c.options = new ArrayList<>();
                    Iterator<String> keys = jOptionGroup.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray optionGroups = jOptionGroup.getJSONArray(key);
                        OptionGroup group = OptionGroup.fromJson(optionGroups.getJSONObject(0));
                        group.options = ProductOptionPrice.listFromJson(optionGroups);
                        c.options.add(group);
                    }

                } catch (Exception e) {

                }
            }

            return c;
        } catch (Exception ex) {
            return null;
        }
    }

    public static List<Product> listFromJson(JSONArray arr) {
        try {

            List<Product> items = new ArrayList<>();
            for (int index = 0; index < arr.length(); index++) {
                JSONObject obj = arr.getJSONObject(index);
                Product pro = Product.fromJson(obj);
                // Entries that failed to parse and products flagged private are dropped. An
                // exception while reading the array itself, such as a non-object element, makes
                // the whole result null.
                if (pro != null && !pro.privateProduct) {
                    items.add(pro);
                }
            }
            return items;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Rounds to the nearest multiple of the company's settingRoundAmount, or to the nearest whole
     * unit when no company info is stored or the step is 0. Example: with a step of 500 and an
     * amount of 12340, 12340 / 500 = 24.68 rounds to 25, and 25 × 500 gives 12500.
     */
    public static double roundPrice(Context context, double amount) {
        Company company = Company.loadCompanyInfo(context);
        if (company != null && company.settingRoundAmount != 0) {
            return Math.round(company.settingRoundAmount * Math.round(amount / company.settingRoundAmount));
        } else {
            return Math.round(amount);
        }
    }

    /**
     * Volume coefficient used only by calculateUnitPrice when base dimensions are off. It keeps
     * the last value set by calculateTotal and starts at 1.
     */
    public double coefficient = 1;

    /**
     * Prices one order line: the size and count price from calculateSizePrice, plus each enabled
     * option priced against that base, rounded by roundPrice. counts must hold at least one entry,
     * and for count type 2 its first tier must exist, since both are read here directly.
     */
    public double calculateTotal(double width, double height, int totalUnit, int quantity, double coefficient, Context context) {
        // This must be set before any unit price is computed, because calculateUnitPrice reads the
        // field rather than a parameter.
        this.coefficient = coefficient; //ضریب حجمی

        calculateUnitPrice(width, height);
        double totalPrice = this.calculateSizePrice(totalUnit, width, height, quantity);
        // For fixed tiers (type 2) the first tier's count is passed to the options as the
        // multiple; for other types it stays 1.
        int multiQty = 1;
        if (counts.get(0).countType == 2)
            multiQty = counts.get(0).prices.get(0).count;

        // Options are priced on a resolved count. Range tiers (type 1) use the raw totalUnit.
        // Other types go through resolveCount, which returns totalUnit unchanged for type 0 and
        // the matched tier's count for type 2.
        int taxableQty = totalUnit;
        if (counts.get(0).countType != 1)
            taxableQty = this.resolveCount(totalUnit);

        double optionPrice = 0;

        if (options != null && options.size() > 0) {
            for (OptionGroup group : options) {
                if (group.options != null && group.options.size() > 0) {
                    for (ProductOptionPrice option : group.options) {
                        if (option.enabled) {
                            List<UploadItem> files;
                            if (option.optionGroupType == 8) {
                                files = (List<UploadItem>) option.value;
                            }

                            // Each option sees the size price before any option is added, so
                            // options do not compound on each other. Its price is then multiplied
                            // by the quantity set through setOptionQuantity.
                            double price = option.calculatePrice(totalPrice, multiQty, taxableQty, quantity);
                            optionPrice += (price * option.getQuantity());
                        }

                    }
                }
            }
        }

        totalPrice += optionPrice;
        return roundPrice(context, totalPrice);
    }

    /**
     * Maps a requested count to the count actually billed, using the first counts entry. It
     * returns 0 when counts is empty, when a fixed tier id is not found, or for an unknown count
     * type.
     */
    public int resolveCount(int count) {
        if (this.counts == null || this.counts.size() == 0)
            return 0;

        switch (this.counts.get(0).countType) {
            case 2:
                // Fixed tiers match on the tier's id field and return its count field.
                for (PriceTier item : this.counts.get(0).prices) {
                    // Fixed tiers match the requested value against the tier id, not against its
                    // count.
                    if (item.id == count)
                        return item.count;
                }
                return 0;

            // Range tiers are scanned in list order and the first tier at or above the request
            // wins: with tiers 100, 500 and 1000, a request of 300 gives 500. A request above
            // every tier is returned unchanged, so 2000 gives 2000.
            case 1://محاسبه پله ای
                for (PriceTier item : this.counts.get(0).prices) {
                    if (item.count >= count)
                        return item.count;
                }
                this.counts.get(0).prices.size();
                return count;

            case 0:
                return count;
        }

        return 0;

    }

    /**
     * Records an upload against the first file whose id matches orderItemId, and validateFiles
     * then counts that file as supplied. With no files, or no match, nothing changes.
     */
    public void setFileUploadResult(int orderItemId, UploadedFile result) {
        if (this.files == null || this.files.size() == 0)
            return;

        for (int index = 0; index < this.files.size(); index++) {
            if (this.files.get(index).id == orderItemId) {
                this.files.get(index).uploadResult = result;
                break;
            }
        }
    }

    /**
     * Sets the quantity on every option with a matching id across all groups, unlike
     * setOptionEnabled, which stops at the first match. calculateTotal multiplies each enabled
     * option's price by this quantity.
     */
    public void setOptionQuantity(int optionId, int value) {
        if (this.options == null || this.options.size() == 0)
            return;

        for (OptionGroup group : this.options) {
            for (int index = 0; index < group.options.size(); index++) {
                if (group.options.get(index).id == optionId) {
                    group.options.get(index).setQuantity(value);
                }
            }

        }
    }

    /**
     * Enabling stores _value on the option, and disabling clears it to null. A group of type 2 or
     * 3 acts as a single choice: every other option in it is disabled and cleared, whether the
     * matched option is being enabled or disabled.
     */
    public void setOptionEnabled(int optionId, boolean _enable, Object _value) {
        if (this.options == null || this.options.size() == 0)
            return;

        boolean break_loop = false;
        for (int groupIndex = 0; groupIndex < this.options.size(); groupIndex++) {
            if (this.options.get(groupIndex).options == null || this.options.get(groupIndex).options.size() == 0)
                continue;

            int optionCount = this.options.get(groupIndex).options.size();
            for (int optionIndex = 0; optionIndex < optionCount; optionIndex++) {
                if (this.options.get(groupIndex).options.get(optionIndex).id != optionId)
                    continue;

                this.options.get(groupIndex).options.get(optionIndex).enabled = _enable;
                ProductOptionPrice currentOption = this.options.get(groupIndex).options.get(optionIndex);
                if (_enable) {
                    currentOption.value = _value;
                } else {
                    currentOption.value = null;
                }

                if (this.options.get(groupIndex).type == 2 ||
                        this.options.get(groupIndex).type == 3) {
                    for (int otherIndex = 0; otherIndex < optionCount; otherIndex++)
                        if (this.options.get(groupIndex).options.get(otherIndex).id != optionId) {
                            this.options.get(groupIndex).options.get(otherIndex).value = null;
                            this.options.get(groupIndex).options.get(otherIndex).enabled = false;
                        }
                }

                // Only the first option with this id is changed, and this flag lets the outer loop
                // stop too.
                break_loop = true;
                break;
            }

            if (break_loop)
                break;
        }
    }

    /**
     * Stops at the first required file that has no upload result, shows the formatted message with
     * that file's name, and returns false.
     */
    public boolean validateFiles(Context context) {
        if (this.files == null || this.files.size() == 0)
            return true;

        for (ProductFile item : this.files) {
            if (item.required && item.uploadResult == null) {
                String errorMsg = String.format(context.getString(R.string.error_submit_order_validation), item.name);
                AppUtils.showMessage(context, errorMsg);
                return false;
            }
        }

        return true;
    }

    public boolean validateGalleries(Context context) {
        if (this.galleries == null || this.galleries.size() == 0)
            return true;

        // Each category gets two checks. A required category needs at least one selected item, and
        // a category without multi may hold at most one. The first category that fails either
        // check shows its message and returns false.
        for (GalleryCategory category : this.galleries) {
            if (category.require) {
                if (category.galleries == null || category.galleries.size() == 0) {
                    String errorMsg = String.format(context.getString(R.string.error_submit_order_validation), category.name);
                    AppUtils.showMessage(context, errorMsg);
                    return false;
                }
            }
            if (!category.multi && category.galleries != null && category.galleries.size() > 1) {
                String errorMsg = String.format(context.getString(R.string.error_submit_order_validation_galley_multi), category.name);
                AppUtils.showMessage(context, errorMsg);
                return false;
            }

        }

        return true;
    }

    public boolean validateOptionGroups(Context context) {
        if (this.options == null || this.options.size() == 0)
            return true;

        boolean enabled;
        for (OptionGroup group : this.options) {
            if (group.require) {
                // A required group with no options fails without showing a message, unlike the
                // case below.
                if (group.options == null || group.options.size() == 0)
                    return false;

                enabled = false;
                for (ProductOptionPrice option : group.options) {
                    if (option.enabled) {
                        enabled = true;
                        break;
                    }
                }

                if (!enabled) {
                    String errorMsg = String.format(context.getString(R.string.error_submit_order_validation), group.name);
                    AppUtils.showMessage(context, errorMsg);
                    return false;
                }
            }

        }

        return true;
    }



    /**
     * Price for one piece. Size type 2 gives the flat price. Size type 1 gives price × block count
     * when base dimensions are on, otherwise price × area × coefficient. Any other size type gives
     * 0. Example: price 2, width 3, length 4 and coefficient 1.5 give 36.
     */
    public double calculateUnitPrice(double width, double length) {
        if (this.sizeType == 2) { //Fixed
            return this.price;
        } else if (this.sizeType == 1) { //Dimension
            if (this.setBaseDimension) {
                double block = calculateBlocks(width, length);
                return this.price * block;
            } else {
                return (this.price * width * length * coefficient); //ضریب حجم
            }
        }

        return 0;
    }

    /**
     * Combines the unit price with the count tiers of the first counts entry. It returns 0 when
     * counts is empty, when no fixed tier id matches, or for an unknown count type.
     */
    public double calculateSizePrice(int count, double width, double length, int quantity) {
        if (this.counts == null || this.counts.size() == 0)
            return 0;

        double unitPrice = this.calculateUnitPrice(width, length);

        switch (this.counts.get(0).countType) {
            case 0: //Infinite
                // Unlimited count uses only the first tier's price: quantity 2, count 10, unit
                // price 3 and tier price 1.5 give 2 × 10 × 3 × 1.5 = 90.
                return ((quantity * count) * unitPrice * this.counts.get(0).prices.get(0).price);
            case 2: //Fixed
                for (PriceTier item : this.counts.get(0).prices) {
                    // Here count is a tier id, not a number of pieces, and the tier's own count is
                    // what gets billed.
                    if (item.id == count) {
                        return ((item.count * unitPrice) * item.price) * quantity;

                    }
                }
                break;
            case 1: //Range
                for (PriceTier item : this.counts.get(0).prices) {
                    // The first tier whose count covers the request sets the rate, but the
                    // requested count itself is billed. Past the last tier, the last tier's price
                    // is used.
                    if (count <= item.count)
                        return ((count * unitPrice) * item.price) * quantity;
                }
                int lastIndex = this.counts.get(0).prices.size() - 1;
                return ((count * unitPrice) * this.counts.get(0).prices.get(lastIndex).price) * quantity;
        }


        return 0;
    }

    /**
     * Counts how many base-size blocks a width × length piece needs; without base dimensions a
     * piece counts as one block. Example: with base 100 × 70 and a piece of 250 × 130, upright
     * gives ceil(2.5) × ceil(1.86) = 3 × 2 = 6 and rotated gives ceil(1.3) × ceil(3.57) = 2 × 4 =
     * 8, so 6 is returned.
     */
    public double calculateBlocks(double width, double length) {
        if (setBaseDimension) {
            // With best layout on, the waste-aware count from minimumWaste replaces the plain
            // upright-or-rotated comparison.
            if (isBestLat) {
                    return minimumWaste(width, length);
            }
            double widthMultiplier = Math.ceil((float) width / baseWidth); //lat
            double heightMultiplier = Math.ceil((float) length / baseHeight); //lon
            double defaultDir = (widthMultiplier * heightMultiplier);

            widthMultiplier = Math.ceil(length / baseWidth); //lon
            heightMultiplier = Math.ceil(width / baseHeight); //lat
            double customDir = (widthMultiplier * heightMultiplier);

            return Math.min(defaultDir, customDir);
        } else {
            return 1;
        }
    }

    /**
     * Starts from the grid of whole blocks covering the piece, then subtracts blocks that fit,
     * turned sideways, into the overshoot strips. Example: with base 100 × 50 and a piece of 150 ×
     * 100, the grid is 2 × 2 = 4. The width overshoot is 50, which saves floor(50 / 50) ×
     * floor(100 / 100) = 1 block. The height overshoot is 0, so 3 is returned.
     */
    public double calculateWaste(double width, double height) {
        double multiplierX = Math.ceil(width / this.baseWidth); //lat
        double multiplierY = Math.ceil(height / this.baseHeight); //lon
        double totalBlock = multiplierX * multiplierY;

        double remainingY = 0;
        if ((this.baseHeight * multiplierY) > height) {
            // The leftover is the overshoot beyond the requested size, and stays 0 on an exact
            // fit.
            remainingY = (this.baseHeight * multiplierY) - height;
        }
        double remainingX = 0;
        if ((this.baseWidth * multiplierX) > width) {
            remainingX = (this.baseWidth * multiplierX) - width;
        }


        // The width overshoot strip, remainingX wide and multiplierY × baseHeight long, is filled
        // with blocks turned sideways, and the two lines below do the same for the height
        // overshoot strip.
        double blockRemainingY = Math.floor(remainingX / this.baseHeight);
        double blockRemainingX = Math.floor((multiplierY * this.baseHeight) / this.baseWidth);

        double blockRemainingX2 = Math.floor(remainingY / this.baseWidth);
        double blockRemainingY2 = Math.floor((multiplierX * this.baseWidth) / this.baseHeight);


        return totalBlock - (blockRemainingX * blockRemainingY) - (blockRemainingX2 * blockRemainingY2);
    }

    /**
     * Tries the piece in both orientations and keeps the smaller block count.
     */
    public double minimumWaste(double width, double height) {
        double waste1 = calculateWaste(width, height);
        double waste2 = calculateWaste(height, width);
        return Math.min(waste1, waste2);
    }
}
