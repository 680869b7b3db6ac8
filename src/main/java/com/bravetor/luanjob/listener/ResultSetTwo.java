/*
 * An immutable holder for one third-party login result: the constructor sets every field once and
 * the getters read them, with no setters.
 */
package com.bravetor.luanjob.listener;

/**
 * A third-party login result posted on EventBus; type is "weixin", "qq" or "sina".
 */
public class ResultSetTwo {
    private String access_token;
    private String expires_in;
    private String iconurl;
    private String name;
    private String openid;
    private String type;
    private String uid;
    private String unionid;

    /**
     * All eight parameters are Strings taken in field order, so a swapped argument still compiles;
     * pass them in the declared order.
     */
    public ResultSetTwo(String access_token, String expires_in, String iconurl, String name,
                        String openid, String type, String uid, String unionid) {
        this.access_token = access_token;
        this.expires_in = expires_in;
        this.iconurl = iconurl;
        this.name = name;
        this.openid = openid;
        this.type = type;
        this.uid = uid;
        this.unionid = unionid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getName() {
        return name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionid() {
        return unionid;
    }
}
