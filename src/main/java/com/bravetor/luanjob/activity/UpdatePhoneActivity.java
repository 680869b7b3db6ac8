/*
 * Changes the account's mobile number in two steps, reusing the username layout with an extra code
 * row. get_code posts the number in the field to sendmobile_sms, and handler2 only shows the
 * server's msg. The confirm button sends uid, number and code as a GET to edit_mobile, and handler
 * deals with that reply. On success the stored user and cookies are deleted, all registered
 * activities close and MainActivity opens; on failure only the message is shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravetor.luanjob.MainActivity;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
* @Description: 修改手机号码
*/
@ContentView(R.layout.activity_update_name)
public class UpdatePhoneActivity extends AppCompatActivity{
    private String BaseUrl;
    private DBHelper dbHelper;
    private LUser mLUser;//User表


    @ViewInject(R.id.new_password)//新手机号
    private EditText new_password;


    @ViewInject(R.id.new_code)//验证码
    private EditText new_code;

    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;

    @ViewInject(R.id.get_code)//获取验证码
    private TextView get_code;


    private String pwd;


    @ViewInject(R.id.sure)
    private Button sure;
    @ViewInject(R.id.rl_code) // 获取验证码
    private LinearLayout rl_code;


    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);

        BaseUrl = getResources().getString(R.string.h5_url);
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        // Assumes a stored user exists. The field starts with the current number, so get_code
        // sends that number unless it is edited.
        new_password.setText(mLUser.getMobile());
        tv_domy.setText("修改电话号");
        // Made visible because this screen needs the verification code input that the shared
        // layout provides.
        rl_code.setVisibility(View.VISIBLE);
    }

    @Event(value = {R.id.tv_buleback, R.id.sure,R.id.get_code})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.get_code:// 获取验证码
                // The trimmed number is sent as typed; an empty field still sends the request, and
                // the server's msg is shown.
                String phone1 = new_password.getText().toString().trim();
                RequestParams params1;

                params1 = new RequestParams(BaseUrl+"index.php?m=Appapi&c=members&a=sendmobile_sms");
                params1.addBodyParameter("mobile", phone1);
                // Sent as a POST body without Cookie headers. Its reply goes to handler2, not
                // handler, so asking for a code can never reach the logout path.
                HttpUtil.HttpsPostX(handler2, params1, "UTF-8", 1, -1);
                break;
            case R.id.tv_buleback://返回
                this.finish();
                break;
            case R.id.sure:
                String mobile = new_password.getText().toString().trim();
                String mobile_code = new_code.getText().toString().trim();

                RequestParams params;
                params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=members&a=edit_mobile");
                // Sent as query-string parameters of a GET; unlike the name and password screens,
                // no stored Cookie headers are added.
                params.addQueryStringParameter("uid", mLUser.getUid());
                params.addQueryStringParameter("mobile", mobile);
                params.addQueryStringParameter("mobile_code", mobile_code);

                // The reply goes to handler, the only path on this screen that logs the user out.
                HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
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

                        // Both local records are deleted first. Only when both deletions return
                        // true are all registered activities finished; otherwise the screen stays
                        // open after the toast.
                        Boolean delLuser = dbHelper.delUser();
                        Boolean delCookies = dbHelper.delCookies();
                        if (delLuser && delCookies) {
                            ActivityCollectorUtil.finishAllActivity();
                            // The restart goes to MainActivity, whereas the name screen opens
                            // LoginActivity.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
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

    private Handler handler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Both branches show the server's msg. Any what value other than 1 is ignored, so a
            // failed send shows nothing.
            switch (msg.what) {

                case 1:
                    LogUtils.LOGI("sendmsg-msg", msg.obj.toString());
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {
                        String info = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), info);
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
