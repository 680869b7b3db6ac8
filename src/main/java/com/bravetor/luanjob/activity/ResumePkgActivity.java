/*
 * Builds the increment purchase URL from the type and click_id extras, sending click_id as
 * jobs_id; the title comes from the base class default.
 */
package com.bravetor.luanjob.activity;

import android.content.Intent;

/**
 * The backend's purchase page of an increment package ("type") for the job "click_id".
 */
public class ResumePkgActivity extends SimWebActivity {
    @Override
    protected String getUrl() {
        Intent intent = getIntent();
        return BaseUrl + "index.php?m=appapi&c=CompanyService&a=increment_add&type=" + intent.getStringExtra("type")
                + "&jobs_id=" + intent.getStringExtra("click_id");
    }
}
