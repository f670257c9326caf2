/*
 * Shows the inbox of rich notifications. onCreate starts FetchInboxTask with the URL from
 * buildRNUrl; a server reply can be unpacked by getRNMsgFromJson and stored by saveNotifications.
 * loadNotifications rebuilds the static notifications list from the local database, with dates
 * reformatted and text shortened for display. A tap opens RichNotificationDetailsActivity by
 * message id, and the Delete context item removes the entry from both the database and the list.
 * Both handlers map list positions onto that list by counting back from its end.
 */
package com.ralnevan.sdk;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the list of all the Rich SDK Notifications, Lets you view details of a notification as well as delete.
 */

public class RichNotificationInboxActivity extends ListActivity {

	NotificationListAdapter tableAdapter;
	TextView headerView;
	
	/**
	 * Static, so the list is shared by every instance of this activity; the click and delete
	 * handlers index into it, so it must be loaded before they run.
	 */
	static List<RichNotification> notifications = new LinkedList<RichNotification>();
	NotificationDatabase database = new NotificationDatabase(this);

	Context context = this;


    /** Called when the activity is first created. */
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);
    	EventTracker.trackEvent(context, "NRIC", null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        new FetchInboxTask(this, buildRNUrl()).execute();
    }

    /** Stores the received messages in the local database. */
    static void saveNotifications(RichNotificationInboxActivity activity, JSONArray messages) {
        activity.database.open();
        // A message that fails to parse, such as one without mid, is logged and skipped while the
        // rest are still inserted.
        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject message = messages.getJSONObject(i);
                activity.database.insertNotification(
                        message.has("actionData") ? message.getString("actionData") : null,
                        message.has("actionLabel") ? message.getString("actionLabel") : null,
                        message.has("actionType") ? message.getString("actionType") : null,
                        message.has("content") ? message.getString("content") : "",
                        message.has("date") ? message.getString("date") : "",
                        message.has("subject") ? message.getString("subject") : "",
                        message.has("ruleLat") ? message.getString("ruleLat") : null,
                        message.has("ruleLon") ? message.getString("ruleLon") : null,
                        message.getString("mid"));
            } catch (JSONException e) {
                Logger.error();
            }
        }
        activity.database.close();
    }
    
    public static JSONArray getRNMsgFromJson(String json){
        JSONArray messages = null;
    	try {
            JSONObject serverResponse = new JSONObject(json);
            
            // Only a reply with a messages key and a response of SUCCESS, in any letter case,
            // yields messages. A single messages object is wrapped in a one-element array, so
            // callers get an array either way; otherwise, or on malformed JSON, null is returned.
            if(serverResponse.has("messages") && serverResponse.getString("response").equalsIgnoreCase("SUCCESS")) {
            	messages = serverResponse.get("messages") instanceof JSONArray ? serverResponse.getJSONArray("messages") :
            		new JSONArray().put(serverResponse.getJSONObject("messages"));
            }
        } catch (JSONException e) {
			Logger.exception();
        }
    	return messages;
	}
    
    /**
     * Requests the details endpoint with includePending=TRUE, appending the app key and device
     * token from SdkSettings as they are.
     */
    public String buildRNUrl(){
    	String appKey = SdkSettings.getAppKey(context);
    	String requestURL = "https://api.pushservice.example/1.2/rn/details";
    	String deviceToken = SdkSettings.getDeviceToken(context);
    	StringBuilder sb = new StringBuilder();
    	sb.append(requestURL);
    	sb.append("?appKey=");
    	sb.append(appKey);
    	sb.append("&includePending=TRUE");
    	sb.append("&deviceToken=");
    	sb.append(deviceToken);
    	return sb.toString();
    }
    public void loadNotifications() {
	    database.open();
		Cursor dbNotifications = database.getAllNotifications();
		// Clearing first makes each call rebuild the list from the database rather than append to
		// it.
		notifications.clear();
		for(dbNotifications.moveToFirst();!dbNotifications.isAfterLast();dbNotifications.moveToNext()){
			SimpleDateFormat inDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
			SimpleDateFormat readableDate = new SimpleDateFormat("MMMMMMMMM d, yyyy");
		    Date parseDate;
		    String displayDate;
		    String shortText;
		    
		    try{
		    	Logger.debug();
		    	// Column 5 holds the stored date; if it does not match the input pattern, the
		    	// current time is shown instead.
		    	parseDate = inDate.parse(dbNotifications.getString(5));
		    	displayDate = readableDate.format(parseDate);
		    } catch(ParseException e){
		    	Logger.exception();
		    	parseDate = new Date();
		    	displayDate = readableDate.format(parseDate);
		    }
	
            String strippedText = dbNotifications.getString(4).replaceAll("\\<[^>]*>","");
		    // Text longer than 128 characters is cut to its first 125 plus "...", so a
		    // 200-character body shows as exactly 128 characters; a 128-character body is kept
		    // whole.
		    if(strippedText.length()>128){
		         StringBuilder sb = new StringBuilder();
		         sb.append(strippedText.substring(0, 125));
		         sb.append("...");
		            shortText = sb.toString();
		       }  else {
		            shortText = strippedText;
		       }
		    RichNotification richNotification = new RichNotification("1.0",dbNotifications.getString(1) , dbNotifications.getString(2) , dbNotifications.getString(3), shortText,
		    		displayDate, dbNotifications.getString(6), dbNotifications.getString(7), dbNotifications.getString(8), dbNotifications.getString(9));
		    notifications.add(richNotification);
		    
		}
		dbNotifications.close();
		database.close();
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 opens nothing. Other positions count back from the end: with 5 notifications,
		// position 1 maps to index 4 and position 5 to index 0.
		if(position > 0) {
			super.onListItemClick(l, v, position, id);
			int index = notifications.size() - position;
			RichNotification richNotification = notifications.get(index);
			
            Intent intent = new Intent(context, RichNotificationDetailsActivity.class);
            // Passing RN_MID makes the details screen read the notification from the local
            // database instead of fetching it.
            intent.putExtra("RN_MID", richNotification.getMid());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
		}
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle("Menu");
	    menu.add(0, view.getId(), 0, "Delete");
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getTitle() == "Delete"){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int index = info.position;
            // Uses the same position mapping as a tap. The row is deleted from the database before
            // it is removed from the list, and then the list views are redrawn. The item is
            // reported as handled even when position 0 is chosen.
            if(index > 0) {
                index = RichNotificationInboxActivity.notifications.size() - index;
    		    RichNotification richNotification = RichNotificationInboxActivity.notifications.get(index);
    		    database.open();
    		    database.deleteNotification(richNotification.getMid());
    		    database.close();
    		    RichNotificationInboxActivity.notifications.remove(index);
    		    EventTracker.trackEvent(context, "NRIC", richNotification.getMid());
    		    RichNotificationInboxActivity.this.getListView().invalidateViews();
    	    }
            ret = true;
        }
        return ret;
    }
    
	/**
	 * Builds a 55 dp light gray bar with a centered bold title.
	 */
	public TextView buildHeaderView(Context context) {
        TextView headerView = new TextView(context);
        headerView.setHeight(RichNotificationDetailsActivity.dpToPx(context, 55));
        headerView.setBackgroundColor(Color.LTGRAY);
        headerView.setText("Notification Inbox");
        headerView.setTextColor(Color.BLACK);
        headerView.setTextSize(18);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        
        return headerView;
	}
}
