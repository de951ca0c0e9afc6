/*
 * Models one message in a price request thread, which can carry an offer with price, deposit,
 * count, size and files. parseReplies builds the list stored in AskPrice.children from its "child"
 * array. fromAskPrice copies an AskPrice into this same type.
 */
package app.model;

import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskPriceReply extends BaseModel {
    public int id;
    public int companyId;
    public int userId;
    public int userType;
    public String title;
    public String content;
    public int createDate;
    public int parentId;
    public int status;
    public int userSeen;
    public int lastAnswerDate;
    public String username;
    public String userPic;
    public String datePersian;
    public int price;
    public int depositPrice;
    public int count;
    public int width;
    public int height;
    public String file;
    public String suggestionFile;
    public boolean lastSuggest;

    /**
     * Copies id, company, user, type, title, content, createDate, parent, status, seen flag and
     * user display fields from askPrice. The offer fields (price, depositPrice, count, width,
     * height, file, suggestionFile, lastSuggest) keep their defaults of zero, null or false.
     */
    public static AskPriceReply fromAskPrice(AskPrice askPrice) {
        AskPriceReply askPriceReply = new AskPriceReply();
        askPriceReply.id = askPrice.id;
        askPriceReply.companyId = askPrice.companyId;
        askPriceReply.userId = askPrice.userId;
        askPriceReply.userType = askPrice.userType;
        askPriceReply.title = askPrice.title;
        askPriceReply.content = askPrice.content;
        askPriceReply.createDate = askPrice.createDate;
        askPriceReply.parentId = askPrice.parentId;
        askPriceReply.status = askPrice.status;
        askPriceReply.userSeen = askPrice.userSeen;
        askPriceReply.username = askPrice.username;
        askPriceReply.userPic = askPrice.userPic;
        askPriceReply.datePersian = askPrice.datePersian;
        return askPriceReply;
    }

    /**
     * Same pattern as AskPrice.parseAskPrice plus the offer fields. Any exception gives null, so
     * no half-filled reply is returned.
     */
    public static AskPriceReply parseReply(JSONObject v) {
        try {
            AskPriceReply askPriceReply = new AskPriceReply();
            askPriceReply.id = JsonReader.getInt(v, "id");
            askPriceReply.companyId = JsonReader.getInt(v, "company_id");
            askPriceReply.userId = JsonReader.getInt(v, "user_id");
            askPriceReply.userType = JsonReader.getInt(v, "user_type");
            askPriceReply.title = JsonReader.getString(v, "title");
            askPriceReply.content = JsonReader.getString(v, "content");
            askPriceReply.createDate = JsonReader.getInt(v, "create_date");
            askPriceReply.parentId = JsonReader.getInt(v, "parent_id");
            askPriceReply.status = JsonReader.getInt(v, "status");
            askPriceReply.userSeen = JsonReader.getInt(v, "user_seen");
            askPriceReply.lastAnswerDate = JsonReader.getInt(v, "last_answer_date");
            askPriceReply.price = JsonReader.getInt(v, "price");
            askPriceReply.depositPrice = JsonReader.getInt(v, "deposit_price");
            askPriceReply.count = JsonReader.getInt(v, "count");
            askPriceReply.width = JsonReader.getInt(v, "width");
            askPriceReply.height = JsonReader.getInt(v, "height");
            askPriceReply.file = JsonReader.getString(v, "file");
            askPriceReply.suggestionFile = JsonReader.getString(v, "suggestion_file");
            askPriceReply.username = JsonReader.getString(v, "username");
            askPriceReply.userPic = JsonReader.getString(v, "user_pic");
            askPriceReply.datePersian = JsonReader.getString(v, "date_persian");
            // The only field read as a boolean, from the "last_suggest" key.
            askPriceReply.lastSuggest = JsonReader.getBoolean(v, "last_suggest");
            return askPriceReply;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bad entries parse to null and are left out, while an element that is not an object makes the
     * whole call return null. AskPrice.parseAskPrice then sees no exception and stores that null
     * as children.
     */
    public static List<AskPriceReply> parseReplies(JSONArray array) {
        try {
            List<AskPriceReply> replies = new ArrayList<>();
            for (int i = 0, l = array.length(); i < l; i++) {
                AskPriceReply reply = AskPriceReply.parseReply(array.getJSONObject(i));
                if (reply != null) replies.add(reply);
            }
            return replies;
        } catch (Exception e) {
            return null;
        }
    }
}
