/*
 * Fetches the company's departments from the server and turns the JSON reply into Department
 * objects. loadOccupations posts the company id, and its inner callback parses the reply into an
 * ApiResult. On success, the "result" array goes through listFromJson, which calls fromJson once
 * per element. Otherwise, each string in "message" becomes an error. The listener's onResult
 * receives that ApiResult once the reply arrives, including when parsing fails.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.ResponseCallback;
import app.network.ApiClient;
import app.util.JsonReader;

public class Department extends BaseModel {

	public int departmentId;
	public int companyId;
	public String name;
	public int status;

	public static void loadOccupations(final Context context,
			final ResponseCallback listener) {
		ApiClient client = new ApiClient(context);

		String url = ApiUrls.getOccupationsUrl;

		// onResult is left empty in this wrapper; the ApiResult built in onResponse is handed to
		// listener instead.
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
						JSONArray result = jsonRootObject
								.getJSONArray("result");

						apiResult.result = listFromJson(result);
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
					// A parse failure lands here and is reported as a failure carrying the
					// exception message, for example a missing "success" key or a "message" that
					// is not an array.
					apiResult.success = false;
					apiResult.errors.add(ex.getMessage());
				}

				listener.onResult(apiResult);
			}
		};

		ContentValues params = new ContentValues();
		params.put("company_id", Company.getCompanyId(context));

		client.post(responseCallback, url, params, false);
	}

	public static Department fromJson(JSONObject js) {
		try {
			Department p = new Department();
			p.departmentId = JsonReader.getInt(js, "id");
			p.companyId = JsonReader.getInt(js, "company_id");
			p.name = JsonReader.getString(js, "name");
			p.status = JsonReader.getInt(js, "status");
			return p;
		} catch (Exception ex) {
			// If any field read throws, this returns null, and listFromJson skips that element.
			return null;
		}
	}

	public static List<Department> listFromJson(JSONArray jsa) {
		try {
			List<Department> lst = new ArrayList<Department>();
			for (int i = 0; i < jsa.length(); ++i) {
				Department p = fromJson(jsa.getJSONObject(i));
				if (p != null) {
					lst.add(p);
				}
			}

			return lst;
		} catch (Exception ex) {
			// If the array itself can't be read, the whole list is null rather than partial.
			return null;
		}
	}

}
