/*
 * Shows the logged-in user's account rows and the bind state of three third-party logins (WeChat,
 * QQ, Sina Weibo), and lets the user open edit screens or bind and unbind each provider. initView
 * reads the stored user and cookies from DBHelper, builds two fixed three-row lists and requests
 * bind_info, whose reply sets the bind flags and row labels in handler. Tapping a bound row
 * confirms and calls unBind with 1. Tapping an unbound row starts ShareUtil.shareLogin. A
 * ResultSetTwo event then reaches accountEvent, which posts oauth_check; its reply in bindHandler
 * calls unBind with 0, and handler2 refreshes bind_info on success. btn_type and res carry the
 * chosen provider and login result between these steps.
 */
package com.bravetor.luanjob.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.MyApp;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.design.MultiListView;
import com.bravetor.luanjob.listener.ResultSetTwo;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.ShareUtil;
import com.longsh.optionframelibrary.OptionMaterialDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_account_mg)
public class AccountMgActivity extends AppCompatActivity {
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.mls_com)
    private MultiListView mls_com;
    /**
     * Adapter for ls1; each Category holds the label in id and the value in name, and bindView
     * puts them in the title and content views.
     */
    private TqAdapter<Category> tq1;
    private List<Category> ls1;


    @ViewInject(R.id.mls_bind)
    private MultiListView mls_bind;
    private TqAdapter<Category> tq2;
    private List<Category> ls2;


    /**
     * Stored user from DBHelper; its uid is sent as a parameter with bind_info and each unBind
     * request.
     */
    private LUser mLUser;
    private String BaseUrl;
    /**
     * Cookie pairs from DBHelper; each TUser is sent as a Cookie header built as name=role.
     */
    private List<TUser> appCookies;

    /**
     * Bind flags from the last bind_info reply; only 1 counts as bound, so the initial 0 and any
     * other value are treated as unbound.
     */
    private int weixin_bind;
    private int sina_bind;
    private int qq_bind;
    /**
     * Last third-party login result stored by accountEvent; unBind reads it whenever its second
     * argument is not 1, so it must be set before a bind request.
     */
    private ResultSetTwo res;
    /**
     * Provider key ("weixin", "qq" or "sina") set by the tapped row and reused later by
     * bindHandler, so a newer tap changes which provider a pending bind uses.
     */
    private String btn_type;
    private MyApp app;


    /**
     * 获取绑定信息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1 is handled; any other message falls through unchanged.
            if (msg.what == 1) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    LogUtils.LOGI("AccountMgActivity", msg.obj.toString());
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    sina_bind = data.getIntValue("sina");
                    qq_bind = data.getIntValue("qq");
                    weixin_bind = data.getIntValue("weixin");
                    // Indexes follow the row order built in initView: 0 weixin, 1 qq, 2 sina. A
                    // reply with data {sina:1, qq:0, weixin:0} labels only row 2 with 解绑 (unbind)
                    // and the others with 未绑定 (not bound).
                    ls2.get(2).setName(sina_bind == 1 ? "解绑" : "未绑定");
                    ls2.get(1).setName(qq_bind == 1 ? "解绑" : "未绑定");
                    ls2.get(0).setName(weixin_bind == 1 ? "解绑" : "未绑定");
                    tq2.notifyDataSetChanged();
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * 绑定回调
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Reply to a bind or unbind post from unBind. On success the server message is toasted
            // and bind_info is requested again so the flags and labels match the server. This
            // refresh carries the stored cookies and uid.
            if (msg.what == 1) {
                LogUtils.LOGI("LoginActivity-handler2" + btn_type, msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), msg1);
                    RequestParams reqParam = new RequestParams(BaseUrl + "index.php?m=appapi&c=members&a=bind_info");
                    for (TUser item : appCookies) {
                        reqParam.addHeader("Cookie", item.getName() + "=" + item.getRole());
                    }
                    reqParam.addParameter("uid", mLUser.getUid());
                    HttpUtil.TqGetX(handler, reqParam, "UTF-8", 1, -1);
                }
            }
            return false;
        }
    });

    /**
     * Reply to the oauth_check post from accountEvent. On status 1 it sends the actual bind
     * request; other statuses are dropped without feedback.
     */
    private Handler bindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                LogUtils.LOGI("LoginActivity-bindHandler", msg.obj.toString());
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    // Second argument 0 selects binding, so unBind adds the token and profile
                    // fields from res.
                    unBind(btn_type, 0);

                }
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because the list views are only set once xUtils
        // injects them.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = getResources().getString(R.string.h5_url);
        // Registration lets accountEvent receive login results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The cast requires the application class to be MyApp; app supplies the registration id
        // for bind requests.
        app = (MyApp) getApplicationContext();
        initView();


    }

    private void initView() {
        DBHelper db = DBHelper.getInstance();
        // The stored user's username, mobile and uid feed the rows and every request below.
        mLUser = db.getLuser();

        ls1 = new ArrayList<Category>();
        ls1.add(new Category("用户名", mLUser.getUsername()));
        // The password row shows an empty value; only its label is displayed.
        ls1.add(new Category("密码", ""));
        ls1.add(new Category("手机号", mLUser.getMobile()));

        tq1 = new TqAdapter<Category>((ArrayList<Category>) ls1, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.title, obj.getId());
                holder.setText(R.id.content, obj.getName());
            }
        };

        mls_com.setAdapter(tq1);
        mls_com.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent;
                // Positions match ls1 order: name, password, phone, each opening its edit screen.
                switch (position) {
                    case 0:
                        intent = new Intent(getApplicationContext(), UpdateNameActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(getApplicationContext(), UpdatePwdActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getApplicationContext(), UpdatePhoneActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });


        // All three providers start as 未绑定 until the bind_info reply updates them.
        ls2 = new ArrayList<Category>();
        ls2.add(new Category("微信号", "未绑定"));
        ls2.add(new Category("腾讯QQ", "未绑定"));
        ls2.add(new Category("新浪微博", "未绑定"));
        tq2 = new TqAdapter<Category>((ArrayList<Category>) ls2, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.title, obj.getId());
                holder.setText(R.id.content, obj.getName());
            }
        };
        mls_bind.setAdapter(tq2);

        mls_bind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each case records the provider in btn_type, then asks to confirm an unbind if
                // its flag is 1 or starts that provider's login otherwise.
                switch (position) {
                    case 0:
                        btn_type = "weixin";
                        if (weixin_bind == 1) {
                            // The local dialog is captured by its own button listeners so they can
                            // dismiss it.
                            OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(AccountMgActivity.this);
                            mMaterialDialog.setTitle("解绑")
                                    .setMessage("是否确认解绑")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Argument 1 makes unBind send an unbind request
                                            // without reading res.
                                            unBind(btn_type, 1);
                                            mMaterialDialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {

                                        }
                                    })
                                    .show();
                        } else {
                            // Starts the WeChat login through ShareUtil with the provider key.
                            ShareUtil.shareLogin(AccountMgActivity.this, SHARE_MEDIA.WEIXIN, btn_type);
                        }
                        break;
                    case 1:
                        btn_type = "qq";
                        if (qq_bind == 1) {
                            OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(AccountMgActivity.this);
                            mMaterialDialog.setTitle("解绑")
                                    .setMessage("是否确认解绑")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            unBind(btn_type, 1);
                                            mMaterialDialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {

                                        }
                                    })
                                    .show();
                        } else {
                            // Starts the QQ login through ShareUtil with the provider key.
                            ShareUtil.shareLogin(AccountMgActivity.this, SHARE_MEDIA.QQ, btn_type);
                        }
                        break;
                    case 2:
                        btn_type = "sina";
                        if (sina_bind == 1) {
                            OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(AccountMgActivity.this);
                            mMaterialDialog.setTitle("解绑")
                                    .setMessage("是否确认解绑")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            unBind(btn_type, 1);
                                            mMaterialDialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                        }
                                    })
                                    .setCanceledOnTouchOutside(true)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(final DialogInterface dialog) {

                                        }
                                    })
                                    .show();
                        } else {
                            // Starts the Sina Weibo login through ShareUtil with the provider key.
                            ShareUtil.shareLogin(AccountMgActivity.this, SHARE_MEDIA.SINA, btn_type);
                        }
                        break;
                }
            }
        });

        // Cookies are loaded here, before the first request; unBind and handler2 read appCookies
        // later as well.
        appCookies = db.getAppCookies();

        RequestParams reqParam = new RequestParams(BaseUrl + "index.php?m=appapi&c=members&a=bind_info");
        for (TUser item : appCookies) {
            reqParam.addHeader("Cookie", item.getName() + "=" + item.getRole());
        }
        reqParam.addParameter("uid", mLUser.getUid());
        // The bind_info reply is delivered to handler, which fills the bind flags.
        HttpUtil.TqGetX(handler, reqParam, "UTF-8", 1, -1);
    }

    /**
     * Posts oauth_check for provider type. With i equal to 1 it adds unbind=1 and nothing from
     * res. Any other value adds the token, profile, openid, terminal and registration id from res,
     * so res must be set first.
     */
    private void unBind(String type, int i) {
        RequestParams reqParam = new RequestParams(BaseUrl + "index.php?m=Appapi&c=members&a=oauth_check");
        for (TUser item : appCookies) {
            reqParam.addHeader("Cookie", item.getName() + "=" + item.getRole());
        }
        reqParam.addBodyParameter("type", type);
        reqParam.addParameter("uid", mLUser.getUid());
        LogUtils.LOGI("LoginActivity", mLUser.getUid());
        if (i != 1) {
            reqParam.addBodyParameter("access_token", res.getAccess_token());
            reqParam.addParameter("expires_in", res.getExpires_in());
            reqParam.addParameter("iconurl", res.getIconurl());
            reqParam.addParameter("name", res.getName());

            // Sina results use the uid field as openid; the other providers use openid.
            if (TextUtils.equals(res.getType(), "sina")) {
                reqParam.addParameter("openid", res.getUid());
            } else {
                reqParam.addParameter("openid", res.getOpenid());
            }
            reqParam.addParameter("type", res.getType());
            reqParam.addParameter("unionid", res.getUnionid());
            reqParam.addParameter("terminal", "android");
            reqParam.addParameter("registration_id", app.getRegistrationID());
        }
        // The unbind flag is sent only for 1, so a bind request carries no unbind parameter.
        if (i == 1) {
            reqParam.addParameter("unbind", i);
        }


        // The reply goes to handler2, which toasts the server message and reloads bind_info on
        // success.
        HttpUtil.HttpsPostX(handler2, reqParam, "UTF-8", 1, -1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Umeng SDK finish a third-party authorization started from
        // this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs on the main thread, so it can read app and start requests directly; storing res here is
     * what later bind requests depend on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountEvent(final ResultSetTwo res) {
        this.res = res;

        String access_token = res.getAccess_token();
        String expires_in = res.getExpires_in();
        String iconurl = res.getIconurl();
        String name = res.getName();
        String openid = res.getOpenid();
        String type = res.getType();
        String uid = res.getUid();
        String unionid = res.getUnionid();


        // This first oauth_check post carries only the login result fields, with no cookies and no
        // uid.
        RequestParams reqParam = new RequestParams(BaseUrl + "index.php?m=Appapi&c=members&a=oauth_check");


        reqParam.addBodyParameter("access_token", access_token);
        reqParam.addParameter("expires_in", expires_in);
        reqParam.addParameter("iconurl", iconurl);
        reqParam.addParameter("name", name);


        if (TextUtils.equals(type, "sina")) {
            reqParam.addParameter("openid", uid);
        } else {
            reqParam.addParameter("openid", openid);
        }

        reqParam.addParameter("type", type);
        reqParam.addParameter("unionid", unionid);
        reqParam.addParameter("terminal", "android");
        reqParam.addParameter("registration_id", app.getRegistrationID());
        // 只记录登录类型，不记录含 access_token 的请求参数
        LogUtils.LOGI("LoginActivity", type);
        // bindHandler handles the reply and, on status 1, sends the second, cookie-bearing bind
        // request.
        HttpUtil.HttpsPostX(bindHandler, reqParam, "UTF-8", 1, -1);

    }


    /**
     * Back arrow closes the screen.
     */
    @Event(R.id.tv_buleback)
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal and unregistering pair with the add and register in onCreate.
        ActivityCollectorUtil.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }
}
