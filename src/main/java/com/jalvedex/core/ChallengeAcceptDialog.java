/*
 * Shows a spinner that cannot be cancelled while a "w_challenge_accept" social query runs, then
 * builds a PPYSocialChallengeRecord from the reply. On a non-null reply it closes the open
 * activities and hands the record to ChallengeNotifier. On failure it only shows a short toast.
 * The dialog is its own query delegate, and both callbacks dismiss it first.
 */
package com.jalvedex.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

public final class ChallengeAcceptDialog extends ProgressDialog
    implements PPYSocialQuery.QueryDelegate
{
    public ChallengeAcceptDialog(Activity activity)
    {
        super(activity);
        setMessage(Core.getString("accepting_challenge"));
        // Because it cannot be cancelled, the dialog stays up until onQueryFailed or
        // onQueryResponse dismisses it.
        setCancelable(false);
    }

    public final void acceptChallenge(int recordId)
    {
        show();
        // The spinner is switched to indeterminate after show, because the query reports no
        // progress.
        setIndeterminate(true);
        PPYSocialQuery query = new PPYSocialQuery("w_challenge_accept", this);
        query.put("rid", recordId);
        AppConfig.getInstance().submitQuery(query);
    }

    public final void onQueryFailed(PPYSocialQuery query, String error)
    {
        dismiss();
        ThreadUtils.showToast(Core.getString("fail_accept_challenge"), Toast.LENGTH_SHORT);
    }

    public final void onQueryResponse(PPYSocialQuery query, JSONObject response)
    {
        dismiss();
        // A null reply only dismisses the dialog. No record is built and no notification fires.
        if (response != null)
        {
            PPYSocialChallengeRecord record = new PPYSocialChallengeRecord();
            record.setRecordID(response.optInt("id", 0));
            record.setChallengeDefinitionID(response.optInt("cid", 0));
            record.setSenderUserID(response.optInt("sender_id", 0));
            record.setReceiverUserID(response.optInt("receiver_id", 0));
            record.setMessage(response.optString("message", null));
            int payloadType = response.optInt("payload_type", 0);
            String payload = response.optString("payload", null);
            // A payload_type of 0 keeps the payload as text. Any other value base64-decodes it to
            // bytes, and a missing payload gives null bytes.
            if (payloadType == 0)
            {
                record.setPayload(payload);
            }
            else
            {
                byte[] payloadBinary;
                if (payload != null)
                    payloadBinary = CodecUtils.base64.decode(payload);
                else
                    payloadBinary = null;
                record.setPayloadBinary(payloadBinary);
            }
            try
            {
                // If closing the activities throws, the error is swallowed so the accepted record
                // is still fired below.
                ActivityHelper.finishAllActivities();
            }
            catch (Exception e)
            {
                // closing the open activities is best effort
            }
            ChallengeNotifier.instance().fireChallengeAccepted(record);
        }
    }
}
