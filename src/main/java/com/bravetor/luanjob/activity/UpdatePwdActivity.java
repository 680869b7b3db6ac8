/*
 * Changes the account password and, on success, refreshes the locally stored cookies instead of
 * logging out. The confirm button checks the two fields locally, then posts uid and the new
 * password with the stored cookies to edit_password. handler reads the JSON reply. On status 1 it
 * replaces the DBHelper cookie rows with the cookies now held in xUtils' DbCookieStore and closes
 * the screen.
 */
package com.bravetor.luanjob.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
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

/**
* @Description: 修改密码
*/
@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends AppCompatActivity{
    private String BaseUrl;
    private DBHelper dbHelper;
    private LUser mLUser;//User表


    @ViewInject(R.id.new_password)//新密码
    private EditText new_password;


    @ViewInject(R.id.again_password)//确认密码
    private EditText again_password;

    /**
     * Holds the last password sent; it is set only after the local check passes.
     */
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);

        BaseUrl=getResources().getString(R.string.h5_url);
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
    }

    @Event(value = {R.id.tv_buleback,R.id.sure})
    private void  getEvent(View v){
        switch (v.getId()) {
            case R.id.tv_buleback://返回
                this.finish();
                break;
            case R.id.sure:
                String mPassword = new_password.getText().toString().trim();
                String mAgainPassword = again_password.getText().toString().trim();
                // Trimming happens first, so a field of only spaces counts as empty. A mismatch
                // such as abc and abd clears both fields and sends nothing.
                if (mPassword.isEmpty() || !mPassword.equals(mAgainPassword)) {
                    ConfigUtil.showToast(x.app(), "请重新输入密码");
                    new_password.setText("");
                    again_password.setText("");
                    return;
                }else {
                    pwd=mPassword;
                    List<TUser> appCookies = dbHelper.getAppCookies();
                    RequestParams params;
                    params = new RequestParams(BaseUrl + "index.php?m=appapi&c=members&a=edit_password");
                    // Cookies are read fresh on every tap, and each one is added as its own Cookie
                    // header in name=role form.
                    for (TUser tu : appCookies) {
                        params.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
                    }
                    params.addParameter("uid",mLUser.getUid());
                    params.addParameter("password",pwd);
                    // Sent as a POST, unlike the name screen's GET, and the reply is handled by
                    // handler.
                    HttpUtil.HttpsPostX(handler, params, "UTF-8", 1, -1);
                }
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    LogUtils.LOGI("uppwd-msg", msg.obj.toString());
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        String info = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), info);
                        // The old cookie rows are deleted before the new ones are written. If the
                        // delete fails, nothing more happens and the screen stays open after the
                        // first toast.
                        if(dbHelper.delCookies()) {
                            // DbCookieStore is xUtils' shared cookie store, so this list holds
                            // whatever cookies xUtils has kept from its requests.
                            List<HttpCookie> loginCookies = DbCookieStore.INSTANCE.getCookies();
                            LogUtils.LOGI("PhoneLoginFragment-HttpCookie", loginCookies.toString());
                            List<TUser> tusers = new ArrayList<TUser>();
                            for (int i = 0; i < loginCookies.size(); i++) {
                                // Rows are numbered from 1 in store order, so two stored cookies
                                // become TUser(1, name, value) and TUser(2, name, value); an empty
                                // store gives an empty list.
                                TUser tu = new TUser(i + 1, loginCookies.get(i).getName(), loginCookies.get(i).getValue());
                                tusers.add(tu);
                            }
                            // Only a successful save shows 修改成功 and closes the screen. A failed
                            // save leaves the old rows deleted and the screen open.
                            if (dbHelper.setLoginInfo(tusers)) {
                                ConfigUtil.showToast(x.app(), "修改成功");
                                finish();
                            }
                        }

                    } else {
                        String info = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), info);

                    }


                    break;
                default:
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
