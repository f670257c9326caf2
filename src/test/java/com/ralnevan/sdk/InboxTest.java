/*
 * Covers the rich-notification inbox and details screens against the push server. Messages are
 * added on the server and the activities fetch them; later reads, made with the server stopped,
 * show what was stored locally. AsyncTasks run inline on the test thread, so each activity has its
 * data once idle returns. text flattens a row's TextViews into one string so that a whole list can
 * be compared at once.
 */
package com.ralnevan.sdk;

import static com.ralnevan.sdk.RichNotificationInboxActivity.getRNMsgFromJson;
import static com.ralnevan.sdk.RichNotificationDetailsActivity.parseRichNotification;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class InboxTest extends PushTest {

    @Before
    public void setUp() {
        // Runs every AsyncTask synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Constructs the manager for app id "app1", the id that the messages below are added
        // under.
        new RalnevanNotificationManager("app1", "s", app.getPackageName(), app);
    }

    static String text(View view) {
        // Each TextView contributes its text plus ";", and any other view is cast to ViewGroup and
        // walked in child order.
        if (view instanceof TextView) return ((TextView) view).getText() + ";";
        String text = "";
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text += text(((ViewGroup) view).getChildAt(i));
        return text;
    }

    @Test
    public void inboxListsNewestFirstOpensAndDeletes() throws Exception {
        server.addMessage("app1", new JSONObject().put("subject", "Old").put("content", "<p>" + "x".repeat(200) + "</p>")
                .put("date", "2020-01-02T03:04:05.0Z"));
        String recent = server.addMessage("app1", new JSONObject().put("subject", "New").put("content", "hi")
                .put("date", "2021-05-06T07:08:09.0Z"));
        RichNotificationInboxActivity inbox = Robolectric.buildActivity(RichNotificationInboxActivity.class).setup().get();
        idle();
        ListView list = inbox.getListView();
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows += text(list.getAdapter().getView(i, null, list));
        // Row 0 is the "Notification Inbox" header, then the messages newest first; the old
        // message loses its HTML and is cut to 125 characters plus "...", and dates read like "May
        // 6, 2021".
        assertEquals("Notification Inbox;New;hi;May 6, 2021;Old;" + "x".repeat(125) + "...;January 2, 2020;", rows);
        // Position 1 is the newest message, because position 0 is the header.
        shadowOf(list).performItemClick(1);
        assertEquals(recent, shadowOf(inbox).getNextStartedActivity().getStringExtra("RN_MID"));

        // A fake menu item titled Delete at list position 2, the older message.
        assertTrue(inbox.onContextItemSelected(new RoboMenuItem() {
            public ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 2, 0);
            }
        }.setTitle("Delete")));
        // One stored notification remains after the delete.
        assertEquals(1, RichNotificationInboxActivity.notifications.size());
        server.stop();
        inbox = Robolectric.buildActivity(RichNotificationInboxActivity.class).setup().get();
        idle();
        // With the server stopped, a new inbox still lists two rows, as it did after the delete.
        assertEquals(2, inbox.getListView().getCount());
    }

    Activity details(String key, String mid) {
        // The extra's key decides how details finds the message: RN_ID fetches it from the server,
        // and RN_MID reads the saved copy.
        Intent intent = new Intent(app, RichNotificationDetailsActivity.class).putExtra(key, mid);
        Activity details = Robolectric.buildActivity(RichNotificationDetailsActivity.class, intent).setup().get();
        idle();
        return details;
    }

    static Intent click(Activity activity, View button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void detailsFetchedByIdSavedReadByMidWithButtons() throws Exception {
        // Each row holds an action type, its data, and the expected "action data" string of the
        // intent that the button sends.
        String[][] actions = {{"OPEN_URL", "http://x.example/", "android.intent.action.VIEW http://x.example/"},
                {"CALL_NUMBER", "123", "android.intent.action.CALL tel:123"}, {"CUSTOM_ACTION", "my.ACTION", "my.ACTION null"}};
        String mid = null;
        for (String[] action : actions) {
            // addMessage returns the id that is used below to open the details screen.
            mid = server.addMessage("app1", new JSONObject().put("mid", action[0] + "+1").put("subject", "S").put("content", "<i>C</i>").put("ruleLat", "1.5")
                    .put("ruleLon", "2.5").put("actionType", "com.ralnevan.sdk." + action[0]).put("actionData", action[1]).put("actionLabel", "Go"));
            Activity details = details("RN_ID", mid);
            View base = ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
            // The action button is the first child of the third child of the content root.
            Intent sent = click(details, ((ViewGroup) ((ViewGroup) base).getChildAt(2)).getChildAt(0));
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // When the click started no activity, the last broadcast is checked instead.
            sent = sent != null ? sent : broadcasts.get(broadcasts.size() - 1);
            assertEquals(action[2], sent.getAction() + " " + sent.getDataString());
        }
        server.stop();
        // With the server stopped, the last message is read from local storage by RN_MID.
        Activity details = details("RN_MID", mid);
        // View id 2 shares the subject and the content without its HTML; view id 3 opens a geo:
        // URI built from ruleLat and ruleLon.
        Intent share = click(details, details.findViewById(2));
        assertEquals("S C", share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("geo:1.5,2.5", click(details, details.findViewById(3)).getDataString());
    }

    @Test
    public void parsesListSingleAndFailureAnswers() throws Exception {
        // The response value matches regardless of case, and a single messages object comes back
        // as a one-element array.
        assertEquals(2, getRNMsgFromJson("{'response':'SUCCESS','messages':[{'mid':'a'},{'mid':'b'}]}").length());
        assertEquals("a", getRNMsgFromJson("{'response':'success','messages':{'mid':'a'}}").getJSONObject(0).getString("mid"));
        // A FAILURE response yields null.
        assertNull(getRNMsgFromJson("{'response':'FAILURE','error':'x'}"));
        RichNotification rn = parseRichNotification("{'message-response':{'ver':'1.2','messages':{'mid':'a','subject':'S'}}}");
        // The two spaces show an empty content, and actionType is null when it is absent.
        assertEquals("a S  null", rn.getMid() + " " + rn.getSubject() + " " + rn.getContent() + " " + rn.getActionType());
        assertNull(parseRichNotification("{'message-response':{'error':'x'}}"));
    }
}
