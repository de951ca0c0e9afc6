/*
 * Models a gallery or uploaded file together with its image sizes, parsed from server JSON and
 * passed between Android components as a Parcelable. fromJson turns one JSON object into an
 * Attachment, and listFromJson applies it across an array, skipping entries that fail.
 * loadByCategory posts a category request and sends the response through listFromJson into an
 * ApiResult. The parcel constructor and writeToParcel share one fixed field order that must stay
 * the same in both.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

public class Attachment extends BaseModel implements Serializable, Parcelable
{

    /**
     * Parcelable needs this to rebuild single Attachments and arrays from a parcel, and it
     * delegates to the protected parcel constructor.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>()
    {

        @Override
        public Attachment createFromParcel(android.os.Parcel source)
        {
            return new Attachment(source);
        }


        @Override
        public Attachment[] newArray(int size)
        {
            return new Attachment[size];
        }

    };
    /**
     * Starts empty, so an Attachment whose JSON has no sizes key still holds an empty list rather
     * than null.
     */
    public List<ImageSize> sizes = new ArrayList<>();
    public int id;
    public int companyId;
    public String realName;
    public String fileName;
    public int status;
    public int creationDate;
    public String mimeType;
    public String extension;
    public int order;
    public int ownerType;
    public String url;
    public String path;
    /**
     * Local copy made by AttachmentReader for an upload; not parcelled.
     */
    public File file;


    public Attachment()
    {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, from id through url and
     * then sizes; moving a field in only one of the two methods shifts every later read.
     */
    protected Attachment(android.os.Parcel in)
    {
        this.id = in.readInt();
        this.companyId = in.readInt();
        this.realName = in.readString();
        this.fileName = in.readString();
        this.status = in.readInt();
        this.creationDate = in.readInt();
        this.mimeType = in.readString();
        this.extension = in.readString();
        this.path = in.readString();
        this.order = in.readInt();
        this.ownerType = in.readInt();
        this.url = in.readString();
        this.sizes = new ArrayList<>();
        // ImageSize's class loader lets readList rebuild the parcelled ImageSize entries.
        in.readList(this.sizes, ImageSize.class.getClassLoader());
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(android.os.Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeInt(this.companyId);
        dest.writeString(this.realName);
        dest.writeString(this.fileName);
        dest.writeInt(this.status);
        dest.writeInt(this.creationDate);
        dest.writeString(this.mimeType);
        dest.writeString(this.extension);
        dest.writeString(this.path);
        dest.writeInt(this.order);
        dest.writeInt(this.ownerType);
        dest.writeString(this.url);
        dest.writeList(this.sizes);
    }


    /**
     * Any exception while reading the fixed fields drops the whole attachment and returns null.
     * ownerType comes from the caller, not from the JSON.
     */
    public static Attachment fromJson(org.json.JSONObject o, int ownerType)
    {
        try
        {
            Attachment item = new Attachment();
            item.id = JsonReader.getInt(o, "id");
            item.companyId = JsonReader.getInt(o, "company_id");
            item.realName = JsonReader.getString(o, "real_name");
            item.fileName = JsonReader.getString(o, "file_name");
            item.status = JsonReader.getInt(o, "status");
            item.creationDate = JsonReader.getInt(o, "creation_date");
            item.mimeType = JsonReader.getString(o, "mime_type");
            item.extension = JsonReader.getString(o, "extension");
            item.path = JsonReader.getString(o, "path");
            item.order = JsonReader.getInt(o, "order");

            item.ownerType = ownerType;

            //sizes
            if (o.has("sizes"))
            {
                // A bad sizes array is absorbed here, so the attachment is still returned, only
                // with an empty sizes list.
                try
                {
                    item.sizes = ImageSize.listFromJson(o.getJSONArray("sizes"), item.ownerType);
                } catch (Exception e)
                {
                    item.sizes = new ArrayList<>();
                }
            }

            return item;
        } catch (Exception ignored)
        {
        }
        return null;
    }


    /**
     * Entries that fromJson rejects are skipped, so a three-element array with one bad object
     * yields two attachments. A failure reading the array itself, such as an element that is not
     * an object, returns null for the whole list.
     */
    public static List<Attachment> listFromJson(org.json.JSONArray array, int ownerType)
    {
        try
        {
            List<Attachment> list = new ArrayList<>();
            int count = array.length();
            for (int i = 0; i < count; i++)
            {
                Attachment item = fromJson(array.getJSONObject(i), ownerType);
                if (item == null)
                {
                    continue;
                }
                list.add(item);
            }

            return list;
        } catch (Exception ignored)
        {
        }
        return null;
    }


    /**
     * Posts the company id and the category id, the latter as a string, to the gallery images
     * endpoint. Each response is turned into one ApiResult and passed to callback.onResult.
     */
    public static void loadByCategory(int categoryId, Context context, final ResponseCallback callback)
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
                        // Attachments loaded here get owner type 0. If listFromJson returns null,
                        // success stays true while result is null.
                        result.result = listFromJson(object.getJSONArray("result"), 0);
                    } else
                    {
                        // On failure the body's message is read as an array of strings, and each
                        // one is copied into errors.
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
                    // Malformed JSON or a missing key lands here. e.getMessage() may be null, and
                    // it is added to errors as it is.
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }


            // This wrapper does its work in onResponse, so this override does nothing.
            @Override
            public void onResult(ApiResult result)
            {
            }

        };
        ContentValues values = new ContentValues();
        values.put("company_id", Company.getCompanyId(context));
        values.put("category_id", String.valueOf(categoryId));
        client.post(responseCallback, ApiUrls.getGalleryImagesUrl, values, false);
    }
}
