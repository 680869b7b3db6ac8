/*
 * Process-wide holder for the signed-in member's session values, which MainActivity writes after
 * member_info and any component can read through getApplicationContext. It also initialises the
 * xUtils library that the activities use for view injection and HTTP.
 */
package com.bravetor.luanjob;

import android.app.Application;
import android.provider.Settings;

import org.xutils.x;

/**
 * Application class. Holds the session values that MainActivity reads from member_info.
 */
public class MyApp extends Application {
    private String token;
    private String access_token;
    /**
     * Boxed, but it starts as false, so getApp_power returns false rather than null before
     * member_info is read.
     */
    private Boolean app_power = false;
    private String resume_id;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any x.view() or x.http use in the activities.
        x.Ext.init(this);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Boolean getApp_power() {
        return app_power;
    }

    public void setApp_power(Boolean app_power) {
        this.app_power = app_power;
    }

    public String getResume_id() {
        return resume_id;
    }

    public void setResume_id(String resume_id) {
        this.resume_id = resume_id;
    }

    /**
     * The device's own id; no push SDK is used.
     */
    public String getRegistrationID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
