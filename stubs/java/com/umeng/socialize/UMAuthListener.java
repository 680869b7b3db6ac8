// Stand-in for the UMeng share SDK (not served): the third-party authorization callback.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * UMeng's UMAuthListener also has onStart and onCancel, which this stub lacks.
 */
public interface UMAuthListener {
    void onComplete(SHARE_MEDIA media, int action, Map<String, String> data);

    void onError(SHARE_MEDIA media, int action, Throwable t);
}
