/*
 * Loads the send types available for a category and user address and parses them into ServiceItem
 * objects. loadSendTypes posts the company id, address id, category id and the current user's
 * token. Its callback reads the server's "result" object, whose values (not keys) become items
 * through listFromJsonMap and fromJson. On failure it collects the "message" strings as errors.
 * Once a request is posted, callback receives the ApiResult whether the reply parses or not.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

public class ServiceItem extends BaseModel {

	public int serviceId;
	public String name;
	public String description;
	public double price;

	public static void loadSendTypes(final Context context, int bankId,
			int addressId, final ResponseCallback callback) {
		ApiClient client = new ApiClient(context);

		String url = ApiUrls.getSendTypeCategorySendTypeUrl;

		final ResponseCallback responseCallback = new ResponseCallback() {

			@Override
			public void onResult(ApiResult result) {
			}

			@Override
			public void onResponse(String apiResponse) {
				ApiResult apiResult = new ApiResult();

				try {
					JSONObject jsonRootObject = new JSONObject(apiResponse);
					apiResult.success = jsonRootObject.getBoolean("success");

					if (apiResult.success == true) {
						apiResult.result = Boolean.TRUE;
						// Here "result" is a JSON object keyed by names, not an array, so it is
						// walked key by key in listFromJsonMap.
						JSONObject result = jsonRootObject
								.getJSONObject("result");
						apiResult.result = listFromJsonMap(result);
					} else {
						JSONArray result = jsonRootObject
								.getJSONArray("message");
						int size = result.length();
						String value = "";
						for (int i = 0; i < size; i++) {
							value = result.getString(i);
							apiResult.errors.add(value);
						}
					}

				} catch (Exception ex) {
					apiResult.success = false;
					apiResult.errors.add(ex.getMessage());
				}

				callback.onResult(apiResult);
			}
		};

		ContentValues params = new ContentValues();
		params.put("company_id", Company.getCompanyId(context));
		params.put("user_address_id", addressId);
		// The bankId argument is sent under the "category_id" key.
		params.put("category_id", bankId);
		// With no logged-in user the method returns before posting, so callback is never invoked.
		if (UserSession.loadCurrentUser(context) == null)
			return;
		params.put("token", UserSession.loadCurrentUser(context).token);

		client.post(responseCallback, url, params, false);
	}

	private static ServiceItem fromJson(JSONObject js) {
		try {
			ServiceItem p = new ServiceItem();
			p.serviceId = JsonReader.getInt(js, "id");
			p.name = JsonReader.getString(js, "name");
			p.description = JsonReader.getString(js, "description");
			p.price = JsonReader.getDouble(js, "price");
			return p;
		} catch (Exception ex) {
			// A failed read returns a ServiceItem with default field values rather than null.
			// listFromJsonMap therefore still adds an entry for that key.
			return new ServiceItem();
		}
	}

	private static List<ServiceItem> listFromJsonMap(JSONObject jsa) {
		try {
			List<ServiceItem> lst = new ArrayList<ServiceItem>();
			Iterator<String> iter = jsa.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				ServiceItem p = fromJson(jsa.getJSONObject(key));
				if (p != null) {
					lst.add(p);
				}
			}

			return lst;
		} catch (Exception ex) {
			// Returns an empty list, never null, when iteration or a lookup throws.
			return new ArrayList<ServiceItem>();
		}
	}

}
