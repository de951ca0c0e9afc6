/*
 * Fetches the company's offline bank entries from the server and turns the JSON reply into
 * OfflineBank objects. loadOfflineBanks posts company_id and the stored user's token. Its inner
 * callback parses the reply, sending the "result" array through listFromJson, which calls fromJson
 * for each element. The caller's listener then gets one ApiResult.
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

public class OfflineBank extends BaseModel {

	/**
	 * Filled from the record's "id" key, not from a key named after this field.
	 */
	public int typeId;
	public String name;
	public int type;

	/**
	 * Loads entries from the offline-banks endpoint. On success the result is a List<OfflineBank>.
	 * No stored user means no request and no listener call.
	 */
	public static void loadOfflineBanks(final Context context,
			final ResponseCallback listener) {
		ApiClient client = new ApiClient(context);

		String url = ApiUrls.getOfflineBanksUrl;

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
						// listFromJson can return null here, and success then stays true with a
						// null result.
						apiResult.result = listFromJson(result);
					} else {
						// A failure reply must carry a "message" array of strings. If it is
						// missing, the catch below records the exception text instead.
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
					// Any parse error, including a missing "success" key, turns the reply into a
					// failure with the exception message as an added error.
					apiResult.success = false;
					apiResult.errors.add(ex.getMessage());
				}

				// Called once for each received reply, whichever branch ran.
				listener.onResult(apiResult);
			}
		};

		ContentValues params = new ContentValues();
		params.put("company_id", Company.getCompanyId(context));
		if (UserSession.loadCurrentUser(context) == null)
			return;
		params.put("token", UserSession.loadCurrentUser(context).token);

		client.post(responseCallback, url, params, false);
	}

	/**
	 * Returns null on any read failure, which listFromJson skips.
	 */
	private static OfflineBank fromJson(JSONObject js) {
		try {
			OfflineBank p = new OfflineBank();
			p.typeId = JsonReader.getInt(js, "id");
			p.name = JsonReader.getString(js, "name");
			p.type = JsonReader.getInt(js, "type");
			return p;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null only when the array walk itself throws, as with a null array or a non-object
	 * element.
	 */
	public static List<OfflineBank> listFromJson(JSONArray jsa) {
		try {
			List<OfflineBank> lst = new ArrayList<OfflineBank>();
			for (int i = 0; i < jsa.length(); ++i) {
				OfflineBank p = fromJson(jsa.getJSONObject(i));
				if (p != null) {
					lst.add(p);
				}
			}

			return lst;
		} catch (Exception ex) {
			return null;
		}
	}

}
