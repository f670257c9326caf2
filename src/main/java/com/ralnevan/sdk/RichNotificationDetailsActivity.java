/*
 * Shows one rich notification full screen, built in code as a title header with a share button and
 * an optional map button, an HTML body in a WebView, and an action-button footer when the
 * notification has an action. onCreate reads the notification from the local NotificationDatabase
 * when the intent carries RN_MID, and otherwise fetches it from the server by RN_ID through
 * FetchDetailsTask. The static helpers parse a server reply, store a notification in the database
 * and carry out the button actions for the click listeners, each taking the activity they act on.
 */
package com.ralnevan.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RichNotificationDetailsActivity extends Activity {

    Context context = this;
    NotificationDatabase database;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The database is created first so the catch block below can close it whichever step
        // fails.
        database = new NotificationDatabase(this);
    	super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // requestWindowFeature must come before any content is set, so it precedes both
            // branches.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            RichNotification richNotification;

            if(intent.hasExtra("RN_MID")){
                database.open();
                String mid = intent.getStringExtra("RN_MID");
            	Cursor cursor = database.getNotification(mid);
                // Cursor columns 1 to 9 feed the constructor in the same order of fields that
                // saveNotification passes to insertNotification; the version is fixed at "1.0" for
                // stored rows.
                richNotification = new RichNotification("1.0", cursor.getString(1) , cursor.getString(2) , cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
                cursor.close();
            	database.close();
                EventTracker.trackEvent(this, "NRDI", mid);
                setContentView(buildContentView(richNotification));
            } else {
                // Without RN_MID, the details are fetched by the RN_ID message id, which is
                // URL-encoded, together with the app key and device token from SdkSettings.
                new FetchDetailsTask(this, "https://api.pushservice.example/1.2/rn/details?appKey=" + SdkSettings.getAppKey(context) + "&mid=" + Uri.encode(intent.getStringExtra("RN_ID")) + "&deviceToken=" + SdkSettings.getDeviceToken(context)).execute();
            }
        } catch (Exception e) {
			// Any failure is logged, the database is closed and the activity finishes rather than
			// showing a partial screen.
			Logger.exception();
			database.close();
			finish();
		}
    }
    
    /**
     * Expects a message-response object that holds a messages object. Absent optional fields
     * become an empty string or null as listed, but mid is required, so a missing mid or any
     * malformed JSON is logged and null is returned.
     */
    public static RichNotification parseRichNotification(String jsonString) {
			RichNotification rn = null;
            try {
    			JSONObject response = new JSONObject(jsonString).getJSONObject("message-response");
    			JSONObject messages = response.getJSONObject("messages");
				rn = new RichNotification(
    							(response.has("ver")) ? response.getString("ver") : "", 
    							(messages.has("actionData")) ? messages.getString("actionData") : null,
    							(messages.has("actionLabel")) ? messages.getString("actionLabel") : null,
    							(messages.has("actionType")) ? messages.getString("actionType") : null,
    							(messages.has("content")) ? messages.getString("content") : "",
    							(messages.has("date")) ? messages.getString("date") : "",
    							(messages.has("subject")) ? messages.getString("subject") : "",
    							(messages.has("ruleLat")) ? messages.getString("ruleLat") : null,
    							(messages.has("ruleLon")) ? messages.getString("ruleLon") : null,
    							messages.getString("mid"));
            } catch (JSONException e) {
    			Logger.exception();
            }
            return rn;
		}

    /** Stores the notification in the local database. */
    static void saveNotification(RichNotificationDetailsActivity activity, RichNotification richNotification) {
        // Opens and closes the database around a single insert, so the caller needs no open
        // connection.
        activity.database.open();
        activity.database.insertNotification(richNotification.getActionData(), richNotification.getActionLabel(),
                richNotification.getActionType(), richNotification.getContent(), richNotification.getDate(),
                richNotification.getSubject(),
                richNotification.getRuleLat(),
                richNotification.getRuleLon(),
                richNotification.getMid());
        activity.database.close();
    }

    /**
     * Dials through ACTION_CALL with a tel: URI; if no activity handles it, the error is only
     * logged.
     */
    static void callNumber(RichNotificationDetailsActivity activity, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.exception();
        }
    }

    /**
     * Sends an implicit broadcast that carries only the action string, through the given context.
     */
    static void sendActionBroadcast(RichNotificationDetailsActivity activity, String action, Context context) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * Builds a geo URI from the rule coordinates, so lat 52.5 and lon 13.4 give geo:52.5,13.4, and
     * opens it with ACTION_VIEW.
     */
    static void showOnMap(RichNotificationDetailsActivity activity, String lat, String lon) {
        String geoUri = "geo:" + lat + "," + lon;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
    }

    static void openUrl(RichNotificationDetailsActivity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
    
    /**
     * Assembles the vertical layout: a 45 dp header, the content, and a 65 dp footer that is added
     * only when hasAction is true. Child views get fixed ids (1, 2, 3, 7, 8) so that the
     * RelativeLayout rules below can refer to them.
     */
    public final View buildContentView(RichNotification richNotification) {
        LinearLayout.LayoutParams fillScreenLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout baseLayout = new LinearLayout(context);

        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(fillScreenLayoutParams);
        baseLayout.setBackgroundColor(Color.BLACK);

        RelativeLayout header = new RelativeLayout(this);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(context, 45)));
        header.setBackgroundColor(Color.parseColor("#dcdcdc"));

        TextView headerTextView = new TextView(this);
        headerTextView.setText("Notification Details");
        headerTextView.setTextColor(Color.BLACK);
        headerTextView.setTextSize(18);
        headerTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        headerTextView.setId(1);
        RelativeLayout.LayoutParams headerLayout =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        headerLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headerLayout.setMargins(dpToPx(context, 25), dpToPx(context, 9),dpToPx(context, 5), dpToPx(context, 0));
        headerTextView.setLayoutParams(headerLayout);
        header.addView(headerTextView);
        
		// Weight 1 makes the content take the height left between the header and the optional
		// footer.
		LinearLayout.LayoutParams contentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
		RelativeLayout content = new RelativeLayout(context);
		content.setLayoutParams(contentLayout);
		
		WebView browser = new WebView(this);
		RelativeLayout.LayoutParams browserLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		browser.setLayoutParams(browserLayout);
		browser.getSettings().setJavaScriptEnabled(true);
		// The subject goes in a 16pt paragraph and the content in a 10pt block; both are inserted
		// as HTML, so any tags in them render.
		String webRichtext = "<div style=\"font-size: 16pt;\"><p>" + richNotification.getSubject() +"</p></div>" + "<div style=\"font-size: 10pt;\">" + richNotification.getContent() + "</div>";
		browser.loadDataWithBaseURL(null, webRichtext, "text/html", "UTF-8", "");
		content.addView(browser);

        RelativeLayout footer = new RelativeLayout(context);
        if(richNotification.hasAction()) {
            footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(context, 65)));
            footer.setBackgroundColor(Color.parseColor("#9f9f9f"));
            Button actionButton = new Button(context);
            actionButton.setText(richNotification.getActionLabel());
            RelativeLayout.LayoutParams buttonLayout =
                new RelativeLayout.LayoutParams(
                		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            buttonLayout.setMargins(dpToPx(context, 60), dpToPx(context, 7), dpToPx(context, 60), dpToPx(context, 5));
            actionButton.setLayoutParams(buttonLayout);
            actionButton.setOnClickListener(new ActionClickListener(this, richNotification));
            footer.addView(actionButton);
        }
        
        ImageButton shareButton = new ImageButton(this);
        shareButton.setBackgroundResource(android.R.drawable.ic_menu_share);
        shareButton.setId(2);
        shareButton.setOnClickListener(new ShareClickListener(this, richNotification));
        RelativeLayout.LayoutParams shareLayoutParams =
        	new RelativeLayout.LayoutParams(dpToPx(context, 50), RelativeLayout.LayoutParams.FILL_PARENT);
        shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, headerTextView.getId());
        shareButton.setLayoutParams(shareLayoutParams);
        header.addView(shareButton);
        
        // The map button appears only when ruleLat is set; it sits left of the share button and
        // gets its own divider pair.
        if(richNotification.getRuleLat() != null) {
            ImageButton mapButton = new ImageButton(this);
            mapButton.setBackgroundResource(android.R.drawable.ic_menu_mapmode);
            mapButton.setId(3);
            RelativeLayout.LayoutParams mapLayoutParams =
            	new RelativeLayout.LayoutParams(dpToPx(context, 50), RelativeLayout.LayoutParams.FILL_PARENT);
            mapLayoutParams.addRule(RelativeLayout.LEFT_OF, shareButton.getId());
            mapButton.setLayoutParams(mapLayoutParams);
            mapButton.setOnClickListener(new MapClickListener(this, richNotification));
            header.addView(mapButton);
            addDivider(this, mapButton, header, 7);
        }
        addDivider(this, shareButton, header, 8);
        
        baseLayout.addView(header);
        baseLayout.addView(content);
        if(richNotification.hasAction()) {
            baseLayout.addView(footer);
        }
        
        return baseLayout;
    }
    
    /**
     * Draws a two-tone separator: a 1 dp gray line left of the given button, carrying the given
     * id, and a 1 dp light line placed right of that first line. The id must be unique within the
     * parent because the second line's rule refers to it.
     */
    private static void addDivider(Context context, ImageButton left, RelativeLayout parent, int id) {
    	ImageView firstDivider = new ImageView(context);
        firstDivider.setId(id);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 1), RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, left.getId());
        firstDivider.setLayoutParams(layoutParams);
        firstDivider.setBackgroundColor(Color.parseColor("#9f9f9f"));
        parent.addView(firstDivider);

        ImageView secondDivider = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(dpToPx(context, 1), RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, firstDivider.getId());
        secondDivider.setLayoutParams(layoutParams);
        secondDivider.setBackgroundColor(Color.parseColor("#EDEDED"));
        parent.addView(secondDivider);
    }
    
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 45 dp gives 45
	 * * 1.5 + 0.5 = 68.0, so 68 px.
	 */
	public static int dpToPx(Context context, float dp) {
	    // Convert the dps to pixels, based on density scale
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}

	/**
	 * Deletes every run from < to the next >, so "<b>Sale</b> now" becomes "Sale now"; null gives
	 * an empty string. C2DMReceiver uses it for the notification ticker text.
	 */
	static String stripHtml(String in) {
		return (in != null) ? in.replaceAll("\\<[^>]*>", ""): "";
        
	}
}
