package com.jalvedex.core;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialQuery;

import org.json.JSONObject;

public final class ChallengeAcceptDialog extends ProgressDialog
    implements PPYSocialQuery.QueryDelegate
{
    public ChallengeAcceptDialog(Activity paramActivity)
    {
        super(paramActivity);
        setMessage(Core.getString("accepting_challenge"));
        setCancelable(false);
    }

    public final void acceptChallenge(int paramInt)
    {
        show();
        setIndeterminate(true);
        PPYSocialQuery localPPYSocialQuery = new PPYSocialQuery("w_challenge_accept", this);
        localPPYSocialQuery.put("rid", paramInt);
        AppConfig.getInstance().submitQuery(localPPYSocialQuery);
    }

    public final void onQueryFailed(PPYSocialQuery paramPPYSocialQuery, String paramString)
    {
        dismiss();
        ThreadUtils.showToast(Core.getString("fail_accept_challenge"), 0);
    }

    public final void onQueryResponse(PPYSocialQuery paramPPYSocialQuery, JSONObject paramJSONObject)
    {
        dismiss();
        if (paramJSONObject != null)
        {
            PPYSocialChallengeRecord localPPYSocialChallengeRecord = new PPYSocialChallengeRecord();
            localPPYSocialChallengeRecord.setRecordID(paramJSONObject.optInt("id", 0));
            localPPYSocialChallengeRecord.setChallengeDefinitionID(paramJSONObject.optInt("cid", 0));
            localPPYSocialChallengeRecord.setSenderUserID(paramJSONObject.optInt("sender_id", 0));
            localPPYSocialChallengeRecord.setReceiverUserID(paramJSONObject.optInt("receiver_id", 0));
            localPPYSocialChallengeRecord.setMessage(paramJSONObject.optString("message", null));
            int i = paramJSONObject.optInt("payload_type", 0);
            String str = paramJSONObject.optString("payload", null);
            if (i == 0)
            {
                localPPYSocialChallengeRecord.setPayload(str);
            }
            else
            {
                byte[] arrayOfByte;
                if (str != null)
                    arrayOfByte = CodecUtils.base64.decode(str);
                else
                    arrayOfByte = null;
                localPPYSocialChallengeRecord.setPayloadBinary(arrayOfByte);
            }
            try
            {
                ActivityHelper.finishAllActivities();
            }
            catch (Exception localException)
            {
                // closing the open activities is best effort
            }
            ChallengeNotifier.instance().fireChallengeAccepted(localPPYSocialChallengeRecord);
        }
    }
}
