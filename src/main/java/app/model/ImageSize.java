/*
 * Holds one image size option, parsed from JSON with width and height scaled down by 100, and
 * passed between Android components as a Parcelable. listFromJson runs the private fromJson over
 * an array, gives every entry the same position argument and skips entries that fail. The parcel
 * constructor and writeToParcel share one field order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonReader;

public class ImageSize implements Parcelable,Serializable
{

    public int id;
    
    public int galleryId;
   
    public double width;
    
    public double height;
    
    public boolean visible;
    
    public int position;
    
    public boolean enabled;
    /**
     * Not written to the parcel, so a copy rebuilt from a parcel always has selected set to false.
     */
    public boolean selected;


    public ImageSize()
    {
    }


    /**
     * Reads in writeToParcel's order: id, galleryId, width, height, visible, position, enabled.
     * Booleans travel as one byte, and any nonzero byte reads back as true.
     */
    protected ImageSize(Parcel in)
    {
        this.id = in.readInt();
        this.galleryId = in.readInt();
        this.width = in.readDouble();
        this.height = in.readDouble();
        this.visible = in.readByte() != 0;
        this.position = in.readInt();
        this.enabled = in.readByte() != 0;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public void setHeight(double height)
    {
        this.height = height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeInt(this.galleryId);
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    
    /**
     * The JSON values are divided by 100, so a width of 2500 becomes 25.0. visible, enabled and
     * selected keep their false defaults. Returns null if any read throws.
     */
    private static ImageSize fromJson(JSONObject obj, int position)
    {
        try
        {
            ImageSize imageSize = new ImageSize();
            imageSize.id = JsonReader.getInt(obj, "id");
            imageSize.galleryId = JsonReader.getInt(obj, "gallery_id");
            imageSize.width = JsonReader.getDouble(obj, "width") / 100;
            imageSize.height = JsonReader.getDouble(obj, "height") / 100;
            imageSize.position = position;

            return imageSize;
        } catch (Exception ignored)
        {
        }
        return null;
    }

    /**
     * Every item gets the position value passed in here rather than its index. A failure reading
     * the array returns null instead of a partial list.
     */
    public static List<ImageSize> listFromJson(JSONArray array, int position)
    {
        try
        {
            List<ImageSize> list = new ArrayList<>();
            int count = array.length();
            for (int i = 0; i < count; i++)
            {
                ImageSize item = fromJson(array.getJSONObject(i), position);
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
     * Parcelable needs this to rebuild single ImageSizes and arrays through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<ImageSize> CREATOR = new Parcelable.Creator<ImageSize>()
    {
        @Override
        public ImageSize createFromParcel(Parcel source)
        {
            return new ImageSize(source);
        }

        @Override
        public ImageSize[] newArray(int size)
        {
            return new ImageSize[size];
        }
    };
}
