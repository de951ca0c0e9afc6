package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the shop's backend: tickets, ask-prices and special groups, notifications,
 * feedback, wallet (credit, transactions, charge), receipts and cheques, static pages.
 */
class Desk {

    static void register(Backend b) {
        // ---- tickets ----
        b.on("/api/ticket/get-departments", r -> {
            r.user();
            return b.seed.list("departments");
        });
        b.on("/api/user/get-tickets", r -> {
            List<Json> out = new ArrayList<>();
            for (Json ticket : Backend.where(b.tickets, "user_id", r.user().i("user_id"))) out.add(0, Backend.pub(ticket));
            return out;
        });
        b.on("/api/user/get-ticket-detail", r -> {
            Json ticket = userTicket(b, r.user(), r.i("id"));
            ticket.put("user_seen", true);
            return Backend.pub(ticket);
        });
        b.on("/api/user/create-ticket", r -> {
            Json user = r.user();
            String title = r.need("title", "Title");
            String content = r.need("content", "Text");
            Json department = Backend.find(b.seed.list("departments"), "id", r.i("department_id"));
            if (r.i("department_id") != 0 && department == null) throw Backend.fail("Department not found");
            Json ticket = ticket(b, user, title, content, r, 2);
            ticket.set("department_id", r.i("department_id")).set("department_name", department == null ? "" : department.str("name"))
                    .set("child", new ArrayList<Json>());
            b.tickets.add(ticket);
            return Backend.pub(ticket);
        });
        b.on("/api/user/reply-ticket", r -> {
            Json user = r.user();
            Json parent = userTicket(b, user, r.i("id"));
            if (parent.i("status") == 5) throw Backend.fail("This ticket is closed");
            Json reply = ticket(b, user, parent.str("title"), r.need("content", "Text"), r, 2).set("parent_id", parent.i("id"))
                    .set("department_id", parent.i("department_id")).set("department_name", parent.str("department_name"));
            children(parent).add(reply);
            parent.set("status", 1).set("update_date", Backend.now());
            return true;
        });

        // ---- ask price ----
        b.on("/api/product-special/get-special-categories", r -> {
            r.company();
            List<Json> out = new ArrayList<>();
            for (Json group : b.seed.list("special_groups")) out.add(specialGroup(group));
            return out;
        });
        b.on("/api/product-special/get-special-options", r -> {
            r.company();
            return specialGroup(Backend.need(b.seed.list("special_groups"), r.i("category_id"), "Group"));
        });
        b.on("/api/user/get-ask-prices", r -> {
            List<Json> out = new ArrayList<>();
            for (Json ask : Backend.where(b.askPrices, "user_id", r.user().i("user_id"))) out.add(0, Backend.pub(ask));
            return out;
        });
        b.on("/api/user/get-ask-price-detail", r -> {
            Json ask = userAsk(b, r.user(), r.i("id"));
            ask.put("user_seen", 1);
            return Backend.pub(ask);
        });
        b.on("/api/user/create-ask-price", r -> {
            Json user = r.user();
            Json group = Backend.find(b.seed.list("special_groups"), "name", r.s("specialTitle"));
            String title = group != null && group.bool("title_disable") && !r.has("title") ? group.str("name") : r.need("title", "Title");
            String content = group != null && !group.bool("content_require") ? r.s("content") : r.need("content", "Description");
            Json ask = askPrice(b, user, title, content, r, 2);
            ask.set("special_title", r.s("specialTitle")).set("child", new ArrayList<Json>());
            b.askPrices.add(ask);
            return Backend.pub(ask);
        });
        b.on("/api/user/reply-ask-price", r -> {
            Json user = r.user();
            Json ask = userAsk(b, user, r.i("id"));
            if (ask.i("status") == 3 || ask.i("status") == 2) throw Backend.fail("This request is closed");
            children(ask).add(askPrice(b, user, ask.str("title"), r.need("content", "Text"), r, 2).set("parent_id", ask.i("id")));
            ask.set("status", 0).set("last_answer_date", Backend.today());
            return true;
        });
        b.on("/api/product-special/accept-offer", r -> {
            Json user = r.user();
            for (Json ask : Backend.where(b.askPrices, "user_id", user.i("user_id")))
                for (Json reply : children(ask)) {
                    if (reply.i("id") != r.i("source_id")) continue;
                    if (!reply.bool("last_suggest") || reply.num("price") <= 0) throw Backend.fail("This offer is no longer valid");
                    if (ask.i("status") == 1) throw Backend.fail("An offer is already accepted");
                    ask.put("status", 1);
                    Json order = Shop.newOrder(b, user, Json.of("id", 0, "type", 0, "name", ask.str("title"), "unit", ""),
                            ask.str("title"), reply.str("content"), Math.max(1, reply.i("count")), reply.num("width"),
                            reply.num("height"), 1, reply.num("price"), new ArrayList<>(), new java.util.LinkedHashMap<>(), new ArrayList<>());
                    order.set("is_special", true).set("user_payment_amount", reply.num("deposit_price") > 0 ? reply.num("deposit_price") : reply.num("price"));
                    return true;
                }
            throw Backend.fail("Offer not found");
        });

        // ---- notifications ----
        b.on("/api/user/get-notification-count", r -> Json.of("count", unseen(b, r.user()).size()));
        b.on("/api/user/get-notifications", r -> Backend.pub(unseen(b, r.user())));
        b.on("/api/user/set-notifications-read", r -> {
            for (Json n : unseen(b, r.user())) n.put("seen_status", 1);
            return true;
        });
        b.on("/api/user/set-notification-read", r -> {
            for (Json n : unseen(b, r.user()))
                if (n.i("relation_item_id") == r.i("relation_id") || n.i("relation_id") == r.i("relation_id")) n.put("seen_status", 1);
            return true;
        });

        // ---- feedback ----
        b.on("/api/feedback/create-feedback", r -> {
            r.company();
            Json user = r.userOrNull();
            String title = r.s("title");
            String description = r.need("description", "Description");
            if (user != null && !user.bool("_email_confirmed"))
                throw new Backend.Fail("Confirm your e-mail first", 403, user.str("email"));
            Json feedback = Json.of("id", b.newId(), "user_id", user == null ? 0 : user.i("user_id"), "title", title,
                    "description", description, "browser_name", r.s("browser_name"), "browser_version", r.s("browser_version"),
                    "operating_system", r.s("operating_system"), "monitor_width", r.s("monitor_width"),
                    "monitor_height", r.s("monitor_height"), "file", r.file() == null ? "" : b.store(r.file()));
            b.feedback.add(feedback);
            return true;
        });

        // ---- wallet ----
        b.on("/api/user/get-credit", r -> credit(r.user()));
        b.on("/api/user/get-transactions", r -> {
            List<Json> out = new ArrayList<>();
            for (Json t : Backend.where(b.transactions, "user_id", r.user().i("user_id"))) out.add(0, t);
            return out;
        });
        b.on("/api/user/charge-credit", r -> {
            Json user = r.user();
            double amount = r.d("amount");
            if (amount <= 0) throw Backend.fail("Enter an amount");
            Json payment = Shop.payment(b, user, "credit", user.i("user_id"), amount, r.i("bank_module_id"));
            Json bank = Backend.find(b.seed.list("banks"), "id", r.i("bank_module_id"));
            return Json.of("id", payment.i("id"), "company_id", b.company.i("id"), "title", bank.str("title"), "type", bank.i("type"));
        });

        // ---- receipts and cheques ----
        b.on("/api/user-receipts/receipts-and-checks", r -> {
            List<String> statuses = Arrays.asList(r.s("status").split(","));
            List<Json> out = new ArrayList<>();
            for (Json receipt : Backend.where(b.receipts, "_user", r.user().i("user_id")))
                if (!r.has("status") || statuses.contains(receipt.str("status"))) out.add(0, Backend.pub(receipt));
            return out;
        });
        b.on("/api/user-receipts/submit-check", r -> {
            Json user = r.user();
            int amount = (int) Double.parseDouble("0" + Backend.latin(r.s("amount")).replaceAll("[^0-9]", ""));
            if (amount <= 0) throw Backend.fail("Enter the amount");
            int type = r.i("type");
            if (type < 1 || type > 3) throw Backend.fail("Choose the receipt type");
            String date = r.need("receipt_date", "Date");
            String number = r.need("receipt_number", type == 1 ? "Cheque number" : "Receipt number");
            String bankName = r.s("bank");
            if (type != 1) {
                Json bank = Backend.find(b.seed.list("offline_banks"), "id", r.i("receipt_bank"));
                if (bank == null) throw Backend.fail("Choose the bank");
                bankName = bank.str("name");
            } else if (bankName.isEmpty()) throw Backend.fail("Bank is required");
            Json receipt = Json.of("id", b.newId(), "receipt_date", date, "amount", amount, "account_owner", r.s("account_owner"),
                    "branch_code", r.s("branch_code"), "description", r.s("description"), "account_number", r.s("account_number"),
                    "pic", r.file() == null ? "" : b.store(r.file()), "bank", r.s("bank"), "status", 0, "type", type,
                    "receipt_number", number, "date", Backend.today(), "bank_name", bankName, "_user", user.i("user_id"));
            b.receipts.add(receipt);
            return true;
        });

        // ---- content ----
        b.on("/api/static-page/get-pages-and-counts", r -> {
            r.company();
            return Json.of("static_pages", pages(b, "page"), "article_count", pages(b, "article").size(),
                    "news_count", pages(b, "news").size(), "template_count", pages(b, "template").size());
        });
        b.on("/api/static-page/get-articles", r -> pages(b, "article"));
        b.on("/api/static-page/get-news", r -> pages(b, "news"));
        b.on("/api/static-page/get-templates", r -> pages(b, "template"));
        b.on("/api/static-page/get-page", r -> {
            r.company();
            return Backend.need(b.seed.list("pages"), r.i("id"), "Page");
        });
    }

    static List<Json> pages(Backend b, String kind) {
        return Backend.where(Backend.where(b.seed.list("pages"), "kind", kind), "status", 1);
    }

    @SuppressWarnings("unchecked")
    static List<Json> children(Json parent) {
        return (List<Json>) parent.get("child");
    }

    static Json ticket(Backend b, Json user, String title, String content, Backend.Req r, int type) {
        String attachment = r == null || r.file() == null ? "" : b.store(r.file());
        return Json.of("id", b.newId(), "company_id", b.company.i("id"), "user_id", user.i("user_id"), "department_id", 0,
                "user_assigned_id", 0, "title", title, "content", content, "has_attachment", !attachment.isEmpty(),
                "create_date", Backend.now(), "update_date", Backend.now(), "status", 1, "parent_id", 0, "type", type,
                "user_seen", true, "user_assigned_id_name", "", "department_name", "", "attachment", attachment,
                "date_persian", Backend.today());
    }

    static Json userTicket(Backend b, Json user, int id) {
        Json ticket = Backend.find(Backend.where(b.tickets, "user_id", user.i("user_id")), "id", id);
        if (ticket == null) throw Backend.fail("Ticket not found");
        return ticket;
    }

    static Json askPrice(Backend b, Json user, String title, String content, Backend.Req r, int userType) {
        String file = "";
        if (r != null) for (Backend.Upload upload : r.files) file = file.isEmpty() ? b.store(upload) : file + "," + b.store(upload);
        return Json.of("id", b.newId(), "company_id", b.company.i("id"), "user_id", user.i("user_id"), "user_type", userType,
                "title", title, "content", content, "create_date", Backend.now(), "parent_id", 0, "status", 0, "user_seen", 1,
                "last_answer_date", Backend.today(), "date_persian", Backend.today(), "username", user.str("name"),
                "user_pic", user.str("pic"), "price", 0, "deposit_price", 0, "count", 0, "width", 0, "height", 0,
                "file", file, "suggestion_file", "", "last_suggest", false);
    }

    static Json userAsk(Backend b, Json user, int id) {
        Json ask = Backend.find(Backend.where(b.askPrices, "user_id", user.i("user_id")), "id", id);
        if (ask == null) throw Backend.fail("Request not found");
        return ask;
    }

    static Json specialGroup(Json group) {
        Json out = group.copy();
        int order = 0;
        for (Json option : out.list("options"))
            option.set("group_id", group.i("id")).set("group_name", group.str("name")).set("option_status", 1)
                    .set("product_type_id", 0).set("option_order", ++order).set("option_price_id", option.i("option_id"))
                    .set("option_price_status", 1).set("option_price_order", order).set("option_group_type_id", group.i("id"));
        return out;
    }

    static List<Json> unseen(Backend b, Json user) {
        return Backend.where(Backend.where(b.notifications, "_user", user.i("user_id")), "seen_status", 0);
    }

    static void notify(Backend b, Json user, int type, int relationId, Json meta) {
        b.notifications.add(Json.of("id", b.newId(), "company_id", b.company.i("id"), "content", 0, "creation_date", Backend.now(),
                "send_type", 1, "type", type, "status", 1, "relation_id", relationId, "meta_data", meta.toString(),
                "relation_item_id", relationId, "seen_status", 0, "persian_date", Backend.today(), "_user", user.i("user_id")));
    }

    static double usable(Json user) {
        return user.num("_credit") + user.num("_credit_line");
    }

    static Json credit(Json user) {
        return Json.of("credit", user.num("_credit_line"), "remained", user.num("_credit"), "usable", usable(user),
                "credit_expire_date", 0.0, "expire_date_persian", "");
    }

    /** A wallet movement: amount > 0 credits, < 0 debits; the row keeps the balance after it. */
    static void transaction(Backend b, Json user, int amount, String type, String description, int sourceId) {
        user.put("_credit", user.num("_credit") + amount);
        Calendar now = Calendar.getInstance();
        b.transactions.add(Json.of("id", b.newId(), "company_id", b.company.i("id"), "user_id", user.i("user_id"),
                "admin_accept", true, "admin_receive", true, "bank_id", 0, "source_id", sourceId, "refrence_code", "",
                "amount", amount, "credit", (int) user.num("_credit"), "status", 1, "description", description, "type", type,
                "date", Backend.now(), "day", now.get(Calendar.DAY_OF_MONTH), "month", now.get(Calendar.MONTH) + 1,
                "year", now.get(Calendar.YEAR), "date_create", Backend.now(), "date_persian", Backend.today()));
    }
}
