/*
 * Sends a feedback entry to the server and reports the parsed reply to the caller as an ApiResult.
 * The entry holds a title, a description, device and app details, and an optional attached file.
 * submit reads the company info and the stored session from the context, builds the form, and
 * reads the file behind the uri when one is given. It then posts everything as multipart.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.api.ApiUrls;
import app.network.ApiClient;
import app.network.AttachmentReader;
import app.callback.ResponseCallback;
import app.util.AppUtils;
import app.util.JsonReader;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSubmitter extends BaseModel {

	public static void submit(String title, String description, Context context, Uri uri, final ResponseCallback callback) {
		ApiClient apiClient = new ApiClient(context);
		String url = ApiUrls.createFeedbackUrl;

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				ApiResult apiResult = new ApiResult();
				try {
					JSONObject jsonObject = new JSONObject(result);
					apiResult.success = jsonObject.getBoolean("success");
					apiResult.statusCode = JsonReader.getInt(jsonObject, "code");

					// For a 403 code, result first gets the reply's result string. A successful
					// reply then replaces it with true, so the string survives only on failure.
					if (apiResult.statusCode == 403)
						apiResult.result = JsonReader.getString(jsonObject, "result");

					if (apiResult.success) {
						apiResult.result = true;
					} else {
						JSONArray errors = jsonObject.getJSONArray("message");
						int length = errors.length();
						for (int i = 0; i < length; i++) {
							String error = errors.getString(i);
							apiResult.errors.add(error);
						}
					}
				} catch (Exception e) {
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
		Company companyHelper = Company.loadCompanyInfo(context);
		postData.put("browser_name", "android");
		postData.put("browser_version", AppUtils.getAppVersion(context));
		postData.put("operating_system", "android");

		// Index 0 is sent as the width and index 1 as the height. Floats print with a decimal, so
		// 1080 goes out as "1080.0".
		float[] screenSize = AppUtils.getScreenSize(context);
		postData.put("monitor_width", String.valueOf(screenSize[0]));
		postData.put("monitor_height", String.valueOf(screenSize[1]));
		postData.put("title", title);
		postData.put("description", description);
		// Requires loadCompanyInfo to return a company; a null here would throw before anything is
		// posted.
		postData.put("company_id", String.valueOf(companyHelper.companyId));

		UserSession userSession = UserSession.loadCurrentUser(context);
		// Unlike the ProductFile requests, the token is sent only for a session whose userId is
		// positive.
		if (userSession != null && userSession.userId > 0) {
			postData.put("token", userSession.token);
		}

		Attachment attachment = null;
		if (uri != null) {
			AttachmentReader attachmentReader = new AttachmentReader(context);
			attachment = attachmentReader.read(uri);
		}
		// With no uri, or when read returns null, the file name and the file are both passed as
		// null.
		apiClient.postMultipart(responseCallback, url, attachment != null ? attachment.fileName : null, attachment != null ? attachment.file : null, postData);
	}

}
