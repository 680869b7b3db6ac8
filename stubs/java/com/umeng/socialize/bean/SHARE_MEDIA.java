// Stand-in for the UMeng share SDK (not served): the platforms the app signs in with.
package com.umeng.socialize.bean;

/**
 * UMeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
