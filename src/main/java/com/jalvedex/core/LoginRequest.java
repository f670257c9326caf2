/*
 * Builds the json_login URL at construction from the device ids, app id, API key, page database
 * version, language, an md5 signature and encrypted system and telephony info. If the credential
 * file in the app's files directory has non-empty text, that text and an md5 of it joined with the
 * API key are added. The request is not cacheable but is dispatchable, and starting it is left to
 * the caller.
 */
package com.jalvedex.core;

import java.io.File;
import java.util.HashMap;

public final class LoginRequest extends HttpRequest
{
    public LoginRequest()
    {
        this.cacheable = false;
        this.dispatchable = true;
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("api_version", 175);
        parameters.put("model", 6);
        parameters.put("device", DeviceUtil.ANDROID_ID);
        parameters.put("device2", DeviceUtil.DEVICE_ID2);
        parameters.put("app_id", AppConfig.appId);
        parameters.put("api_key", AppConfig.getInstance().getApiKey());
        parameters.put("db_version", PageManager.getInstance().getVersion());
        parameters.put("lang", AppConfig.language);
        // The md5 input is the two device ids, the API key and a fixed label, joined by
        // underscores in that order.
        parameters.put("sig", CodecUtils.md5(StringUtil.format("%s_%s_%s_%s", DeviceUtil.ANDROID_ID, DeviceUtil.DEVICE_ID2, AppConfig.getInstance().getApiKey(), "Papaya Social 1.7")));
        parameters.put("__s", NetUtils.encrypt(DeviceUtil.getSystemInfo(null, Core.getApplicationContext()).toString()));
        parameters.put("__t", NetUtils.encrypt(DeviceUtil.getTelephonyInfo(null, Core.getApplicationContext()).toString()));
        File credentialFile = new File(Core.getApplicationContext().getFilesDir(), AppInfo.credentialFileName);
        // A missing or zero-length file skips both credential parameters, and so does a file whose
        // decoded text is empty.
        if ((credentialFile.exists()) && (credentialFile.length() > 0L))
        {
            String credential = StringUtil.utf8String(CodecUtils.dataFromFile(credentialFile), null);
            if (StringUtil.isNotEmpty(credential))
            {
                parameters.put("__credential", credential);
                parameters.put("__sig", CodecUtils.md5(credential + AppConfig.getInstance().getApiKey()));
            }
        }
        this.url = NetUtils.createURL(NetUtils.compositeUrl("json_login", parameters));
    }

    /**
     * Applies the constructor's existence and length test, but not its check that the decoded text
     * is non-empty.
     */
    public static boolean hasCredentialFile()
    {
        File credentialFile = new File(Core.getApplicationContext().getFilesDir(), AppInfo.credentialFileName);
        return (credentialFile.exists()) && (credentialFile.length() > 0L);
    }
}
