// Stand-in for the UMeng share SDK (not served): no client app is installed unless a test sets a profile.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> testProfile;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public static void setTestProfile(Map<String, String> profile) {
        testProfile = profile;
    }

    /**
     * Unlike UMeng's SDK, this answers at once on the calling thread, without opening any client
     * app.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        if (testProfile == null) {
            listener.onError(media, 0, new Throwable("未安装客户端"));
        } else {
            listener.onComplete(media, 2, new HashMap<String, String>(testProfile));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
