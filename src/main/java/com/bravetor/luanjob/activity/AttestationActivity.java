/*
 * Shows a company's certification state and lets the user upload a license image. The intent's
 * audit string picks one of four panels: 0 or unknown is not certified, 1 is pending, 2 is
 * certified with the image, and 3 is failed. Each showView call also posts com_auth, and its reply
 * in handler loads the license image for audit 2 or the failure reason for audit 3. A gallery pick
 * is base64-encoded and posted to certificate_img; on success handler3 switches to panel 2.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.Base64Utils;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.DisplayUtil;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.PhotoUtil;
import com.bravetor.luanjob.utils.ShowImageUtil;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 企业认证（audit=1申请中 2认证成功 3认证失败）
 */
@ContentView(R.layout.activity_attestation)
public class AttestationActivity extends AppCompatActivity {

    @ViewInject(R.id.iv_backblack)
    private ImageView iv_backblack;

    @ViewInject(R.id.first)
    private LinearLayout first;//未认证

    @ViewInject(R.id.second)
    private LinearLayout second;//显示企业许可证图片
    @ViewInject(R.id.jipin)
    private ImageView jipin;

    @ViewInject(R.id.third)
    private LinearLayout third;//认证中

    @ViewInject(R.id.fourth)
    private LinearLayout fourth;//认证失败

    @ViewInject(R.id.business_name)
    private TextView business_name;

    @ViewInject(R.id.upload)
    private ImageView upload;
    private Context mContext;

    @ViewInject(R.id.reason)
    private TextView reason;

    private String BaseUrl;
    /**
     * Cookie pairs loaded once in onCreate and sent as name=role headers on every request.
     */
    private List<TUser> appCookies;
    private DBHelper dbHelper;
    /**
     * Height for the license image in panel 2, 40% of the screen height truncated to int; a 1920
     * px screen gives 768.
     */
    private int ht;


    /**
     * Reply to the certificate upload; it logs every message before checking what.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.LOGE("file-msg", msg.obj.toString());
            if (msg.what == 1) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    JSON.parseObject(msg.obj.toString())
                            .getJSONObject("data");
                    LogUtils.LOGI("attestation-data", msg.obj.toString());
                    // hideView must run first because showView only makes one panel visible.
                    hideView();
                    showView("2");
                    RequestParams reqParam = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=com_auth");
                    for (TUser item : appCookies) {
                        reqParam.addHeader("Cookie", item.getName() + "=" + item.getRole());
                    }
                    HttpUtil.HttpsPostX(handler, reqParam, "UTF-8", 1, -1);
                }
            }
            return false;
        }
    });


    /**
     * Reply to com_auth. Only audit 2 and 3 fill content, and the visible panel is left as
     * showView set it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    LogUtils.LOGI("attestation-data2", data.toString());
                    int audit = data.getIntValue("audit");
                    switch (audit) {
                        case 2:
                            // The image is loaded even when panel 2 is hidden, so it is ready if
                            // that panel is shown later.
                            ShowImageUtil.displaydDfault2(jipin, data.getString("certificate_img"));
                            break;
                        case 3:
                            String reason1 = data.getString("reason");
                            reason.setText("原因：" + reason1);
                            break;
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        BaseUrl = getResources().getString(R.string.h5_url);
        dbHelper = DBHelper.getInstance();
        appCookies = dbHelper.getAppCookies();

        // The height is computed once here, before initView, because showView("2") applies it.
        ht = (int) (DisplayUtil.getScreenHeight(mContext) * 0.4);


        initView();
    }

    /**
     * Every showView call here is preceded by this, so only one panel stays visible.
     */
    private void hideView() {
        first.setVisibility(View.GONE);
        second.setVisibility(View.GONE);
        third.setVisibility(View.GONE);
        fourth.setVisibility(View.GONE);
    }

    private void initView() {
        Intent intent = getIntent();
        String com_name = intent.getStringExtra("com_name");
        // A missing audit extra shows the not-certified panel.
        String audit = intent.getStringExtra("audit");

        hideView();
        if (audit != null) {
            showView(audit);
        } else {
            showView("0");
        }

        business_name.setText(com_name);
    }

    private void showView(String audit) {


        RequestParams reqParam = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=com_auth");
        for (TUser item : appCookies) {
            reqParam.addHeader("Cookie", item.getName() + "=" + item.getRole());
        }
        HttpUtil.HttpsPostX(handler, reqParam, "UTF-8", 1, -1);


        // The audit string must be numeric; any other text makes parseInt throw
        // NumberFormatException.
        int audit_type = Integer.parseInt(audit);
        switch (audit_type) {
            case 0:
                first.setVisibility(View.VISIBLE);
                break;
            case 1:
                third.setVisibility(View.VISIBLE);
                break;
            case 2:
                // The image height is set before the panel becomes visible.
                ViewGroup.LayoutParams layoutParams = jipin.getLayoutParams();
                layoutParams.height = ht;
                jipin.setLayoutParams(layoutParams);

                second.setVisibility(View.VISIBLE);
                break;
            case 3:
                fourth.setVisibility(View.VISIBLE);
                break;
            // Unknown numeric codes fall back to the not-certified panel.
            default:
                first.setVisibility(View.VISIBLE);


        }

    }

    @Event({R.id.iv_backblack, R.id.upload, R.id.sec_right, R.id.reset_sure})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_backblack:
                finish();
                break;
            case R.id.upload:
                getImageFromAlbum();
                break;
            //重置认证，返回初始界面
            case R.id.sec_right:
                hideView();
                showView("0");
                break;
            // Confirming a reset also returns to the not-certified panel.
            case R.id.reset_sure:
                hideView();
                showView("0");
                break;
        }
    }

    //相册获取图片
    protected void getImageFromAlbum() {
        // Opens the gallery for images; request code 200 is matched in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            // Nothing is sent when no Intent comes back.
            if (data != null) {
                Uri selectedImage = data.getData();
                String url = PhotoUtil.getPath(mContext, selectedImage);
                LogUtils.LOGE("img-url", url);
                RequestParams reqParam = new RequestParams(BaseUrl
                        + "index.php?m=appapi&c=upload&a=certificate_img");
                File file = new File(url);
                // The whole file is encoded and sent as the base64_string body parameter.
                String st = Base64Utils.fileToBase64(file);

                for (TUser item : appCookies) {
                    reqParam.addHeader("Cookie", item.getName() + "=" + item.getRole());
                }
                reqParam.addBodyParameter("base64_string", st);
                HttpUtil.HttpsPostX(handler3, reqParam, "UTF-8", 1, -1);


            }
        } else {
            if (requestCode == 400) {
                data.getData();
                ConfigUtil.showToast(mContext, "请从相册选择图片");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the activity collector added to in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }
}
