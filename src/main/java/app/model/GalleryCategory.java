/*
 * Turns JSON into gallery categories, each carrying its attachments. listFromJson walks an array
 * and calls fromJson for each element. fromJson reads the scalar fields and, when a galleries key
 * exists, passes that array and this category's id to Attachment.listFromJson.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import app.util.JsonReader;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryCategory extends BaseModel {
	public int id;
	public int companyId;
	public int galleryCategoryId;
	public int productId;
	public String name;
	public boolean require;
	public int status;
	public boolean multi;
	/**
	 * Null when the JSON has no galleries key, and an empty list when the key exists but parsing
	 * it throws.
	 */
	public List<Attachment> galleries;

	public static GalleryCategory fromJson(JSONObject jsonObject) {
		try {
			GalleryCategory galleryCategory = new GalleryCategory();
			// Read before the galleries because this id is passed to Attachment.listFromJson
			// below.
			galleryCategory.id = JsonReader.getInt(jsonObject, "id");
			galleryCategory.companyId =JsonReader.getInt(jsonObject, "company_id");
			galleryCategory.galleryCategoryId = JsonReader.getInt(jsonObject, "gallery_category_id");
			galleryCategory.productId = JsonReader.getInt(jsonObject, "product_id");
			galleryCategory.name = JsonReader.getString(jsonObject, "name");
			galleryCategory.require =JsonReader.getBoolean(jsonObject, "require");
			galleryCategory.status = JsonReader.getInt(jsonObject, "status");
			galleryCategory.multi = JsonReader.getBoolean(jsonObject, "multi");

			if (jsonObject.has("galleries")) {
				try {
					galleryCategory.galleries = Attachment.listFromJson(jsonObject.getJSONArray("galleries"), galleryCategory.id);
				} catch (Exception e) {
					galleryCategory.galleries = new ArrayList<Attachment>();
				}
			}

			return galleryCategory;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * An element for which fromJson returns null is dropped, so the list can be shorter than the
	 * array. An exception outside fromJson, such as an element that is not an object, discards the
	 * whole list and returns null.
	 */
	public static List<GalleryCategory> listFromJson(JSONArray jsonArray) {
		try {
			List<GalleryCategory> items = new ArrayList<GalleryCategory>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GalleryCategory item = GalleryCategory.fromJson(jsonObject);
				if (item != null) {
					items.add(item);
				}
			}
			return items;
		} catch (Exception ex) {
			return null;
		}
	}

	public int getGalleryCategoryId() {
		return galleryCategoryId;
	}

	public String getName() {
		return name;
	}

	public List<Attachment> getGalleries() {
		return galleries;
	}
}
