/*
 * Switches the logged-in account between company (utype 1) and personal (utype 2) by posting
 * switch_utype with the stored cookies. On a status 1 reply, handler replaces the stored cookies
 * with the ones the xUtils cookie store now holds and saves the returned user info. It then closes
 * every tracked activity and starts MainActivity with the new identity. The cookies are read once
 * in initView, so the request uses the values stored when the screen opened.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.MainActivity;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_select_type)
public class SelectTypeActivity extends AppCompatActivity {
    @ViewInject(R.id.company_type)
    private TextView company_type;
    @ViewInject(R.id.personal_type)
    private TextView personal_type;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    private Context mContext;
    private DBHelper dbHelper;
    /**
     * Loaded once from the database; each cookie becomes a separate Cookie header of the form
     * name=role on the switch request.
     */
    private List<TUser> appCookies;
    private String BaseUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext=this;
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    private void initView() {
        dbHelper = DBHelper.getInstance();
        appCookies = dbHelper.getAppCookies();
    }

    private void setSelected() {
        // 将所有的都取消选中
        company_type.setSelected(false);
        personal_type.setSelected(false);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Only a reply with status 1 is handled; any other status leaves the screen
                // unchanged and shows no message.
                if (JSON.parseObject(msg.obj.toString()).getInteger("status") == 1) {
                    // 得到data对应的json串
                    LogUtils.LOGI("SelectTypeActivity", msg.obj.toString());
                    JSONObject json = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    LUser mLUser = JSON.parseObject(json.getJSONObject("info").toString(), LUser.class);
                    // Old cookies are deleted before the cookie store's current ones are saved, so
                    // the database ends up with only the session the server set for this switch.
                    dbHelper.delCookies();
                    List<HttpCookie> cookie = DbCookieStore.INSTANCE.getCookies();
                    LogUtils.LOGI("PhoneLoginFragment-HttpCookie", String.valueOf(cookie.size()));
                    List<TUser> tUsers = new ArrayList<TUser>();
                    for (int i = 0; i < cookie.size(); i++) {
                        // TUser ids are numbered from 1 in store order, so three cookies get ids
                        // 1, 2 and 3, each holding that cookie's name and value.
                        TUser tUser = new TUser(i + 1, cookie.get(i).getName(), cookie.get(i).getValue());
                        tUsers.add(tUser);
                    }
                    Boolean isCokie = dbHelper.setLoginInfo(tUsers);
                    Boolean isUser = dbHelper.setUserInfo(mLUser);
                    LogUtils.LOGD("isUser", isUser + "");
                    LogUtils.LOGD("identity", mLUser.getUtype());
                    // MainActivity starts only if both writes succeed. finishAllActivity runs
                    // first, so the old screens are closed before the new MainActivity appears.
                    if (isUser && isCokie) {
                        ActivityCollectorUtil.finishAllActivity();
                        Intent intent = new Intent(getApplication(), MainActivity.class);
                        intent.putExtra("fromLogin", true);
                        intent.putExtra("identity", mLUser.getUtype());
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "写入失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            return false;
        }
    });

    @Event({R.id.tv_buleback,R.id.company_type,R.id.personal_type})
    private void getEvent(View view) {
        // Both options are cleared on every click, including the back arrow, before the tapped
        // option is marked.
        setSelected();
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.company_type:
                company_type.setSelected(true);
                RequestParams params1 = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Members&a=switch_utype");
                for (TUser tUser : appCookies) {
                    params1.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                }
                // The reply carries the user's new utype in data.info, and handler passes it to
                // MainActivity as identity.
                params1.addBodyParameter("utype", "1");
                HttpUtil.HttpsPostX(handler, params1, "UTF-8", 1, -1);
                break;
            case R.id.personal_type:
                personal_type.setSelected(true);
                RequestParams params2 = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Members&a=switch_utype");
                for (TUser tUser : appCookies) {
                    params2.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                }
                params2.addBodyParameter("utype", "2");
                HttpUtil.HttpsPostX(handler, params2, "UTF-8", 1, -1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
