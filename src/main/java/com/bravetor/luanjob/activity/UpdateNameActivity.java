/*
 * Lets the logged-in user change their username and then forces a fresh login. onCreate loads the
 * stored user and cookies from DBHelper and pre-fills the field with the current name. The confirm
 * button sends a GET to edit_username, and handler reads the JSON reply. On success it deletes the
 * local user and cookies, closes every registered activity and opens LoginActivity; on failure it
 * only shows the server's message.
 */
package com.bravetor.luanjob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
* @Description: 修改用户名
*/
@ContentView(R.layout.activity_update_name)
public class UpdateNameActivity extends AppCompatActivity{
    private String BaseUrl;
    private DBHelper dbHelper;
    private LUser mLUser;//User表
    private List<TUser> appCookies;//App_Cookies表



    @ViewInject(R.id.new_password)//新用户名
    private EditText new_password;

    private String pwd;


    @ViewInject(R.id.sure)
    private Button sure;



    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);

        BaseUrl=getResources().getString(R.string.h5_url);
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        // Read once here, so every request from this screen sends this snapshot, even if the
        // stored cookies change while the screen is open.
        appCookies = dbHelper.getAppCookies();
        // Assumes a stored user exists, since getUsername is called on it without a check.
        new_password.setText(mLUser.getUsername());
    }

    @Event(value = {R.id.tv_buleback,R.id.sure})
    private void  getEvent(View v){
        switch (v.getId()) {
            case R.id.tv_buleback://返回
                this.finish();
                break;
            case R.id.sure:
                // The trimmed text is sent as it is; an empty or unchanged name is not checked
                // here and is left to the server.
                String nickname = new_password.getText().toString().trim();
                    RequestParams params;
                    params = new RequestParams(BaseUrl + "index.php?m=appapi&c=members&a=edit_username");
                    for (TUser tu : appCookies) {
                        // Each stored cookie is added as a separate Cookie header in name=role
                        // form.
                        params.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
                    }
                    params.addParameter("uid",mLUser.getUid());
                    params.addParameter("username",nickname);
                    HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // -1 is the only non-success what value handled here, and it always shows the
                // fixed text 404.
                case -1:
                    ConfigUtil.showToast(x.app(), "404");
                    break;

                case 1:
                    LogUtils.LOGI("uppwd-msg", msg.obj.toString());
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        String info = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), info);

                        // Both deletions run before the check, so a failed user delete still
                        // clears the cookies. Only when both return true does the logout go ahead;
                        // otherwise the user stays on this screen after the toast.
                        Boolean delLuser = dbHelper.delUser();
                        Boolean delCookies = dbHelper.delCookies();
                        if (delLuser && delCookies) {
                            // Every activity registered with ActivityCollectorUtil, this one
                            // included, is finished before LoginActivity starts.
                            ActivityCollectorUtil.finishAllActivity();
                            Intent intent = new Intent(getApplication(), LoginActivity.class);
                            startActivity(intent);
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
