/*
 * Sends requests tied to a send cart and maps shipment JSON into Shipment objects. sendCart and
 * fetchShipmentsByCart share one shape. Each builds a callback that parses "success", then fills
 * an ApiResult with either a result payload or the "message" array of errors. Each then builds
 * POST parameters holding the company id and the current user's token, and posts them. Both return
 * early, without posting and without calling the callback, when no user session is loaded.
 * fromJson and listFromJson turn one object, or an array of objects, into Shipment instances,
 * dropping elements that fail to parse.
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

public class Shipment extends BaseModel {

	public int shipmentId;
	public String sendTypeName;
	public String trackingCode;
	public String trackingCodeDate;
	public String addressPhone;
	public String addressName;
	public String stateName;
	public String cityName;
	public String address;
	public double price;

	/**
	 * Posts the cart id and bank module id. On success, the ApiResult's result is not a Shipment:
	 * it is the value JsonReader.getInt reads from the "id" key of the server's "result" object.
	 */
	public static void sendCart(final Context context, int sendCartId, int moduleId,
			final ResponseCallback callback) {
		ApiClient client = new ApiClient(context);

		String url = ApiUrls.paySendCartUrl;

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
						JSONObject result = jsonRootObject
								.getJSONObject("result");
						apiResult.result = JsonReader.getInt(result, "id");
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
					// Parse errors are reported as a failure carrying the exception message,
					// including a "result" that is not an object.
					apiResult.success = false;
					apiResult.errors.add(ex.getMessage());
				}

				callback.onResult(apiResult);
			}
		};

		ContentValues params = new ContentValues();
		params.put("company_id", Company.getCompanyId(context));
		// loadCurrentUser is called twice; this null check guards the token lookup on the next
		// line.
		if (UserSession.loadCurrentUser(context) == null)
			return;
		params.put("token", UserSession.loadCurrentUser(context).token);
		params.put("bank_module_id", moduleId);
        params.put("send_cart_id", sendCartId);

		client.post(responseCallback, url, params, false);
	}


	/**
	 * The cart id comes first here, unlike sendCart, and is sent under the "id" key. A successful
	 * "result" array is parsed by FactorFile.listFromJson, not by this class's listFromJson.
	 */
	public static void fetchShipmentsByCart(int cartId, final Context context,
									   final ResponseCallback callback) {
		ApiClient client = new ApiClient(context);

		String url = ApiUrls.getSendCartDetailsUrl;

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
						apiResult.result = FactorFile.listFromJson(result);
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
		// Same early return as sendCart: with no session, nothing is posted and callback is not
		// called.
		if (UserSession.loadCurrentUser(context) == null)
			return;
		params.put("token", UserSession.loadCurrentUser(context).token);
		params.put("id", cartId);

		client.post(responseCallback, url, params, false);
	}

	public static Shipment fromJson(JSONObject js) {
		try {
			Shipment s = new Shipment();
			s.shipmentId = JsonReader.getInt(js, "id");
			s.sendTypeName = JsonReader.getString(js, "send_type_name");
			s.trackingCode = JsonReader.getString(js, "tracking_code");
			s.trackingCodeDate = JsonReader.getString(js, "tracking_code_date");
			s.addressPhone = JsonReader.getString(js, "address_phone");
			s.addressName = JsonReader.getString(js, "address_name");
			s.stateName = JsonReader.getString(js, "state_name");
			s.cityName = JsonReader.getString(js, "city_name");
			s.address = JsonReader.getString(js, "address");
			s.price = JsonReader.getDouble(js, "price");

			return s;
		} catch (Exception ex) {
			// Any failing field read discards the whole shipment, and listFromJson then skips it.
			return null;
		}
	}

	public static List<Shipment> listFromJson(JSONArray jsa) {
		try {
			List<Shipment> lst = new ArrayList<Shipment>();
			for (int i = 0; i < jsa.length(); ++i) {
				Shipment s = fromJson(jsa.getJSONObject(i));
				if (s != null) {
					lst.add(s);
				}
			}

			return lst;
		} catch (Exception ex) {
			// Returns null, not an empty list, if the array can't be read, so callers must check
			// for null.
			return null;
		}
	}

}
