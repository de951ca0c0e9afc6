package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop's backend: cart, checkout, orders (factors), addresses, shipping, send
 * carts, banks and payments. Bank pages are an outside service: payments are recorded and stay unpaid.
 */
class Shop {

    static final String[] STATUS = {"", "Waiting for payment", "Printing", "Cancelled", "Delivered", "Ready to send",
            "In cart", "Deleted"};

    static String statusName(int status) {
        return status > 0 && status < STATUS.length ? STATUS[status] : "";
    }

    static void register(Backend b) {
        b.on("/api/cart/get-cart-count", r -> Json.of("count", openLines(b, r.user()).size()));
        b.on("/api/cart/get-user-cart", r -> openCart(b, r.user()));
        b.on("/api/cart/user-update-order", r -> {
            Json user = r.user();
            Json order = openLine(b, user, r.i("order_id"));
            if (order.bool("is_special")) throw new Backend.Fail("The count of a special order is set by its offer", 205, null);
            Json product = Catalog.seedProduct(b, order.i("_product_id"));
            Json block = product.list("counts").get(0);
            int count = r.i("count");
            int quantity = count;
            double price;
            if (product.i("type") != 1) {
                if (count < 1) throw new Backend.Fail("The count must be at least 1", 205, null);
                price = Catalog.round(b, order.num("total_amount") / order.obj("_item").i("count") * count);
            } else {
                if (block.i("count_type") == 2) {
                    Json tier = Backend.find(block.list("prices"), "id", count);
                    if (tier == null) throw new Backend.Fail("This count is not offered", 205, null);
                    quantity = tier.i("count");
                } else if (count < Math.max(1, block.i("min_count")))
                    throw new Backend.Fail("The count must be at least " + Math.max(1, block.i("min_count")), 205, null);
                price = Catalog.total(b, product, count, order.num("_width"), order.num("_height"), order.i("edition"), chosen(b, order, product));
            }
            setPrice(order, product, price);
            order.obj("_item").set("count", quantity);
            return Json.of("factor", Json.of("id", order.i("id"), "total_paid", (int) order.num("total_paid"),
                    "user_payment_amount", order.num("user_payment_amount")), "factor_item", Json.of("count", quantity));
        });
        b.on("/api/cart/user-delete-order", r -> {
            Json user = r.user();
            b.orders.remove(openLine(b, user, r.i("order_id")));
            return Json.of("count", openLines(b, user).size());
        });
        b.on("/api/order/check-discount-for-basket", r -> {
            Json user = r.user();
            double total = linesTotal(openLines(b, user));
            double discount = discount(b, r.need("discount_code", "Discount code"), total);
            return Json.of("discounted_price", total - discount, "total_price", total, "discount_price", discount,
                    "total_discount_price", discount);
        });
        b.on("/api/cart/submit-cart", r -> submitCart(b, r.user(), r));
        b.on("/api/cart/cart-bank-payment", r -> {
            Json user = r.user();
            Json cart = Backend.find(Backend.where(b.carts, "_user", user.i("user_id")), "id", r.i("cart_id"));
            if (cart == null) {
                List<Json> unpaid = Backend.where(Backend.where(b.carts, "_user", user.i("user_id")), "status", 1);
                if (unpaid.isEmpty()) throw Backend.fail("There is no cart waiting for payment");
                cart = unpaid.get(unpaid.size() - 1);
            }
            if (cart.i("status") != 1) throw Backend.fail("This cart is paid");
            return payment(b, user, "cart", cart.i("id"), cart.num("payment_amount"), r.i("bank_module_id")).i("id");
        });
        b.on("/api/cart/get-user-paid-carts", r -> {
            List<Json> out = new ArrayList<>();
            for (Json cart : Backend.where(b.carts, "_user", r.user().i("user_id"))) out.add(0, publicCart(b, cart));
            return out;
        });
        b.on("/api/cart/get-user-paid-cart-detail", r -> {
            Json cart = Backend.find(Backend.where(b.carts, "_user", r.user().i("user_id")), "id", r.i("cart_id"));
            if (cart == null) throw Backend.fail("Cart not found");
            return publicCart(b, cart);
        });

        b.on("/api/user/get-addresses", r -> Json.of("add_access", true,
                "addresses", Backend.pub(Backend.where(b.addresses, "user_id", r.user().i("user_id")))));
        b.on("/api/user/add-user-address", r -> {
            Json user = r.user();
            Json address = Json.of("id", b.newId(), "user_id", user.i("user_id"), "company_id", b.company.i("id"),
                    "creation_id", user.i("user_id"), "status", 1, "zone_id", 0, "lat", 0.0, "lan", 0.0);
            fillAddress(b, address, r);
            b.addresses.add(address);
            return Backend.pub(address);
        });
        b.on("/api/user/edit-address", r -> fillAddress(b, userAddress(b, r.user(), r.i("id")), r));
        b.on("/api/user/delete-address", r -> {
            b.addresses.remove(userAddress(b, r.user(), r.i("id")));
            return true;
        });
        b.on("/api/send-type/get-address-send-type", r -> {
            Json address = userAddress(b, r.user(), r.i("user_address_id"));
            List<Json> out = new ArrayList<>();
            for (Json category : b.seed.list("send_type_categories"))
                if (!sendTypes(b, address, category.i("id")).isEmpty()) out.add(category);
            return out;
        });
        b.on("/api/send-type/get-send-type-category-send-type", r -> {
            Json address = userAddress(b, r.user(), r.i("user_address_id"));
            Json out = new Json();
            for (Json type : sendTypes(b, address, r.i("category_id")))
                out.put(type.str("id"), Json.of("id", type.i("id"), "name", type.str("name"),
                        "description", type.str("description"), "price", type.num("price")));
            return out;
        });
        b.on("/api/bank/get-banks", r -> {
            r.user();
            return b.seed.list("banks");
        });
        b.on("/api/bank/get-offline-banks", r -> {
            r.user();
            return b.seed.list("offline_banks");
        });

        b.on("/api/user/get-factors", r -> {
            Json user = r.user();
            List<String> in = r.has("status") ? Arrays.asList(r.s("status").split(",")) : null;
            List<String> notIn = Arrays.asList(r.s("notInStatus").split(","));
            List<Json> out = new ArrayList<>();
            for (Json order : Backend.where(b.orders, "user_id", user.i("user_id"))) {
                String status = order.str("item_status_id");
                if (in != null && !in.contains(status) || notIn.contains(status)) continue;
                if (r.s("show_has_send_cart").equals("false") && order.i("_send_cart") != 0) continue;
                out.add(0, order);
            }
            if (r.has("limit")) {
                int limit = r.i("limit"), from = Math.max(0, r.i("page") - 1) * limit;
                out = out.subList(Math.min(from, out.size()), Math.min(from + limit, out.size()));
            }
            List<Json> result = new ArrayList<>();
            for (Json order : out) result.add(publicOrder(b, order));
            return result;
        });
        b.on("/api/user/get-factor-detail", r -> publicOrder(b, userOrder(b, r.user(), r.i("factor_id"))));
        b.on("/api/user/cancel-factor", r -> {
            Json user = r.user();
            Json order = userOrder(b, user, r.i("factor_id"));
            if (!(order.i("item_status_id") == 1 || order.i("item_status_id") == 6) || !order.bool("cancel_feature"))
                throw Backend.fail("This order can no longer be cancelled");
            setStatus(b, order, 3);
            if (order.bool("_paid")) Desk.transaction(b, user, (int) order.num("total_paid"), "cancel", "Order " + order.i("id") + " cancelled", order.i("id"));
            return publicOrder(b, order);
        });

        b.on("/api/send-cart/create-send-cart", r -> {
            Json user = r.user();
            Json address = userAddress(b, user, r.i("user_address_id"));
            Json type = Backend.find(b.seed.list("send_types"), "id", r.i("send_type_id"));
            if (type == null || !sendTypes(b, address, type.i("category_id")).contains(type)) throw Backend.fail("Choose a send type");
            List<Json> orders = new ArrayList<>();
            Object items = Json.parse(r.s("items").isEmpty() ? "[]" : r.s("items"));
            for (Object item : (List<?>) items) {
                Json order = userOrder(b, user, ((Json) item).i("factor_id"));
                if (order.i("item_status_id") != 5 || order.i("_send_cart") != 0) throw Backend.fail("Order " + order.i("id") + " is not ready to send");
                orders.add(order);
            }
            if (orders.isEmpty()) throw Backend.fail("Choose at least one order");
            Json sendCart = Json.of("id", b.newId(), "send_type_name", type.str("name"), "tracking_code", "", "tracking_code_date", "",
                    "address_phone", address.str("phone"), "address_name", address.str("username"), "state_name", address.str("ostan_name"),
                    "city_name", address.str("city_name"), "address", address.str("address"), "price", type.num("price"), "status", 1,
                    "_user", user.i("user_id"));
            for (Json order : orders) order.put("_send_cart", sendCart.i("id"));
            b.sendCarts.add(sendCart);
            return Json.of("id", sendCart.i("id"), "price", sendCart.num("price"));
        });
        b.on("/api/send-cart/pay-send-cart", r -> {
            Json user = r.user();
            Json sendCart = Backend.need(Backend.where(b.sendCarts, "_user", user.i("user_id")), r.i("send_cart_id"), "Send cart");
            if (sendCart.i("status") != 1) throw Backend.fail("This send cart is paid");
            return Json.of("id", payment(b, user, "send_cart", sendCart.i("id"), sendCart.num("price"), r.i("bank_module_id")).i("id"));
        });
        b.on("/api/send-cart/get-user-send-carts", r -> {
            List<Json> out = new ArrayList<>();
            for (Json sendCart : Backend.where(b.sendCarts, "_user", r.user().i("user_id")))
                if (!r.has("status") || r.i("status") == 0 || sendCart.i("status") == r.i("status")) out.add(0, Backend.pub(sendCart));
            return out;
        });
        b.on("/api/send-cart/get-details", r -> {
            Json user = r.user();
            Backend.need(Backend.where(b.sendCarts, "_user", user.i("user_id")), r.i("id"), "Send cart");
            List<Json> out = new ArrayList<>();
            for (Json order : Backend.where(b.orders, "_send_cart", r.i("id"))) {
                Json file = order.list("files").isEmpty() ? new Json() : order.list("files").get(0);
                out.add(Json.of("factor_id", order.i("id"), "factor_code", order.str("code"), "file_name", file.str("file_name"),
                        "product_filename", file.str("product_filename"), "factor_title", order.str("title")));
            }
            return out;
        });
    }

    // ---- orders ----

    /** A new line in the user's open cart (status 6). */
    static Json newOrder(Backend b, Json user, Json product, String title, String description, int count, double width,
                         double height, int edition, double price, List<Json> options, Map<String, String> files, List<Json> galleries) {
        int id = b.newId();
        Json item = Json.of("id", b.newId(), "company_id", b.company.i("id"), "factor_id", id, "user_id", user.i("user_id"),
                "active_zink_id", product.i("zink_id"), "zink_name", "", "price_per_unit", 0.0, "count_per_unit", 1,
                "product_id", product.i("id"), "count", count, "product_type_id", product.i("type"), "product_name", product.str("name"),
                "description", description, "item_status_id", 6, "width", width, "height", height, "status_name", statusName(6),
                "count_unit", product.str("unit"));
        List<Json> optionLines = new ArrayList<>();
        for (Json option : options) optionLines.add(option.set("id", b.newId()).set("factor_item_id", item.i("id")).set("company_id", b.company.i("id")));
        List<Json> galleryLines = new ArrayList<>();
        for (Json gallery : galleries) galleryLines.add(gallery.set("id", b.newId()).set("factor_item_id", item.i("id")).set("company_id", b.company.i("id")));
        item.set("options", optionLines).set("galleries", galleryLines);
        List<Json> fileLines = new ArrayList<>();
        for (Map.Entry<String, String> file : files.entrySet()) {
            String path = file.getValue().startsWith("/") ? file.getValue() : "/" + file.getValue();
            Backend.Upload upload = b.stored.get(path);
            if (upload == null) throw Backend.fail("The uploaded file was not found, upload it again");
            fileLines.add(Json.of("id", b.newId(), "company_id", b.company.i("id"), "factor_item_id", item.i("id"),
                    "file_name", path, "product_filename", upload.fileName, "path", path));
        }
        Json order = Json.of("id", id, "factor_id", id, "user_id", user.i("user_id"), "company_id", b.company.i("id"),
                "total_amount", 0.0, "discount_price", 0.0, "total_paid", 0.0, "address", user.str("address"),
                "mobile", user.str("mobile"), "phone", user.str("phone"), "user_name", user.str("name"), "pay_type_id", 0,
                "send_type_id", 0, "item_status_id", 6, "order_date", Backend.now(), "product_type_id", product.i("type"),
                "title", title, "edition", edition, "is_special", false, "send_city_id", 0, "send_state_id", 0, "send_zone_id", 0,
                "send_lan", 0, "send_lat", 0, "send_description", "", "admin_description_private", "", "admin_description_public", "",
                "user_payment_amount", 0.0, "deposit_percent", product.num("deposit_percent"), "order_type", 1, "code", "",
                "delivery_time", "2 working days", "internal_code", "", "status_name", statusName(6),
                "order_date_persian", Backend.today(), "ostan_name", "", "city_name", "", "zone_name", "", "cancel_feature", true,
                "files", fileLines, "items", List.of(item), "_item", item, "_product_id", product.i("id"),
                "_width", width, "_height", height);
        setPrice(order, product, price);
        b.orders.add(order);
        return order;
    }

    static void setPrice(Json order, Json product, double price) {
        double deposit = product.num("deposit_percent");
        order.set("total_amount", price).set("total_paid", price)
                .set("user_payment_amount", deposit > 0 ? Math.round(price * deposit / 100) : price);
        order.obj("_item").set("price_per_unit", price / Math.max(1, order.obj("_item").i("count")));
    }

    /** The chosen options of a cart line again, for re-pricing. */
    static List<Catalog.Chosen> chosen(Backend b, Json order, Json product) {
        List<Catalog.Chosen> out = new ArrayList<>();
        for (Json line : order.obj("_item").list("options"))
            for (Json group : product.list("options"))
                for (Json row : group.list("rows"))
                    if (row.i("id") == line.i("product_option_price_id")) {
                        Catalog.Chosen c = new Catalog.Chosen();
                        c.row = row;
                        c.group = group.obj("group");
                        c.quantity = Math.max(1, line.i("count"));
                        c.values = c.group.i("type") == 8 ? ((Json) Json.parse(line.str("value"))).size() : 1;
                        out.add(c);
                    }
        return out;
    }

    static void setStatus(Backend b, Json order, int status) {
        order.set("item_status_id", status).set("status_name", statusName(status)).set("cancel_feature", status == 1 || status == 6);
        order.obj("_item").set("item_status_id", status).set("status_name", statusName(status));
    }

    static Json publicOrder(Backend b, Json order) {
        Json out = Backend.pub(order);
        Json product = Backend.find(b.seed.list("products"), "id", order.i("_product_id"));
        if (product != null) out.put("product", Catalog.product(b, product));
        return out;
    }

    static Json userOrder(Backend b, Json user, int id) {
        Json order = Backend.find(Backend.where(b.orders, "user_id", user.i("user_id")), "id", id);
        if (order == null) throw Backend.fail("Order not found");
        return order;
    }

    static List<Json> openLines(Backend b, Json user) {
        return Backend.where(Backend.where(b.orders, "user_id", user.i("user_id")), "item_status_id", 6);
    }

    static Json openLine(Backend b, Json user, int id) {
        Json order = Backend.find(openLines(b, user), "id", id);
        if (order == null) throw Backend.fail("This order is not in your cart");
        return order;
    }

    static double linesTotal(List<Json> lines) {
        double total = 0;
        for (Json line : lines) total += line.num("total_paid");
        return total;
    }

    static double discount(Backend b, String code, double total) {
        Json discount = Backend.find(b.seed.list("discounts"), "code", code);
        if (discount == null) throw Backend.fail("The discount code is not valid");
        double amount = discount.containsKey("percent") ? Math.min(total * discount.num("percent") / 100,
                discount.containsKey("max") ? discount.num("max") : total) : discount.num("amount");
        return Math.min(total, Catalog.round(b, amount));
    }

    // ---- carts ----

    static List<Json> lines(Backend b, List<Json> orders) {
        List<Json> out = new ArrayList<>();
        for (Json order : orders) {
            Json line = Json.of("id", order.i("id"), "factorId", order.i("id"), "factor", publicOrder(b, order));
            if (line.obj("factor").containsKey("product")) line.put("product", line.obj("factor").get("product"));
            out.add(line);
        }
        return out;
    }

    static Json openCart(Backend b, Json user) {
        if (user.i("_cart_id") == 0) user.put("_cart_id", b.newId());
        List<Json> lines = openLines(b, user);
        String file = "";
        for (Json line : lines) if (file.isEmpty() && !line.list("files").isEmpty()) file = line.list("files").get(0).str("path");
        return Json.of("id", user.i("_cart_id"), "creation_date", Backend.today(), "discountcode", "", "discount_code", "",
                "pay_date", "", "payment_amount", linesTotal(lines), "discount_amount", 0.0, "sendCartId", 0, "file", file,
                "status", 1, "code", "", "items", lines(b, lines));
    }

    static Json publicCart(Backend b, Json cart) {
        List<Json> orders = new ArrayList<>();
        for (Object id : (List<?>) cart.get("_orders")) orders.add(Backend.find(b.orders, "id", id));
        Json out = Backend.pub(cart).set("items", lines(b, orders));
        Json sendCart = Backend.find(b.sendCarts, "id", cart.i("sendCartId"));
        if (sendCart != null) out.put("sendCart", Backend.pub(sendCart));
        return out;
    }

    static Json submitCart(Backend b, Json user, Backend.Req r) {
        List<Json> lines = openLines(b, user);
        if (lines.isEmpty()) throw Backend.fail("Your cart is empty");
        double total = linesTotal(lines);
        double discount = r.has("discount_code") ? discount(b, r.s("discount_code"), total) : 0;
        Json sendCart = null;
        if (r.i("send_type_id") > 0 && r.i("user_address_id") > 0 && !b.company.bool("disable_send_cart")) {
            Json address = userAddress(b, user, r.i("user_address_id"));
            Json type = Backend.find(b.seed.list("send_types"), "id", r.i("send_type_id"));
            if (type == null || !sendTypes(b, address, type.i("category_id")).contains(type)) throw Backend.fail("Choose a send type");
            sendCart = Json.of("id", b.newId(), "send_type_name", type.str("name"), "tracking_code", "", "tracking_code_date", "",
                    "address_phone", address.str("phone"), "address_name", address.str("username"), "state_name", address.str("ostan_name"),
                    "city_name", address.str("city_name"), "address", address.str("address"), "price", type.num("price"), "status", 1,
                    "_user", user.i("user_id"));
            b.sendCarts.add(sendCart);
        }
        double pay = total - discount + (sendCart == null ? 0 : sendCart.num("price"));
        List<Integer> ids = new ArrayList<>();
        int id = user.i("_cart_id") != 0 ? user.i("_cart_id") : b.newId();
        user.put("_cart_id", 0);
        for (Json line : lines) {
            ids.add(line.i("id"));
            setStatus(b, line, 1);
            line.set("code", "F-" + line.i("id")).set("_cart", id);
            if (sendCart != null) line.put("_send_cart", sendCart.i("id"));
        }
        String file = lines.get(0).list("files").isEmpty() ? "" : lines.get(0).list("files").get(0).str("path");
        Json cart = Json.of("id", id, "creation_date", Backend.today(), "discountcode", r.s("discount_code"),
                "discount_code", r.s("discount_code"), "pay_date", "", "payment_amount", pay, "discount_amount", discount,
                "sendCartId", sendCart == null ? 0 : sendCart.i("id"), "file", file, "status", 1, "code", "C-" + id,
                "_user", user.i("user_id"), "_orders", ids);
        b.carts.add(cart);
        int code = 2;
        if (Desk.usable(user) >= pay) {
            Desk.transaction(b, user, -(int) pay, "buy_cart", "Cart " + cart.str("code"), id);
            cart.set("status", 2).set("pay_date", Backend.today());
            if (sendCart != null) sendCart.put("status", 2);
            for (Json line : lines) {
                setStatus(b, line, 2);
                line.put("_paid", true);
            }
            code = 1;
        }
        Desk.notify(b, user, 16, id, Json.of("code", cart.str("code")));
        return Json.of("code", code, "cart_id", id, "user_credit", Desk.credit(user));
    }

    /** A pending bank payment; the bank page is an outside service, so it stays unpaid. */
    static Json payment(Backend b, Json user, String kind, int relationId, double amount, int bankId) {
        Json bank = Backend.find(b.seed.list("banks"), "id", bankId);
        if (bank == null) throw Backend.fail("Choose a bank");
        Json payment = Json.of("id", b.newId(), "kind", kind, "relation_id", relationId, "amount", amount, "bank_module_id", bankId,
                "user_id", user.i("user_id"), "paid", false);
        b.payments.add(payment);
        return payment;
    }

    // ---- addresses and shipping ----

    static Json userAddress(Backend b, Json user, int id) {
        Json address = Backend.find(Backend.where(b.addresses, "user_id", user.i("user_id")), "id", id);
        if (address == null) throw Backend.fail("Address not found");
        return address;
    }

    static Json fillAddress(Backend b, Json address, Backend.Req r) {
        String text = r.need("address", "Address");
        String name = r.need("name", "Recipient's name");
        String phone = r.need("phone", "Phone");
        if (!phone.matches("0\\d{9,10}")) throw Backend.fail("Phone number is not valid");
        Json state = Backend.find(b.seed.list("states"), "id", r.i("state_id"));
        if (state == null) throw Backend.fail("Choose a state");
        Json city = Backend.find(Backend.where(b.seed.list("cities"), "ostan", state.i("id")), "id", r.i("city_id"));
        if (city == null) throw Backend.fail("Choose a city");
        address.set("address", text).set("username", name).set("phone", phone).set("state_id", state.i("id"))
                .set("city_id", city.i("id")).set("ostan_name", state.str("name")).set("city_name", city.str("name"));
        return Backend.pub(address);
    }

    static List<Json> sendTypes(Backend b, Json address, int categoryId) {
        List<Json> out = new ArrayList<>();
        for (Json type : Backend.where(b.seed.list("send_types"), "category_id", categoryId)) {
            boolean allowed = !type.containsKey("states");
            for (Object state : (List<?>) type.getOrDefault("states", List.of())) allowed |= String.valueOf(state).equals(address.str("state_id"));
            if (allowed) out.add(type);
        }
        return out;
    }
}
