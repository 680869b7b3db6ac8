/*
 * Builds the chat page URL from the intent's uid, token and access_token extras, and uses the
 * nickname extra as the fixed title.
 */
package com.bravetor.luanjob.activity;

import android.content.Intent;

/**
 * The backend's chat page with the member given by "uid", titled by "nickname".
 */
public class ChatActivity extends SimWebActivity {
    @Override
    protected String getUrl() {
        Intent intent = getIntent();
        // A missing extra is concatenated as the text "null".
        return BaseUrl + "index.php?m=appapi&c=im&a=chat&uid=" + intent.getStringExtra("uid")
                + "&token=" + intent.getStringExtra("token")
                + "&access_token=" + intent.getStringExtra("access_token");
    }

    @Override
    protected String getWebTitle() {
        return getIntent().getStringExtra("nickname");
    }
}
