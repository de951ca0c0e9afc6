package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's backend: catalog and ordering endpoints (slides, menus, categories,
 * products, the order price, add to cart, uploads, galleries, dynamic prices, price list).
 * Prices are computed from the seed product and the request as the client's Product does.
 */
class Catalog {

    static void register(Backend b) {
        b.on("/api/slide-show/get-slide-shows", r -> {
            r.company();
            return b.seed.list("slides");
        });
        b.on("/api/product/get-menus-v2", r -> {
            r.company();
            List<Json> out = new ArrayList<>();
            for (Json category : Backend.where(b.seed.list("categories"), "parent_id", 0)) out.add(tree(b, category, true));
            return out;
        });
        b.on("/api/product/get-categories-and-products", r -> {
            r.company();
            List<Json> categories = new ArrayList<>();
            for (Json category : Backend.where(b.seed.list("categories"), "parent_id", r.i("category_id")))
                categories.add(tree(b, category, false));
            List<Json> products = new ArrayList<>();
            for (Json product : Backend.where(b.seed.list("products"), "category_id", r.i("category_id")))
                products.add(product(b, product));
            return Json.of("categories", categories, "products", products);
        });
        b.on("/api/product/get-category-parents", r -> {
            r.company();
            List<Json> path = new ArrayList<>();
            Json category = Backend.need(b.seed.list("categories"), r.i("category_id"), "Category");
            for (; category != null; category = Backend.find(b.seed.list("categories"), "id", category.i("parent_id")))
                path.add(0, tree(b, category, false));
            return path;
        });
        b.on("/api/product/get-product", r -> {
            r.company();
            return product(b, seedProduct(b, r.i("product_id")));
        });
        b.on("/api/product/product-gallery", r -> {
            List<Json> galleries = product(b, seedProduct(b, r.i("product_id"))).list("galleries");
            for (Json gallery : galleries) gallery.put("galleries", galleryImages(b, gallery.i("gallery_category_id")));
            return galleries;
        });
        b.on("/api/order/calculate-order-price", r -> {
            r.user();
            Json product = seedProduct(b, r.i("product_id"));
            return total(b, product, r.i("count"), r.d("width"), r.d("height"), Math.max(1, r.i("edition")), chosenOptions(product, r, false));
        });
        b.on("/api/order/submit-order", r -> {
            Json user = r.user();
            Json product = seedProduct(b, r.i("product_id"));
            return product.i("type") == 1 ? orderSimple(b, user, product, r) : orderBanner(b, user, product, r);
        });
        b.on("/api/product/calculate-banner-order-price", r -> {
            r.company();
            return bannerPrice(b, seedProduct(b, r.i("product_id")), r);
        });
        b.on("/api/product/validate-file", r -> {
            r.company();
            Json product = seedProduct(b, r.i("product_id"));
            Json slot = Backend.need(product.list("files"), r.i("file_id"), "File");
            Backend.Upload upload = r.file();
            if (upload == null) throw Backend.fail("No file was sent");
            String extension = extension(upload.fileName);
            if (!slot.str("format").toLowerCase().contains("\"" + extension + "\""))
                throw Backend.fail("Format " + extension + " is not accepted for " + slot.str("name"));
            int[] px = imageSize(upload.bytes);
            double w = r.d("width") / 2.54, h = r.d("height") / 2.54;
            if (product.bool("dpi_check") && px != null && w > 0 && h > 0) {
                int dpi = (int) Math.max(Math.min(px[0] / w, px[1] / h), Math.min(px[0] / h, px[1] / w));
                if (dpi + product.i("dpi_tolerance") < product.i("dpi_resolution"))
                    throw Backend.fail("The image has " + dpi + " dpi at this size; " + product.i("dpi_resolution") + " dpi is needed");
            }
            return Json.of("file_id", slot.i("id"), "file_upload_result", uploaded(b, upload, slot.i("id"), 0));
        });
        b.on("/api/product/upload-file-option", r -> {
            r.company();
            Backend.Upload upload = r.file();
            if (upload == null) throw Backend.fail("No file was sent");
            return Json.of("option_id", r.i("option_id"), "file_upload_result", uploaded(b, upload, 0, r.i("option_id")));
        });
        b.on("/api/product/remove-file-option", r -> {
            r.company();
            b.stored.remove(r.s("target").startsWith("/") ? r.s("target") : "/" + r.s("target"));
            return true;
        });
        b.on("/api/product/upload-banner-image", r -> {
            r.company();
            Backend.Upload upload = r.file();
            if (upload == null) throw Backend.fail("No file was sent");
            int[] size = imageSize(upload.bytes);
            Json info = Json.of("target", b.store(upload), "jpg", upload.fileName.toLowerCase().matches(".*\\.jpe?g"));
            if (size != null) info.put("dimensions", Json.of("width", size[0] * 2.54 / 72, "height", size[1] * 2.54 / 72));
            return info;
        });
        b.on("/api/image-gallery/get-gallery-categories", r -> {
            r.company();
            return folders(b, r.i("category_id"));
        });
        b.on("/api/image-gallery/get-gallery-images", r -> {
            r.company();
            return galleryImages(b, r.i("category_id"));
        });
        b.on("/api/dynamic-price", r -> {
            r.company();
            return b.seed.list("dynamic_categories");
        });
        b.on("/api/dynamic-price/get", r -> {
            r.company();
            Json dynamic = Backend.need(b.seed.list("dynamic_categories"), r.i("id"), "Price category");
            List<Json> items = new ArrayList<>();
            for (Json product : b.seed.list("products")) {
                if (product.bool("private") || !under(b, product.i("category_id"), dynamic.i("category_id"))) continue;
                Json block = product.list("counts").get(0);
                Json tier = block.list("prices").get(0);
                int count = block.i("count_type") == 2 ? tier.i("count") : Math.max(1, Math.max(block.i("min_count"), tier.i("count")));
                double width = product.num("fixed_length") > 0 ? product.num("fixed_length") : Math.max(product.num("min_length"), 1);
                double height = product.num("fixed_width") > 0 ? product.num("fixed_width") : Math.max(product.num("min_width"), 1);
                double price = product.i("type") == 1 ? total(b, product, block.i("count_type") == 2 ? tier.i("id") : count, width, height, 1, new ArrayList<>())
                        : round(b, bannerPrint(product, width / 100, height / 100, count));
                Json category = Backend.find(b.seed.list("categories"), "id", product.i("category_id"));
                items.add(Json.of("product_id", product.i("id"), "category_id", product.i("category_id"), "name", product.str("name"),
                        "pedigree", Json.of("parent", Json.write(lineage(b, category.i("parent_id")))).toString(), "delivery_time", 48, "sample_link", "",
                        "category_name", category.str("name"), "count", String.valueOf(count),
                        "size", fmt(width) + "x" + fmt(height), "price", price, "product_type", product.i("type")));
            }
            return Json.of("data", Json.of("items", items));
        });
        b.on("/api/company/get-price-list", r -> Json.of("path", r.company().str("price_list_path")));
    }

    // ---- catalog shapes ----

    /** The categories from the root down to this one, as {id, name}. */
    static List<Json> lineage(Backend b, int categoryId) {
        List<Json> out = new ArrayList<>();
        for (Json c = Backend.find(b.seed.list("categories"), "id", categoryId); c != null;
             c = Backend.find(b.seed.list("categories"), "id", c.i("parent_id")))
            out.add(0, Json.of("id", c.i("id"), "name", c.str("name")));
        return out;
    }

    static Json seedProduct(Backend b, int id) {
        Json product = Backend.need(b.seed.list("products"), id, "Product");
        if (product.i("status") != 1) throw Backend.fail("Product is not available");
        return product;
    }

    static boolean under(Backend b, int categoryId, int ancestorId) {
        for (Json c = Backend.find(b.seed.list("categories"), "id", categoryId); c != null;
             c = Backend.find(b.seed.list("categories"), "id", c.i("parent_id")))
            if (c.i("id") == ancestorId) return true;
        return false;
    }

    /** A category with its children (recursive for the menus) and its products. */
    static Json tree(Backend b, Json category, boolean deep) {
        Json out = category.copy();
        List<Json> children = new ArrayList<>();
        for (Json child : Backend.where(b.seed.list("categories"), "parent_id", category.i("id")))
            children.add(deep ? tree(b, child, true) : child.copy());
        List<Json> products = new ArrayList<>();
        for (Json product : Backend.where(b.seed.list("products"), "category_id", category.i("id")))
            products.add(product(b, product));
        int level = 0;
        for (Json c = category; c.i("parent_id") != 0; c = Backend.find(b.seed.list("categories"), "id", c.i("parent_id"))) level++;
        out.set("pedigree", level).set("product_count", products.size());
        if (deep) out.set("categories", children).set("products", products);
        return out;
    }

    /** The product as get-product sends it: option rows by group; banner products in BannerProduct's types. */
    static Json product(Backend b, Json seed) {
        Json out = seed.copy();
        int id = seed.i("id");
        for (String list : new String[]{"sizes", "files", "counts", "galleries"})
            for (Json item : out.list(list)) item.put("product_id", id);
        for (Json block : out.list("counts"))
            for (Json tier : block.list("prices")) tier.put("count_id", block.i("id"));
        // The user's choice: none yet (the gallery dialog loads the images itself).
        for (Json gallery : out.list("galleries")) gallery.put("galleries", new ArrayList<>());
        Json options = new Json();
        for (Json group : seed.list("options")) {
            List<Json> rows = new ArrayList<>();
            for (Json row : group.list("rows")) rows.add(optionRow(seed, group, row));
            options.put(String.valueOf(group.i("id")), rows);
        }
        out.put("options", options);
        out.put("create_date", Backend.now());
        if (seed.i("type") != 1) {
            out.set("dpi_tolerance", seed.bool("dpi_tolerance")).set("check_order_size", seed.i("check_order_size"))
                    .set("weight", seed.i("weight"));
            for (Json banner : out.list("banners")) banner.set("product_id", id).set("total_price", banner.num("print_price"));
            out.put("banners", Json.of("1", Json.of("banners", out.get("banners") == null ? new ArrayList<>() : out.get("banners"))));
            Json special = new Json();
            for (Json group : seed.list("special_options")) {
                Json items = new Json();
                for (Json item : group.list("items"))
                    items.put(item.str("option_key"), item.copy().set("product_option_id", item.i("id")).set("product_id", id)
                            .set("status", 1).set("option_group_name", group.str("group_name")).set("option_group_type", group.str("group_type"))
                            .set("option_group_id", group.i("group_id")).set("option_group_key", group.str("key"))
                            .set("option_group_require", false).set("option_group_special", true).set("source_id", 0)
                            .set("option_description", item.str("option_description")).set("option_group_description", "").set("pre_defined_value", item.str("pre_defined_value"))
                            .set("optional_count_price", "").set("option_lp", "").set("option_group_hidden", false));
                special.put(group.str("key"), items);
            }
            out.put("special_options", special);
        }
        return out;
    }

    static Json optionRow(Json product, Json group, Json row) {
        Json g = group.obj("group");
        Json out = Json.of("id", row.i("id"), "product_option_id", row.i("id"), "product_id", product.i("id"),
                "price", row.num("price"), "count_related", row.i("count_related"), "discount_related", false,
                "company_id", product.i("company_id"), "product_type_id", product.i("type"), "price_type", row.i("price_type"),
                "status", 1, "balance", row.containsKey("balance") ? row.i("balance") : 1, "order", row.i("id"),
                "option_order", row.i("id"), "option_group_type_id", g.i("id"), "source_id", "", "lp", false, "use_type", 0,
                "option_name", row.str("option_name"), "option_lp", false, "option_group_name", g.str("name"),
                "option_group_type", g.i("type"), "option_group_require", g.bool("require"), "option_group_use_type", 0,
                "option_group_id", g.i("id"), "option_group_hidden", false, "option_group_has_count", g.bool("has_count"));
        if (row.containsKey("count_prices")) {
            List<Json> prices = new ArrayList<>();
            for (Json p : row.list("count_prices")) prices.add(p.copy().set("option_price_id", row.i("id")).set("product_id", product.i("id")));
            out.put("count_prices", prices);
        }
        return out;
    }

    static List<Json> folders(Backend b, int parentId) {
        List<Json> out = new ArrayList<>();
        for (Json folder : Backend.where(b.seed.list("gallery_folders"), "parent_id", parentId))
            out.add(folder.copy().set("creation_date", Backend.now()).set("child", folders(b, folder.i("id"))));
        return out;
    }

    static List<Json> galleryImages(Backend b, int folderId) {
        List<Json> out = new ArrayList<>();
        for (Json image : Backend.where(b.seed.list("gallery_images"), "folder_id", folderId)) {
            Json item = image.copy().set("creation_date", Backend.now());
            for (Json size : item.list("sizes")) size.put("gallery_id", image.i("id"));
            out.add(item);
        }
        return out;
    }

    // ---- price ----

    /** An option chosen in a request: its seed row and group, quantity and number of values. */
    static class Chosen {
        Json row, group;
        int quantity = 1, values = 1;
        String value = "";
        List<String> files = new ArrayList<>();
    }

    static List<Chosen> chosenOptions(Json product, Backend.Req r, boolean withCount) {
        List<Chosen> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : r.nested("options").entrySet()) {
            for (Json group : product.list("options"))
                for (Json row : group.list("rows")) {
                    if (!e.getKey().equals(row.str("id"))) continue;
                    Chosen chosen = new Chosen();
                    chosen.row = row;
                    chosen.group = group.obj("group");
                    Map<String, String> parts = e.getValue();
                    if (withCount && parts.containsKey("count")) chosen.quantity = Math.max(1, (int) Double.parseDouble("0" + parts.get("count").replaceAll("[^0-9.]", "")));
                    for (Map.Entry<String, String> part : parts.entrySet()) {
                        if (part.getKey().equals("count")) continue;
                        if (part.getKey().startsWith("value/")) chosen.files.add(part.getValue());
                        else chosen.value = part.getValue();
                    }
                    if (chosen.group.i("type") == 8) chosen.values = chosen.files.size();
                    if (chosen.group.i("type") == 6 && !chosen.value.isEmpty()) chosen.files.add(chosen.value);
                    out.add(chosen);
                }
        }
        return out;
    }

    /** Product.calculateTotal on the server's data: size price by count type, then options, then rounding. */
    static double total(Backend b, Json product, int count, double width, double height, int quantity, List<Chosen> options) {
        Json block = product.list("counts").isEmpty() ? null : product.list("counts").get(0);
        if (block == null) throw Backend.fail("The product has no price");
        List<Json> tiers = block.list("prices");
        double coefficient = 1;
        for (Json size : product.list("sizes"))
            if (size.num("width") == width && size.num("height") == height && size.containsKey("price_coefficient"))
                coefficient = size.num("price_coefficient");
        double unit = unitPrice(product, width, height, coefficient);
        double sizePrice = 0;
        int resolved = count;
        switch (block.i("count_type")) {
            case 0:
                sizePrice = quantity * count * unit * tiers.get(0).num("price");
                break;
            case 1:
                Json tier = tiers.get(tiers.size() - 1);
                for (Json t : tiers)
                    if (count <= t.i("count")) {
                        tier = t;
                        break;
                    }
                sizePrice = count * unit * tier.num("price") * quantity;
                resolved = count;
                for (Json t : tiers)
                    if (t.i("count") >= count) {
                        resolved = t.i("count");
                        break;
                    }
                break;
            case 2:
                Json fixed = Backend.find(tiers, "id", count);
                if (fixed == null) throw Backend.fail("This count is not offered");
                sizePrice = fixed.i("count") * unit * fixed.num("price") * quantity;
                resolved = fixed.i("count");
                break;
        }
        int multiQty = block.i("count_type") == 2 ? tiers.get(0).i("count") : 1;
        int taxableQty = block.i("count_type") == 1 ? count : resolved;
        double optionPrice = 0;
        for (Chosen option : options) optionPrice += optionPrice(option, sizePrice, multiQty, taxableQty, quantity) * option.quantity;
        double step = b.company.num("setting_round_amount");
        double totalPrice = sizePrice + optionPrice;
        return step != 0 ? Math.round(step * Math.round(totalPrice / step)) : Math.round(totalPrice);
    }

    static double unitPrice(Json product, double width, double height, double coefficient) {
        if (product.i("size_type") == 2) return product.num("price");
        if (product.i("size_type") != 1) return 0;
        if (!product.bool("set_base_dimension")) return product.num("price") * width * height * coefficient;
        double bw = product.num("base_width"), bh = product.num("base_height");
        double blocks;
        if (product.bool("best_lat")) {
            blocks = Math.min(waste(width, height, bw, bh), waste(height, width, bw, bh));
        } else {
            blocks = Math.min(Math.ceil((float) width / (float) bw) * Math.ceil((float) height / (float) bh),
                    Math.ceil(height / (float) bw) * Math.ceil(width / (float) bh));
        }
        return product.num("price") * blocks;
    }

    static double waste(double width, double height, double bw, double bh) {
        double mx = Math.ceil(width / bw), my = Math.ceil(height / bh);
        double remainingY = bh * my > height ? (bh * my) - height : 0;
        double remainingX = bw * mx > width ? (bw * mx) - width : 0;
        return mx * my - Math.floor((my * bh) / bw) * Math.floor(remainingX / bh) - Math.floor(remainingY / bw) * Math.floor((mx * bw) / bh);
    }

    /** ProductOptionPrice.calculatePrice. */
    static double optionPrice(Chosen option, double orderPrice, int orderQuantity, int optionQuantity, int quantityRelated) {
        Json row = option.row;
        for (Json countPrice : row.list("count_prices"))
            if (countPrice.i("count") == optionQuantity) return countPrice.num("price");
        double price = row.num("price") * option.values;
        double sign = (row.containsKey("balance") ? row.i("balance") : 1) == 1 ? 1 : -1;
        boolean percent = row.i("price_type") == 1;
        double amount = percent ? price / 100 * orderPrice : price;
        if (row.i("count_related") == 2) return sign * amount * quantityRelated;
        if (row.i("count_related") == 1) return sign * amount * ((double) optionQuantity / orderQuantity);
        return sign * amount;
    }

    /** The banner page's price: print price by area and count, chosen special options, deposit. */
    static Json bannerPrice(Backend b, Json product, Backend.Req r) {
        double width = r.d("width") / 100, height = r.d("height") / 100;
        if (width <= 0 || height <= 0) throw Backend.fail("Enter the banner's size");
        if (width * 100 < product.num("min_width") || width * 100 > product.num("max_width")
                || height * 100 < product.num("min_length") || height * 100 > product.num("max_length"))
            throw Backend.fail("The size is out of the product's range");
        int count = Math.max(1, r.i("count"));
        double print = bannerPrint(product, width, height, count);
        double options = 0, punch = 0, lifa = 0;
        Map<String, Map<String, String>> chosen = r.nested("options");
        for (Json group : product.list("special_options"))
            for (Json item : group.list("items")) {
                Map<String, String> value = chosen.get(item.str("id"));
                String v = value == null ? null : value.get("");
                boolean single = false;
                for (Map<String, String> other : chosen.values()) single |= item.str("id").equals(other.get(""));
                int times = v == null ? (single ? 1 : 0) : v.equals("true") ? 1 : v.matches("\\d+") && !v.equals(item.str("id")) ? Integer.parseInt(v) : v.equals(item.str("id")) ? 1 : 0;
                options += item.num("price") * times * count;
            }
        for (Json banner : product.list("banners")) {
            if (!r.s("description").contains(banner.str("banner_title"))) continue;
            double perimeter = 2 * (width + height);
            if (banner.i("product_banner_group_type") == 1)
                punch += Math.ceil(perimeter * 100 / Math.max(1, banner.num("width"))) * banner.num("print_price") * count;
            else
                lifa += perimeter * banner.num("print_price") * count;
        }
        double pure = round(b, print + options + punch + lifa);
        double deposit = product.num("deposit_percent");
        return Json.of("lifa_total_price", lifa, "punch_total_price", punch, "white_total_price", 0.0,
                "order_option_price", options, "print_price", print, "useless_price", 0.0, "order_price", pure,
                "pure_amount", pure, "payment_amount", deposit > 0 ? round(b, pure * deposit / 100) : pure,
                "has_deposit", deposit > 0, "product_deposit", (int) deposit);
    }

    /** The print price of a banner of this size in metres. */
    static double bannerPrint(Json product, double width, double height, int count) {
        return product.num("price") * width * height * count;
    }

    static double round(Backend b, double amount) {
        double step = b.company.num("setting_round_amount");
        return step != 0 ? Math.round(step * Math.round(amount / step)) : Math.round(amount);
    }

    // ---- add to cart ----

    static Json orderSimple(Backend b, Json user, Json product, Backend.Req r) {
        int count = r.i("count");
        double width = r.d("width"), height = r.d("height");
        Json block = product.list("counts").get(0);
        if (block.i("count_type") != 2 && count < Math.max(1, block.i("min_count")))
            throw Backend.fail("The count must be at least " + Math.max(1, block.i("min_count")));
        if (product.i("size_type") == 1 && (width < product.num("min_length") || width > product.num("max_length")
                || height < product.num("min_width") || height > product.num("max_width")))
            throw Backend.fail("The size is out of the product's range");
        Map<String, String> files = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> e : r.nested("files").entrySet()) files.put(e.getKey(), e.getValue().get(""));
        for (Json slot : product.list("files"))
            if (slot.bool("is_required") && !files.containsKey(slot.str("id")))
                throw Backend.fail("The file " + slot.str("name") + " is required");
        List<Chosen> options = chosenOptions(product, r, true);
        for (Json group : product.list("options")) {
            boolean found = false;
            for (Chosen c : options) found |= c.group.i("id") == group.obj("group").i("id");
            if (group.obj("group").bool("require") && !found) throw Backend.fail(group.obj("group").str("name") + " is required");
        }
        int edition = Math.max(1, r.i("edition"));
        double price = total(b, product, count, width, height, edition, options);
        int quantity = block.i("count_type") == 2 ? Backend.find(block.list("prices"), "id", count).i("count") : count;
        List<Json> galleries = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : r.nested("galleries").entrySet())
            for (String imageId : e.getValue().values()) galleries.add(galleryPick(b, e.getKey(), imageId));
        return Shop.publicOrder(b, Shop.newOrder(b, user, product, r.has("title") ? r.s("title") : product.str("name"), r.s("description"),
                quantity, width, height, edition, price, optionLines(options), files, galleries));
    }

    static Json orderBanner(Backend b, Json user, Json product, Backend.Req r) {
        Json price = bannerPrice(b, product, r);
        Map<String, String> files = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> e : r.nested("files").entrySet()) files.put(e.getKey(), e.getValue().get(""));
        List<Json> galleries = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : r.nested("galleries").entrySet())
            for (String sizeId : e.getValue().values()) galleries.add(sizePick(b, e.getKey(), sizeId));
        List<Json> options = new ArrayList<>();
        for (Json group : product.list("special_options"))
            for (Json item : group.list("items"))
                if (r.nested("options").containsKey(item.str("id")))
                    options.add(Json.of("product_option_price_id", item.i("id"), "price", item.num("price"), "option_name", item.str("option_name"),
                            "option_group_name", group.str("group_name"), "option_group_type", group.i("group_type"), "value", r.s("options[" + item.str("id") + "]")));
        Json order = Shop.newOrder(b, user, product, r.has("title") ? r.s("title") : product.str("name"), r.s("description"),
                Math.max(1, r.i("count")), r.d("width") / 100, r.d("height") / 100, 1, price.num("pure_amount"), options, files, galleries);
        order.put("user_payment_amount", price.num("payment_amount"));
        return Shop.publicOrder(b, order);
    }

    static List<Json> optionLines(List<Chosen> options) {
        List<Json> out = new ArrayList<>();
        for (Chosen c : options) {
            String value = c.group.i("type") == 8 ? filesValue(c.files) : c.value;
            out.add(Json.of("product_option_price_id", c.row.i("id"), "price", c.row.num("price"), "option_name", c.row.str("option_name"),
                    "option_group_name", c.group.str("name"), "option_group_type", c.group.i("type"), "value", value, "count", c.quantity));
        }
        return out;
    }

    static String filesValue(List<String> files) {
        Json value = new Json();
        for (int k = 0; k < files.size(); k++) value.put(String.valueOf(k), files.get(k));
        return value.toString();
    }

    /** A chosen gallery image of a product gallery (galleries[<gallery>][<image>] = image id). */
    static Json galleryPick(Backend b, String galleryId, String imageId) {
        Json image = Backend.find(b.seed.list("gallery_images"), "id", imageId);
        if (image == null) throw Backend.fail("Gallery image not found");
        return Json.of("gallery_id", image.i("id"), "product_gallery_id", Integer.parseInt(galleryId),
                "gallery_image_path", image.str("path"), "gallery_image_name", image.str("real_name"), "product_gallery_name", "");
    }

    /** The banner page's choice: galleries[<image id>][] = id of one of the image's sizes. */
    static Json sizePick(Backend b, String imageId, String sizeId) {
        Json image = Backend.find(b.seed.list("gallery_images"), "id", imageId);
        Json size = image == null ? null : Backend.find(image.list("sizes"), "id", sizeId);
        if (size == null) throw Backend.fail("Gallery image not found");
        return Json.of("gallery_id", image.i("id"), "product_gallery_id", 0, "gallery_image_path", image.str("path"),
                "gallery_image_name", image.str("real_name"), "product_gallery_name", Catalog.fmt(size.num("width") / 100) + "x"
                        + Catalog.fmt(size.num("height") / 100));
    }

    // ---- uploads ----

    static Json uploaded(Backend b, Backend.Upload upload, int fileId, int optionId) {
        String path = b.store(upload);
        String text = new String(upload.bytes, StandardCharsets.ISO_8859_1);
        int pages = 0;
        if (extension(upload.fileName).equals("pdf"))
            for (int at = text.indexOf("/Type"); at >= 0; at = text.indexOf("/Type", at + 1))
                if (text.substring(at + 5).replaceFirst("^\\s*", "").matches("(?s)/Page(?!s).*")) pages++;
        return Json.of("name", b.newId(), "type", upload.type, "tempName", path, "error", 0, "size", (double) upload.bytes.length,
                "fileName", path, "realFileName", upload.fileName, "extension", extension(upload.fileName), "path", path,
                "file_id", fileId, "option_id", optionId, "count", pages);
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** Width and height in pixels of a PNG or JPEG, else null. */
    static int[] imageSize(byte[] data) {
        if (data.length > 24 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
            return new int[]{be(data, 16, 4), be(data, 20, 4)};
        for (int k = 2; k + 9 < data.length; ) {
            if ((data[k] & 0xff) != 0xff) return null;
            int marker = data[k + 1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xc2) return new int[]{be(data, k + 7, 2), be(data, k + 5, 2)};
            k += 2 + be(data, k + 2, 2);
        }
        return null;
    }

    static int be(byte[] data, int at, int length) {
        int value = 0;
        for (int k = 0; k < length; k++) value = (value << 8) | (data[at + k] & 0xff);
        return value;
    }

    static String fmt(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
