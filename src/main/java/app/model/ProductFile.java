/*
 * Describes a file slot that a product asks for, including its accepted formats, and sends the
 * related upload, validation and removal requests. Each network method builds a ContentValues form
 * with the company id and, when a user session is stored, its token. It then posts the form
 * through ApiClient with a callback whose onResponse parses the JSON reply into an ApiResult and
 * hands it to the caller's onResult. The upload and validation requests send a multipart body with
 * the attachment's file, while removal sends a plain post. getValidFormatsText builds its text on
 * getFormatList, which parses the format field as a JSON array.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.chapSohrabi.R;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.network.ApiClient;
import app.callback.ResponseCallback;
import app.util.AppUtils;
import app.util.JsonReader;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFile extends BaseModel {

	/**
	 * Not set by any method here, including fromJson.
	 */
	public UploadedFile uploadResult;
	public int id;
	public int productTypeId;
	public int productId;
	public String name;
	public int companyId;
	/**
	 * Holds a JSON array as text, for example ["pdf","jpg"], which getFormatList parses.
	 */
	public String format;
	public boolean required;
	public boolean fileMatching;

	/**
	 * Uploads an attachment for one product option. The resulting ApiResult carries optionId in
	 * code, which lets the callback match the reply to its option.
	 */
	public static void uploadOptionFile(final int productId, final int optionId, Attachment attachment, Context context, final ResponseCallback callback) {
		ApiClient apiClient = new ApiClient(context);
		String url = ApiUrls.uploadFileOptionUrl;

		// Parses the raw reply in onResponse; this wrapper's own onResult does nothing.
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				ApiResult apiResult = new ApiResult();

				try {
					JSONObject jsonObject = new JSONObject(result);
					apiResult.success = jsonObject.getBoolean("success");
					// Set only after the reply parses and yields success. If parsing throws first,
					// code is left at its default and the callback cannot tell which option
					// failed.
					apiResult.code = optionId;

					if (apiResult.success) {
						JSONObject jsonResult = jsonObject.getJSONObject("result");

						JSONObject fileUploadResult = jsonResult.getJSONObject("file_upload_result");
						UploadedFile uploadedFile = UploadedFile.fromJson(fileUploadResult);
						// option_id is read from the outer result object, not from
						// file_upload_result.
						uploadedFile.optionId = JsonReader.getInt(jsonResult, "option_id");
						apiResult.result = uploadedFile;
					} else {
						// On failure, the message field must be an array. Each entry becomes one
						// string in errors.
						JSONArray errors = jsonObject.getJSONArray("message");
						int length = errors.length();
						for (int i = 0; i < length; i++) {
							String error = errors.getString(i);
							apiResult.errors.add(error);
						}
					}
				} catch (Exception e) {
					// Any parse problem, such as a missing key or a non-JSON reply, marks failure
					// and records the exception message, which may itself be null.
					apiResult.success = false;
					apiResult.errors.add(e.getMessage());
				}

				// Runs after every onResponse, whether parsing succeeded or not.
				callback.onResult(apiResult);
			}

			@Override
			public void onResult(ApiResult result) {

			}
		};

		ContentValues postData = new ContentValues();
		postData.put("company_id", Company.getCompanyId(context));
		postData.put("product_id", String.valueOf(productId));
		postData.put("option_id", String.valueOf(optionId));
		// The token is added only when a session is stored; without one, the form simply has no
		// token key.
		UserSession userSession = UserSession.loadCurrentUser(context);
		if (userSession != null) {
			postData.put("token", userSession.token);
		}
		apiClient.postMultipart(responseCallback, url, attachment.fileName, attachment.file, postData);
	}

	/**
	 * Sends the same request as uploadOptionFile, but code and name are put into the ApiResult
	 * before parsing. They therefore reach the callback even when the reply cannot be parsed, and
	 * name comes back in message.
	 */
	public static void uploadOptionFileNamed(final int productId, final int optionId, final String name, Attachment attachment, Context context, final ResponseCallback callback) {
		ApiClient apiClient = new ApiClient(context);
		String url = ApiUrls.uploadFileOptionUrl;

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				final ApiResult apiResult = new ApiResult();
				apiResult.code = optionId;
				apiResult.message = name;
				try {
					JSONObject jsonObject = new JSONObject(result);
					apiResult.success = jsonObject.getBoolean("success");
					if (apiResult.success) {
						final JSONObject jsonResult = jsonObject.getJSONObject("result");

						JSONObject fileUploadResult = jsonResult.getJSONObject("file_upload_result");
						UploadedFile uploadedFile = UploadedFile.fromJson(fileUploadResult);
						uploadedFile.optionId = JsonReader.getInt(jsonResult, "option_id");
						apiResult.result = uploadedFile;
					} else {
						final JSONArray errors = jsonObject.getJSONArray("message");
						final int length = errors.length();
						for (int i = 0; i < length; i++) {
							final String error = errors.getString(i);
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
			public void onResult(final ApiResult result) {

			}
		};

		ContentValues postData = new ContentValues();
		postData.put("company_id", Company.getCompanyId(context));
		postData.put("product_id", String.valueOf(productId));
		postData.put("option_id", String.valueOf(optionId));

		UserSession userSession = UserSession.loadCurrentUser(context);
		if (userSession != null) {
			postData.put("token", userSession.token);
		}
		apiClient.postMultipart(responseCallback, url, attachment.fileName, attachment.file, postData);
	}

	/**
	 * Posts the attachment with its width and height to the validation URL. Unlike the option
	 * uploads, the parsed UploadedFile gets fileId from the result's file_id key, and the
	 * ApiResult has no code set.
	 */
	public static void uploadFileDimensions(int productId, int productFileId, double width, double height, Attachment attachment, Context context, final ResponseCallback callback) {
		ApiClient apiClient = new ApiClient(context);
		String url = ApiUrls.validateFileUrl;

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				// Logs the raw reply before parsing, so it appears even when parsing fails.
				AppUtils.log("BP val+ " + result);
				final ApiResult apiResult = new ApiResult();
				try {
					JSONObject jsonObject = new JSONObject(result);
					apiResult.success = jsonObject.getBoolean("success");

					if (apiResult.success) {
						JSONObject jsonResult = jsonObject.getJSONObject("result");

						JSONObject fileUploadResult = jsonResult.getJSONObject("file_upload_result");
						UploadedFile uploadedFile = UploadedFile.fromJson(fileUploadResult);
						uploadedFile.fileId = JsonReader.getInt(jsonResult, "file_id");
						apiResult.result = uploadedFile;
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
		postData.put("company_id", Company.getCompanyId(context));
		postData.put("product_id", String.valueOf(productId));
		postData.put("file_id", String.valueOf(productFileId));
		// Doubles are sent through String.valueOf, so a width of 210 goes out as "210.0".
		postData.put("width", String.valueOf(width));
		postData.put("height", String.valueOf(height));
		UserSession userSession = UserSession.loadCurrentUser(context);
		if (userSession != null) {
			postData.put("token", userSession.token);
		}
		apiClient.postMultipart(responseCallback, url, attachment.fileName, attachment.file, postData);
	}

	/**
	 * Builds the valid-formats label followed by the formats, joined by a comma and a space. For
	 * formats ["pdf","jpg"] and label text L, the result is "L : pdf, jpg", and an empty array
	 * gives just "L : ". Returns an empty string when getFormatList returns null.
	 */
	public String getValidFormatsText(Context context) {
		String result = "";

		List<String> formatList = getFormatList();
		if (formatList == null) {
			return "";
		}
		String seperator = "%s, ";
		String startingText = context.getString(R.string.valid_formats);
		startingText = String.format("%s : ", startingText);
		result = startingText;

		int count = formatList.size();
		for (int i = 0; i < count; i++) {
			int currentCount = i + 1;
			// The last item is appended without a separator so the text does not end in a comma.
			if (currentCount == count) {
				result += formatList.get(i);
			} else {
				result += String.format(seperator, formatList.get(i));
			}
		}

		return result;
	}

	/**
	 * Any exception while reading yields null, which listFromJson then skips. Note that required
	 * comes from the is_required key.
	 */
	public static ProductFile fromJson(JSONObject jsonObject) {
		try {
			ProductFile productFile = new ProductFile();
			productFile.id = JsonReader.getInt(jsonObject, "id");
			productFile.productTypeId = JsonReader.getInt(jsonObject, "product_type_id");
			productFile.productId = JsonReader.getInt(jsonObject, "product_id");
			productFile.name = JsonReader.getString(jsonObject, "name");
			productFile.companyId = JsonReader.getInt(jsonObject, "company_id");
			productFile.format = JsonReader.getString(jsonObject, "format");
			productFile.required = JsonReader.getBoolean(jsonObject, "is_required");
			productFile.fileMatching = JsonReader.getBoolean(jsonObject, "file_matching");

			return productFile;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A null from fromJson drops that element. A failure in getJSONObject, such as a non-object
	 * element, returns null for the whole list.
	 */
	public static List<ProductFile> listFromJson(JSONArray jsonArray) {
		try {
			List<ProductFile> items = new ArrayList<ProductFile>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ProductFile item = ProductFile.fromJson(jsonObject);
				if (item != null) {
					items.add(item);
				}
			}
			return items;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns null rather than an empty list when format is null, empty or fails to parse as an
	 * array. getValidFormatsText relies on that null to return an empty string.
	 */
	public List<String> getFormatList() {

		if (this.format == null || this.format.equalsIgnoreCase("")) {
			return null;
		}

		try {
			JSONArray array = new JSONArray(this.format);
			List<String> formatList = new ArrayList<String>();
			int length = array.length();
			for (int i = 0; i < length; i++) {
				String item = array.getString(i);
				formatList.add(item);
			}
			return formatList;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Asks the server to remove the option file identified by target. code and message are copied
	 * into the ApiResult for the callback, and a successful reply sets result to true.
	 */
	public static void removeOptionFile(int productId, final int code, final String message, String target, Context context, final ResponseCallback callback) {
		ApiClient apiClient = new ApiClient(context);
		String url = ApiUrls.removeFileOptionUrl;

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onResponse(String result) {
				ApiResult apiResult = new ApiResult();

				try {
					JSONObject jsonObject = new JSONObject(result);
					apiResult.success = jsonObject.getBoolean("success");
					// Set only after success is parsed, so a reply that is not JSON reaches the
					// callback without code and message.
					apiResult.code = code;
					apiResult.message = message;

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
		postData.put("company_id", Company.getCompanyId(context));
		// String.valueOf turns a null target into the text "null" rather than omitting the key.
		postData.put("target", String.valueOf(target));

		UserSession userSession = UserSession.loadCurrentUser(context);
		if (userSession != null) {
			postData.put("token", userSession.token);
		}
		// No file is sent, so this uses a plain post instead of postMultipart.
		apiClient.post(responseCallback, url, postData, false);
	}
}
