/*
 * Loads a gallery category tree from the server and flattens it for display. loadCategories posts
 * company_id and category_id. Its inner callback parses the reply with listFromJson, which
 * recurses through fromJson into each "child" array to build the tree. indentCategories then turns
 * that tree into one depth-first list whose names are prefixed by depth.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.network.ApiClient;
import app.callback.ResponseCallback;
import app.util.JsonReader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Category tree node; children holds the nested categories from "child".
 */
public class GalleryCategoryNode extends BaseModel {
	public int id;
	public int companyId;
	public String name;
	public int creationDate;
	public int parentId;
	public int status;
	public int order;
	public List<GalleryCategoryNode> children;

	/**
	 * Loads the category tree for categoryId. On success, result is the list of root categories,
	 * or null if the array could not be read.
	 */
	public static void loadCategories(int categoryId, Context context, final ResponseCallback callback) {
		ApiClient apiClient = new ApiClient(context);
		String url = ApiUrls.getGalleryCategoriesUrl;

		// onResult here is empty. onResponse does the parsing and always ends by passing one
		// ApiResult to the caller's callback.
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				ApiResult apiResult = new ApiResult();
				try {
					JSONObject jsonObject = new JSONObject(result);
					apiResult.success = jsonObject.getBoolean("success");

					if (apiResult.success) {
						JSONArray jsonResult = jsonObject.getJSONArray("result");
						apiResult.result = listFromJson(jsonResult);
					} else {
						JSONArray errors = jsonObject.getJSONArray("message");
						int length = errors.length();
						for (int i = 0; i < length; i++) {
							String error = errors.getString(i);
							apiResult.errors.add(error);
						}
					}
				} catch (Exception e) {
					// Bad JSON, a missing success flag, or a non-array "result" or "message" all
					// end here, with the exception text as the only error.
					apiResult.success = false;
					apiResult.errors.add(e.getMessage());
				}

				callback.onResult(apiResult);
			}

			@Override
			public void onResult(ApiResult result) {

			}
		};

		ContentValues postData = new ContentValues();
		postData.put("company_id", Company.getCompanyId(context));
		postData.put("category_id", String.valueOf(categoryId));
		apiClient.post(responseCallback, url, postData, false);
	}

	// Flattens the category tree, prefixing each name with the indent string once per depth level.
	public static List<GalleryCategoryNode> indentCategories(List<GalleryCategoryNode> items, String indentString, int indentCount) {
		// Both null and an empty list give null rather than an empty list. That is why the
		// recursive call below checks for null before adding.
		if (items == null)
			return null;

		int length = items.size();
		if (length == 0)
			return null;
		List<GalleryCategoryNode> result = new ArrayList<GalleryCategoryNode>();

		for (GalleryCategoryNode item : items) {
			// The prefix is rebuilt for each item as indentCount copies of indentString. For
			// example, "--" with an indentCount of 2 gives "----".
			String space = "";

			for (int i = 0; i < indentCount; i++)
				space += indentString;

			// The name is changed on the node itself, not on a copy. Running this twice over the
			// same tree therefore prefixes the names again.
			item.name = space + item.name;
			// A parent is added before its children, giving pre-order. For A with children B and
			// C, starting at indentCount 0 with "-", the list is A, -B, -C.
			result.add(item);

			List<GalleryCategoryNode> children = item.children;
			if (children != null && children.size() > 0) {
				List<GalleryCategoryNode> indentedChildren = indentCategories(item.children, indentString, indentCount + 1);
				if (indentedChildren != null && indentedChildren.size() > 0) {
					result.addAll(indentedChildren);
				}
			}

		}
		return result;
	}


	public static GalleryCategoryNode fromJson(JSONObject jsonObject) {
		try {
			GalleryCategoryNode item = new GalleryCategoryNode();
			item.id = JsonReader.getInt(jsonObject, "id");
			item.companyId = JsonReader.getInt(jsonObject, "company_id");
			item.name = JsonReader.getString(jsonObject, "name");
			item.creationDate = JsonReader.getInt(jsonObject, "creation_date");
			item.parentId = JsonReader.getInt(jsonObject, "parent_id");
			item.status = JsonReader.getInt(jsonObject, "status");
			item.order = JsonReader.getInt(jsonObject, "order");

			// A missing or unreadable "child" leaves children null; the item itself is still
			// returned.
			try {
				// Recurses through listFromJson, so children are read to any depth. Each level's
				// nodes carry their own children lists.
				item.children = listFromJson(jsonObject.getJSONArray("child"));
			} catch (Exception ex) {

			}

			return item;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Entries that fail to parse are dropped. A non-object element makes the whole result null.
	 */
	public static List<GalleryCategoryNode> listFromJson(JSONArray jsonArray) {
		try {
			List<GalleryCategoryNode> items = new ArrayList<GalleryCategoryNode>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				// getJSONObject throws on a non-object element, which aborts the loop and makes
				// the whole method return null.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GalleryCategoryNode item = fromJson(jsonObject);
				if (item != null) {
					items.add(item);
				}
			}
			return items;
		} catch (Exception ex) {
			return null;
		}
	}
}
