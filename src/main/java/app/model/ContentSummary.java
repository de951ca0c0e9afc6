/*
 * Holds the content counts and the static page list parsed from one server JSON object. fromJson
 * builds it and the getters expose the values.
 */
package app.model;

import app.util.JsonReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContentSummary extends BaseModel {

    private int articleCount;
    private int newsCount;
    private int templateCount;
    private List<ContentItem> pages;

    public ContentSummary () {}

    public static ContentSummary fromJson (JSONObject json) {
        try {
            ContentSummary summary = new ContentSummary();

            // A reply without "static_pages" gets an empty list instead of failing. Any exception
            // in this method makes fromJson return null.
            summary.pages = json.has("static_pages") ?
                    ContentItem.listFromJson(json.getJSONArray("static_pages")) :
                    new ArrayList<ContentItem>();

            summary.articleCount = JsonReader.getInt(json, "article_count");
            summary.newsCount = JsonReader.getInt(json, "news_count");
            summary.templateCount = JsonReader.getInt(json, "template_count");

            return summary;

        } catch(Exception ignored) {return null;}
    }

    public int getArticleCount() {
        return articleCount;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public List<ContentItem> getPages() {
        return pages;
    }

    public int getTemplateCount() {
        return templateCount;
    }
}
