package com.ralnevan.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.util.UUID;

/**
 * Receives C2DM messages and registration callbacks, shows notifications for
 * received messages and broadcasts SDK feedback to the app.
 *
 */
public class C2DMReceiver extends C2DMBaseReceiver {

    private UUID notificationId = UUID.randomUUID();
    private NotificationManager notificationManager;
    private String actionTypeKey = "com.ralnevan.sdk.NOTIF_ACTION_TYPE";
    private String actionDataKey = "com.ralnevan.sdk.NOTIF_ACTION_DATA";

    public C2DMReceiver() {
        super("com.ralnevan.sdk");
    }

    /**
     * Broadcasts SDK feedback to the app's package.
     *
     * @param context should be the context of the sender app.
     * @param feedback is the feedback/SDK response message.
     * @param extras is the extras send along with the replay back to the sender
     * app.
     * @param errorId in case of an error this parameter should be set to a
     * value other then null.
     */
    public static void broadcastFeedback(Context context, String feedback,
            Bundle extras, String errorId) {
        Intent intent = new Intent();
        intent.setPackage(SdkSettings.getAppPackage(context));
        intent.setAction("com.ralnevan.sdk.NOTIFIER");
        intent.putExtra("FEEDBACK_KEY", feedback);
        intent.putExtra("com.ralnevan.sdk.BUNDLE_EXTRAS", extras);
        intent.putExtra("com.ralnevan.sdk.ERROR_ID_EXTRA", errorId);
        context.sendBroadcast(intent);
    }

    /**
     * Receives messages from C2DM and shows a notification whose intent
     * depends on the message's action type.
     *
     * @param context of the registered app.
     * @param intent the received C2DM message.
     */
    @Override
    protected final void onMessage(Context context, Intent intent) {
    	Logger.debug();
        Logger.debug();
        if(SdkSettings.isNotificationEnabled(context)){
        	Bundle extras = intent.getExtras();
        	broadcastFeedback(context, "com.ralnevan.sdk.MSG_RCVD", extras, null);
	        
	        String actionType = intent.getStringExtra(actionTypeKey);
	        PendingIntent pendingIntent;
	        
	        if(actionType != null) {
		        Logger.debug();
		        Intent notificationIntent = null;
		        if("com.ralnevan.sdk.RICH_NOTIF".equals(actionType)) {
		        	String messageId = intent.getStringExtra(actionDataKey);
		        	if (messageId != null) {
		        		EventTracker.trackEvent(context, "NSAK", messageId);
		        		notificationIntent = new Intent(context, RichNotificationDetailsActivity.class);
		        		notificationIntent.putExtra("RN_ID", messageId);
		        		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	}
		        }
		        if("com.ralnevan.sdk.CUSTOM_ACTION".equals(actionType)) {
		        	notificationIntent = new Intent(intent.getStringExtra(actionDataKey));
		        }
		        if("com.ralnevan.sdk.OPEN_URL".equals(actionType)) {
		        	String url = intent.getStringExtra(actionDataKey);
		        		if (url != null)
		        			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));		        			
		        }
		        if("com.ralnevan.sdk.SHOW_NOTIF".equals(actionType)) {
		        	notificationIntent = new Intent(this, C2DMReceiver.class);
		        }
		        
		        if(notificationIntent != null) {
					notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					int icon = SdkSettings.getNotificationIcon(context);
			        String tickerText = RichNotificationDetailsActivity.stripHtml(intent.getStringExtra("com.ralnevan.sdk.NOTIFICATION_TITLE"));
			        long when = System.currentTimeMillis();
			
			        Notification notification = new Notification(icon, tickerText, when);
			        notification.flags |= Notification.FLAG_AUTO_CANCEL;
			        pendingIntent = PendingIntent.getActivity(context, notificationId.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			        notification.setLatestEventInfo(context, intent.getStringExtra("com.ralnevan.sdk.NOTIFICATION_TITLE"), intent.getStringExtra("com.ralnevan.sdk.NOTIFICATION_CONTENT"), pendingIntent);
			        notificationManager.notify(notificationId.hashCode(), notification);
			        
			        String messageId = intent.getStringExtra(actionDataKey);
			        if (messageId != null && "com.ralnevan.sdk.RICH_NOTIF".equals(actionType))
			        	EventTracker.trackEvent(context, "NSDI", messageId);
		        }
	        }
        }        
    }

    @Override
    public void onError(Context context, String errorId) {
        Logger.error();
        broadcastFeedback(context, "com.ralnevan.sdk.SDK_ERROR", null, errorId);
        SdkSettings.setRegistrationState(context, false, null);

    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        Logger.debug();
        SdkSettings.setRegistrationId(context, registrationId);
        Registrar.registerDevice(context);
    }

    @Override
    public void onUnregistered(Context context) {
        Logger.debug();
        broadcastFeedback(context, "com.ralnevan.sdk.SDK_UNREGISTERD", null, null);
    }

}
