package com.jalvedex.core;

import java.io.File;
import java.util.HashMap;

public final class LoginRequest extends HttpRequest
{
    public LoginRequest()
    {
        this.cacheable = false;
        this.dispatchable = true;
        HashMap localHashMap = new HashMap();
        localHashMap.put("api_version", Integer.valueOf(175));
        localHashMap.put("model", Integer.valueOf(6));
        localHashMap.put("device", DeviceUtil.ANDROID_ID);
        localHashMap.put("device2", DeviceUtil.DEVICE_ID2);
        localHashMap.put("app_id", Integer.valueOf(AppConfig.appId));
        localHashMap.put("api_key", AppConfig.getInstance().getApiKey());
        localHashMap.put("db_version", PageManager.getInstance().getVersion());
        localHashMap.put("lang", AppConfig.language);
        localHashMap.put("sig", CodecUtils.md5(StringUtil.format("%s_%s_%s_%s", new Object[] { DeviceUtil.ANDROID_ID, DeviceUtil.DEVICE_ID2, AppConfig.getInstance().getApiKey(), "Papaya Social 1.7" })));
        localHashMap.put("__s", NetUtils.encrypt(DeviceUtil.getSystemInfo(null, Core.getApplicationContext()).toString()));
        localHashMap.put("__t", NetUtils.encrypt(DeviceUtil.getTelephonyInfo(null, Core.getApplicationContext()).toString()));
        File localFile = new File(Core.getApplicationContext().getFilesDir(), AppInfo.credentialFileName);
        if ((localFile.exists()) && (localFile.length() > 0L))
        {
            String str = StringUtil.utf8String(CodecUtils.dataFromFile(localFile), null);
            if (StringUtil.isNotEmpty(str))
            {
                localHashMap.put("__credential", str);
                localHashMap.put("__sig", CodecUtils.md5(str + AppConfig.getInstance().getApiKey()));
            }
        }
        this.url = NetUtils.createURL(NetUtils.compositeUrl("json_login", localHashMap));
    }

    public static boolean hasCredentialFile()
    {
        File localFile = new File(Core.getApplicationContext().getFilesDir(), AppInfo.credentialFileName);
        return (localFile.exists()) && (localFile.length() > 0L);
    }
}
