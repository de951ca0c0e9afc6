/*
 * Static helpers post to the ticket endpoints, convert replies into ApiResult objects for the
 * caller, and parse ticket JSON, including nested child tickets, into Ticket instances. The ticket
 * list is cached as a raw JSON string in preferences, and the static ticketsLoaded flag decides
 * whether loadTickets reads that copy or goes to the network. Creating and replying send multipart
 * requests with an optional attachment read from a Uri. Each request includes company_id and the
 * current user's token, and is not sent when no user is loaded.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.chapSohrabi.R;
import com.chapiroos.app.chapiroos.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.util.AppUtils;
import app.util.JsonReader;
import app.network.ApiClient;
import app.network.AttachmentReader;
import app.callback.ResponseCallback;

/**
 * One ticket as built by fromJson; fields mirror the server keys, and children holds nested
 * tickets when the JSON contains a child array.
 */
public class Ticket extends BaseModel {

	public int id;
	public int companyId;
	public int userId;
	public int departmentId;
	public int userAssignedId;
	public String title;
	public String content;
	public boolean hasAttachment;
	public int createDate;
	public int updateDate;
	public int status;
	public int parentId;
	public int type;
	public boolean userSeen;
	public String userAssignedIdName;
	public String departmentName;
	public String attachment;
	public String datePersian;

	/**
	 * Null unless the JSON had a child key that parsed; each element is built by the same
	 * fromJson, so nesting can go several levels deep.
	 */
	public List<Ticket> children;

	/**
	 * Set after the first tickets response whose list was stored. From then on, loadTickets reads
	 * the preference cache unless skipCache is true.
	 */
	public static boolean ticketsLoaded = false;

	/**
	 * Fetches one ticket by id; on success result is the Ticket from fromJson, or null if that
	 * parse failed.
	 */
	public static void loadTicket(int id, Context c, final ResponseCallback r){

		ApiClient ac = new ApiClient(c);
		String url = ApiUrls.getTicketDetailUrl;

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onResult(ApiResult result) {

			}

			@Override
			public void onResponse(String s) {

				ApiResult a = new ApiResult();
				try {
					JSONObject jo = new JSONObject(s);
					a.success = jo.getBoolean("success");
					if(a.success){
						a.result = Ticket.fromJson(jo.getJSONObject("result"));
					}else{
						JSONArray ja = jo.getJSONArray("message");
						int len = ja.length();
						for(int i=0 ; i < len ; i++){
							String m = ja.getString(i);
							a.errors.add(m);
						}
					}
				}catch (Exception e){
					a.success = false;
					a.errors.add(e.getMessage());
				}
				r.onResult(a);
			}
		};

		ContentValues cv = new ContentValues();
		cv.put("company_id", Company.getCompanyId(c));
		if(UserSession.loadCurrentUser(c)==null){return;}
		cv.put("token", UserSession.loadCurrentUser(c).token);
		cv.put("id",String.valueOf(id));

		ac.post(callback,url,cv,false);
	}

	/**
	 * Reads back the string written by cacheTickets from the same preference file and key, then
	 * parses it; the result is null when listFromString cannot parse it.
	 */
	public static List<Ticket> loadCachedTickets(Context c){

		String s = (String) AppUtils.getPreference(c, "chapiroos_app", "user_tickets", 1);
		return Ticket.listFromString(s);
	}

	/**
	 * Stores the raw JSON array text, not the parsed list, so listFromString can rebuild it later.
	 */
	public static void cacheTickets(Context c, String j){
		AppUtils.savePreference(c, "chapiroos_app", "user_tickets", j, 1);
	}

	public static void loadTickets(final Context context, final ResponseCallback r, boolean skipCache){

		// Once tickets have been fetched, serve the cached copy unless a refresh is requested
		if(ticketsLoaded && !skipCache){
			// This path calls r.onResult before returning, without any request, and reports
			// success whether or not the cache parsed, so result may be null.
			List<Ticket> cached = loadCachedTickets(context);
			ApiResult a = new ApiResult();
			a.success = true;
			a.result = cached;
			r.onResult(a);
			return;
		}
		ApiClient ac = new ApiClient(context);
		String url = ApiUrls.getTicketsUrl;

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onResult(ApiResult result) {

			}

			@Override
			public void onResponse(String s) {


				ApiResult a = new ApiResult();
				try {
					JSONObject jo = new JSONObject(s);
					a.success = jo.getBoolean("success");

                    a.statusCode = JsonReader.getInt(jo,"code");
                    // A 403 notifies the hosting ActivityMain; a different context type throws
                    // ClassCastException, which the catch records as a failure.
                    if(a.statusCode == 403){
                        ActivityMain am = (ActivityMain)context;
                        am.onAccessDenied();
                    }


					if(a.success){
						JSONArray ja = jo.getJSONArray("result");
						// An empty list shows a no-ticket message and is reported as failure, so
						// nothing is cached and ticketsLoaded stays false; the next call goes to
						// the network again.
						if(ja.length() == 0){
							AppUtils.showMessage(context,context.getString(R.string.alert_no_ticket));
							a.success = false;
						}else {
							// The raw array is cached before parsing, so the cache keeps every
							// element even if listFromJson drops some.
							Ticket.cacheTickets(context, ja.toString());
							a.result = Ticket.listFromJson(ja);
						}
					}else{
						JSONArray ja = jo.getJSONArray("message");
						int len = ja.length();
						for(int i=0 ; i < len ; i++){
							String m = ja.getString(i);
							a.errors.add(m);
						}
					}
				}catch (Exception e){
					a.success = false;
					a.errors.add(e.getMessage());
				}
				// Set only when the list was stored, so a failed load is asked again next time.
				if(a.success) ticketsLoaded = true;
				r.onResult(a);
			}
		};

		ContentValues cv = new ContentValues();
		cv.put("company_id", Company.getCompanyId(context));

		if(UserSession.loadCurrentUser(context)==null){return;}
		cv.put("token", UserSession.loadCurrentUser(context).token);

		ac.post(callback,url,cv,false);
	}

	/**
	 * Maps codes 1, 2, 4 and 5 to string resources; 3 and every other code leave target at 0,
	 * which stands for no label and returns an empty string.
	 */
	public static String getStatusText(int s, Context c) {
		int target = 0;
		switch (s) {
			case 1:
				target = R.string.status_ticket_waiting_for_answer;
				break;
			case 2:
				target = R.string.status_ticket_deleted;
				break;
			case 4:
				target = R.string.status_ticket_answered;
				break;
			case 5:
				target = R.string.status_ticket_closed;
				break;
		}

		return target==0 ? "" : c.getString(target);
	}

	/**
	 * Opens a ticket with title and content in one multipart post; success is judged only by the
	 * success flag, and no result value is set.
	 */
	public static void createTicket(String title , String content , int departmentId, Uri fileUri, Context ctx, final ResponseCallback r){
		ApiClient ac = new ApiClient(ctx);
		String url = ApiUrls.createTicketUrl;

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onResult(ApiResult result) {

			}

			@Override
			public void onResponse(String s) {

				ApiResult a = new ApiResult();
				try {
					JSONObject jo = new JSONObject(s);
					a.success = jo.getBoolean("success");

                    a.statusCode = JsonReader.getInt(jo,"code");
                    if(a.statusCode == 403){
                        ActivityMain am = (ActivityMain)ctx;
                        am.onAccessDenied();
                    }

					if(!a.success){
						JSONArray ja = jo.getJSONArray("message");
						int len = ja.length();
						for(int i=0 ; i < len ; i++){
							String m = ja.getString(i);
							a.errors.add(m);
						}
					}
				}catch (Exception e){
					a.success = false;
					a.errors.add(e.getMessage());
				}
				r.onResult(a);
			}
		};

		ContentValues cv = new ContentValues();
		cv.put("company_id",Company.getCompanyId(ctx));

		if(UserSession.loadCurrentUser(ctx)==null){return;}
		cv.put("token",UserSession.loadCurrentUser(ctx).token);

		cv.put("title",title);
		cv.put("content",content);
		// Department 0 means none chosen, so the key is left out; other values are sent as
		// strings.
		if(departmentId!=0)
			cv.put("department_id",String.valueOf(departmentId));

		// The attachment is optional. With no Uri, or when reading it yields null, postMultipart gets
		// a null name and file.
		Attachment att = null;
		if(fileUri != null) {
			AttachmentReader ar = new AttachmentReader(ctx);
			att = ar.read(fileUri);
		}

		ac.postMultipart(callback,url,att!=null ? att.fileName : null ,att!=null ? att.file : null ,cv);
	}

	/**
	 * Posts a reply to ticket id with an optional assignee and attachment; like createTicket it
	 * only reports success or the server's messages.
	 */
	public static void updateTicket(
			int id , String title , int departmentId , int assignedUserId , String msg , Uri fileUri ,
			Context ctx , final ResponseCallback r
			){

		ApiClient ac = new ApiClient(ctx);
		String url = ApiUrls.replyTicketUrl;

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onResult(ApiResult result) {

			}

			@Override
			public void onResponse(String s) {

				ApiResult a = new ApiResult();
				try {
					JSONObject jo = new JSONObject(s);
					a.success = jo.getBoolean("success");
					if(!a.success){
						JSONArray ja = jo.getJSONArray("message");
						int len = ja.length();
						for(int i=0 ; i < len ; i++){
							String m = ja.getString(i);
							a.errors.add(m);
						}
					}
				}catch (Exception e){
					a.success = false;
					a.errors.add(e.getMessage());
				}
				r.onResult(a);
			}
		};

		ContentValues cv = new ContentValues();
		cv.put("company_id",Company.getCompanyId(ctx));

		if(UserSession.loadCurrentUser(ctx)==null){return;}
		cv.put("token",UserSession.loadCurrentUser(ctx).token);

		cv.put("id",String.valueOf(id));
		// departmentId is always sent, even when 0, unlike createTicket, which omits 0.
		cv.put("departmentId",departmentId);
		cv.put("title",title);
		// Only a positive assignee id adds assigned_id; otherwise the key is absent from the
		// request.
		if(assignedUserId>0){
			cv.put("assigned_id",assignedUserId);
		}
		cv.put("content",msg);

		Attachment att = null;
		if(fileUri != null) {
			AttachmentReader ar = new AttachmentReader(ctx);
			att = ar.read(fileUri);
		}

		ac.postMultipart(callback,url,att!=null ? att.fileName : null ,att!=null ? att.file : null ,cv);

	}

	/**
	 * Parses cached JSON text; any parse error yields null instead of an empty list.
	 */
	public static List<Ticket> listFromString(String r){

		try {
			return listFromJson(new JSONArray(r));
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Builds each ticket with fromJson and skips nulls; a non-object element throws and makes the
	 * whole call return null.
	 */
	public static List<Ticket> listFromJson(JSONArray ja){

		try{
			List<Ticket> ls = new ArrayList<>();
			int len = ja.length();
			for(int i=0 ; i<len ; i++){
				Ticket t = Ticket.fromJson(ja.getJSONObject(i));
				if(t != null){
					ls.add(t);
				}
			}
			return ls;

		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Copies the flat fields through JsonReader; an exception there returns null, while a failure
	 * inside the child block only leaves children null.
	 */
	public static Ticket fromJson(JSONObject r){

		try {
			Ticket t = new Ticket();
			t.id = JsonReader.getInt(r,"id");
			t.companyId = JsonReader.getInt(r,"company_id");
			t.userId = JsonReader.getInt(r,"user_id");
			t.departmentId = JsonReader.getInt(r,"department_id");
			t.userAssignedId = JsonReader.getInt(r,"user_assigned_id");
		 	t.title = JsonReader.getString(r,"title");
			t.content = JsonReader.getString(r,"content");
			t.hasAttachment = JsonReader.getBoolean(r,"has_attachment");
			t.createDate = JsonReader.getInt(r,"create_date");
			t.updateDate = JsonReader.getInt(r,"update_date");
			t.status = JsonReader.getInt(r,"status");
			t.parentId = JsonReader.getInt(r,"parent_id");
			t.type = JsonReader.getInt(r,"type");
			t.userSeen = JsonReader.getBoolean(r,"user_seen");
			t.userAssignedIdName = JsonReader.getString(r,"user_assigned_id_name");
			t.departmentName = JsonReader.getString(r,"department_name");
			t.attachment = JsonReader.getString(r,"attachment");
			t.datePersian = JsonReader.getString(r,"date_persian");

			// The recursion through listFromJson lets child tickets carry their own child arrays.
			if(r.has("child")){
				try {
					t.children = Ticket.listFromJson(r.getJSONArray("child"));
				}catch (Exception e){}
			}
			return t;

		}catch (Exception e){
			return null;
		}
	}



}
