/*
 * Signs the user in with a username and password and saves the session. The button click rejects
 * empty fields, disables the button and posts both values to the login endpoint. The handler
 * re-enables the button and, on status 1, reads the user from data.info, replaces the stored
 * cookies with those xUtils now holds, and saves the user. Only when both writes succeed does
 * MainActivity open with the member type, and this screen closes.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.MainActivity;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Username and password login. On success the cookies and user are stored as SelectTypeActivity
 * stores them and MainActivity opens for the member's type.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity {
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    private Context mContext;
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        BaseUrl = getResources().getString(R.string.h5_url);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Re-enabled first, so every outcome, error or success, lets the user try again.
            btn_login.setEnabled(true);
            // what 1 carries the reply body; anything else is a failure whose text is shown.
            if (msg.what != 1) {
                ConfigUtil.showToast(mContext, msg.obj.toString());
                return false;
            }
            JSONObject reply = JSON.parseObject(msg.obj.toString());
            if (reply.getIntValue("status") != 1) {
                ConfigUtil.showToast(mContext, reply.getString("msg"));
                return false;
            }
            // The user record is the reply's data.info object, mapped onto LUser.
            LUser mLUser = JSON.parseObject(reply.getJSONObject("data").getJSONObject("info").toString(), LUser.class);
            DBHelper dbHelper = DBHelper.getInstance();
            // Old cookies are cleared first, so the stored set is exactly the one saved below.
            dbHelper.delCookies();
            // The cookies xUtils has kept, including any set by the login reply.
            List<HttpCookie> cookie = DbCookieStore.INSTANCE.getCookies();
            List<TUser> tUsers = new ArrayList<TUser>();
            for (int i = 0; i < cookie.size(); i++) {
                // Ids start at 1 and follow the list order.
                tUsers.add(new TUser(i + 1, cookie.get(i).getName(), cookie.get(i).getValue()));
            }
            Boolean isCokie = dbHelper.setLoginInfo(tUsers);
            Boolean isUser = dbHelper.setUserInfo(mLUser);
            // Both writes must succeed; otherwise the user stays here and sees a write failure
            // toast.
            if (isUser && isCokie) {
                Intent intent = new Intent(getApplication(), MainActivity.class);
                // In MainActivity, identity takes precedence over the stored utype.
                intent.putExtra("fromLogin", true);
                intent.putExtra("identity", mLUser.getUtype());
                startActivity(intent);
                finish();
            } else {
                ConfigUtil.showToast(mContext, "写入失败");
            }
            return false;
        }
    });

    @Event({R.id.btn_login})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                String username = et_username.getText().toString().trim();
                // Unlike the username, the password is not trimmed, so spaces in it are kept.
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ConfigUtil.showToast(mContext, "请输入用户名和密码");
                    return;
                }
                // Disabled until the reply arrives, which prevents duplicate posts.
                btn_login.setEnabled(false);
                RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=members&a=login");
                params.addBodyParameter("username", username);
                params.addBodyParameter("password", password);
                HttpUtil.HttpsPostX(handler, params, "UTF-8", 1, -1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
