/*
 * Shows paid resume plans (days and price) as radio buttons and charges for the checked plan
 * through WeChat or Alipay. The work runs as a chain of requests. resume_stick goes to handler,
 * which builds the plans. service_stick goes to handler2, which creates the order and keeps
 * out_trade_no. service_pay goes to handler3, which starts the chosen payment SDK. The result
 * returns through mHandler for Alipay or through an EventBus WxPayEvent for WeChat, and both post
 * service_pay_return, whose reply handler6 reports. service_id, PayType and out_trade_no carry
 * state between these steps.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.MyApp;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.PayResult;
import com.bravetor.luanjob.beans.ResumeTop;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.beans.ValueAdd;
import com.bravetor.luanjob.listener.PayHelper;
import com.bravetor.luanjob.listener.WxPayEvent;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_resume_top)
public class ResumeTopActivity extends AppCompatActivity {
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radgroup;
    private LUser mLUser;
    private Context mContext;
    private IWXAPI msgApi;
    private MyApp app;
    private List<ValueAdd> mValueAdd;
    private TqAdapter<ValueAdd> tqAdapter;
    @ViewInject(R.id.lv_collect)
    private ListView lv_collect;
    /**
     * Id of the checked plan, copied from the RadioButton id that addview set to the plan's server
     * id; it stays 0, the int default, until a button is checked.
     */
    private int service_id;
    private List<TUser> appCookies;
    private String BaseUrl;
    /**
     * Position of the tapped payment row, set at tap time and read later by handler3: 0 means
     * WeChat, any other value Alipay.
     */
    private int PayType;
    /**
     * Order number from data.oid in handler2; both payment-result paths send it to
     * service_pay_return, so it is only meaningful once handler2 has run.
     */
    private String out_trade_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = getResources().getString(R.string.h5_url);
        mContext = this;
        // The same app id creates and registers the WeChat API; msgApi is later handed to
        // PayHelper.wecahtPay in handler3.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // 加载 WeChat Event
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        mValueAdd = new ArrayList<ValueAdd>();
        app = (MyApp) this.getApplicationContext();
        DBHelper dbHelper = DBHelper.getInstance();
        appCookies = dbHelper.getAppCookies();

        // Row order matters: the click listener maps position 0 to wxpay and every other position
        // to alipay, so WeChat must stay first.
        mValueAdd.add(new ValueAdd(R.mipmap.wechatpay, "微信支付", R.mipmap.back2));
        mValueAdd.add(new ValueAdd(R.mipmap.zhifubaopay, "支付宝支付", R.mipmap.back2));
        tqAdapter = new TqAdapter<ValueAdd>((ArrayList<ValueAdd>) mValueAdd, R.layout.item_value_added) {
            @Override
            public void bindView(ViewHolder holder, ValueAdd obj) {
                holder.setImageResource(R.id.iv_icon, obj.getIv_icon());
                holder.setText(R.id.tv_name, obj.getTv_name());
                holder.setImageResource(R.id.iv_xiala, obj.getIv_xiala());
                holder.getItemView().setPadding(0, 0, 0, 0);
            }
        };
        lv_collect.setAdapter(tqAdapter);
        lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each stored cookie is sent as its own Cookie header built as name=role; a TUser
                // with name a and role b gives the header Cookie: a=b.
                RequestParams params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_stick");
                for (TUser tUser : appCookies) {
                    params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                }
                PayType = position;
                params.addBodyParameter("payment", position == 0 ? "wxpay" : "alipay");
                params.addParameter("resume_id", app.getResume_id());
                params.addParameter("service_id", service_id);
                HttpUtil.HttpsPostX(handler2, params, "UTF-8", 1, -1);
            }
        });
        mLUser = dbHelper.getLuser();
        // The plan list request carries no cookie headers, unlike the payment calls; its reply
        // reaches handler, which fills the radio group.
        RequestParams params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=resume_stick");
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
        //单选监控
        radgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int idx) {
                // idx is the checked button's id, which addview set to the plan id, so service_id
                // ends up equal to that plan id.
                RadioButton radbut = (RadioButton) ResumeTopActivity.this.findViewById(idx);
                service_id = radbut.getId();
            }
        });

    }

    /**
     * Adds one RadioButton per plan, labelled days then price, so 7 days at 20 gives "7天
     * 20元". The button id is the plan id parsed as an int, so a non-numeric id throws
     * NumberFormatException.
     */
    private void addview(List<ResumeTop> parseArray) {
        for (ResumeTop plan : parseArray) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(plan.getDays() + "天         " + plan.getPrice() + "元");
            radioButton.setId(Integer.parseInt(plan.getId()));
            radioButton.setTextColor(0xff999999);
            radioButton.setTextSize(14);
            radioButton.setButtonDrawable(R.drawable.tab_menu_radio);
            radioButton.setPadding(10, 16, 0, 16);
            radgroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Only a reply with status 1 is used, and its plans are read from data.service;
                // any other reply leaves the group empty.
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    List<ResumeTop> parseArray = JSONObject.parseArray(JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("service").toJSONString(), ResumeTop.class);
                    addview(parseArray);
                }
            }
            return false;
        }
    });

    /**
     * WeChat's result arrives here on the main thread through EventBus; only a true getPayType()
     * asks the server to confirm, otherwise nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WxPayEvent event) {
        if (event.getPayType()) {
            // Confirms the order saved by handler2; handler6 shows the outcome, the same path the
            // Alipay success case takes.
            RequestParams params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
            params.addBodyParameter("out_trade_no", out_trade_no);
            HttpUtil.HttpsPostX(handler6, params, "UTF-8", 1, -1);
        }
    }

    @Event(R.id.tv_buleback)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }

    /**
     * Receives the Alipay result: under what 1 the cast expects msg.obj to be a Map<String,
     * String>, and any other what is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        RequestParams params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
                        params.addBodyParameter("out_trade_no", out_trade_no);
                        HttpUtil.HttpsPostX(handler6, params, "UTF-8", 1, -1);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ConfigUtil.showToast(ResumeTopActivity.this, "支付取消");
                        } else {
                            ConfigUtil.showToast(ResumeTopActivity.this, "支付失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 下单结果，成功后请求支付参数
    private Handler handler2 = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    // 得到data对应的json串.
                    LogUtils.LOGI("ResumeTopActivity", msg.obj.toString());
                    // data.id is sent to service_pay as id, while data.oid is kept as out_trade_no
                    // for the later confirmation; this local service_id does not touch the plan
                    // field.
                    JSONObject json = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String service_id = json.getString("id");
                    out_trade_no = json.getString("oid");
                    RequestParams params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_pay");
                    for (TUser tUser : appCookies) {
                        params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                    }
                    params.addParameter("id", service_id);
                    HttpUtil.HttpsPostX(handler3, params, "UTF-8", 1, -1);
                } else {
                    // On a status other than 1 the server's msg text is shown as-is and the chain
                    // stops here.
                    String errormessage = JSON.parseObject(msg.obj.toString()).getString("msg");
                    ConfigUtil.showToast(x.app(), errormessage);
                }
            }
            return false;
        }
    });

    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    LogUtils.LOGI("ResumeTopActivity-handler3", msg.obj.toString());
                    // data is handed on unparsed to the payment helper chosen below.
                    String data = JSON.parseObject(msg.obj.toString()).getString("data");
                    LogUtils.LOGI("ResumeTopActivity-data", data);
                    // PayType 0 goes to WeChat, whose result comes back through EventBus; any
                    // other value goes to Alipay, whose result comes back through mHandler.
                    if (PayType == 0)
                        PayHelper.wecahtPay(ResumeTopActivity.this, data, msgApi);
                    else
                        PayHelper.alipay(ResumeTopActivity.this, data, mHandler);
                }
            }
            return false;
        }
    });
    private Handler handler6 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Status 1 from service_pay_return shows the success toast and opens the order
                // list; any other status shows the text 404.
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    ConfigUtil.showToast(x.app(), "支付成功");
                    Intent intent = new Intent(ResumeTopActivity.this, PersonOrderActivity.class);
                    startActivity(intent);
                } else {
                    ConfigUtil.showToast(x.app(), "404");
                }
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 要想在Activity中监听Event事件，需要先进行注册。如果想要取消订阅，要调用unregister()方法。
        EventBus.getDefault().unregister(this);
        // Unregistering here matches the register in onCreate, so EventBus stops delivering
        // WxPayEvent to this activity once it is destroyed.
        ActivityCollectorUtil.removeActivity(this);
    }
}
