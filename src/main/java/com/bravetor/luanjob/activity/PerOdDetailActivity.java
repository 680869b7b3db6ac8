/*
 * Shows one service order, fetched by the id passed in the launching Intent, and lets the user pay
 * for it or cancel it. initView builds two list adapters and requests the order detail using the
 * stored cookies; handler fills the views and stores the trade number, order id and payment
 * method, which the later pay and cancel requests read. Paying first asks the server for payment
 * data, then hands it to the WeChat or Alipay helper depending on payment. A WeChat result arrives
 * as an EventBus WxPayEvent and an Alipay result through mHandler; both report success to
 * service_pay_return, whose reply handler6 shows. Cancelling calls the cancel endpoint and, on
 * success, reopens the order list.
 */
package com.bravetor.luanjob.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.Boring;
import com.bravetor.luanjob.beans.PayResult;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.listener.PayHelper;
import com.bravetor.luanjob.listener.WxPayEvent;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.ShowImageUtil;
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

/*
	@订单详情
*/
@ContentView(R.layout.activity_perod_detail)
public class PerOdDetailActivity extends AppCompatActivity {
	
	
	//订单状态颜色，按 is_paid 取值
	int []  colorSelect  =  {0xffcc00ff, Color.RED, Color.BLACK, 0xff999999};
	// List
	private   TqAdapter<Boring> tq1, tq2;
	/**
	 * ls1 holds the amount rows and ls2 the time rows; each adapter wraps its own list, so rows
	 * added to a list show up once notifyDataSetChanged is called.
	 */
	private List<Boring> ls1, ls2;

	//查看详情
	@ViewInject(R.id.perod)      private TextView perod;
	@ViewInject(R.id.tv_status)  private TextView tv_status;
	@ViewInject(R.id.iv_txtdraw) private ImageView iv_txtdraw;
	@ViewInject(R.id.tianqi_listviewone) private ListView lv_first;
	@ViewInject(R.id.tianqi_listvietwo)  private ListView lv_second;
	//返回上一层
	@ViewInject(R.id.tv_buleback)        private ImageView tv_buleback;
	//支付订单
    @ViewInject(R.id.lijidenglu)         private Button pay;
    //订单号
    @ViewInject(R.id.tv_dingdanhao)      private TextView tv_dingdanhao;
    
  //服务器基本链接
  	private String BaseUrl;
	//微信支付
	 private IWXAPI msgApi;
	//订单号
	private String out_trade_no,order_id,payment;
	
	
	/**
	 * Handles the order_detail reply; only what 1 with JSON status 1 fills the screen, and any
	 * other reply leaves both lists empty.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what ==1) {
				//解析json
				LogUtils.LOGI("PerOdDetailActivity",msg.obj.toString());
				int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
				if(status==1){
					JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
					String  amount         = data.getString("amount");
					String  pay_points     = data.getString("pay_points");
					String  pay_amount     = data.getString("pay_amount");
					        out_trade_no   = data.getString("oid");
					        order_id       = data.getString("id");
					        payment        = data.getString("payment");
					String  is_paid_cn     = data.getString("is_paid_cn");
					String  is_paid        = data.getString("is_paid");
					String  service_name   = data.getString("service_name");
					String  addtime        = data.getString("addtime");
					String  payment_time   = data.getString("payment_time");
					String  days           = data.getString("days");
					String  ico            = data.getString("ico");
					// getIntValue gives 0 for a missing key, and the value is turned into a string
					// so it can go through Long.parseLong below.
					String  expire_time    = String.valueOf(data.getIntValue("expire_time"));
					
					
					tv_dingdanhao.setText("订单号："+out_trade_no);
					tv_status.setText(is_paid_cn);
					// is_paid picks the status colour from colorSelect: 0 gives 0xffcc00ff, 1 red,
					// 2 black, 3 grey; paid_n 2 also hides the pay button and switches the expiry
					// row to a date.
					int     paid_n = Integer.parseInt(is_paid);
					// A payment_time of 0 leaves the 支付时间 row blank; any positive value is
					// formatted as a time.
					int pay_time_n = Integer.parseInt(payment_time);
					tv_status.setTextColor(colorSelect[paid_n]);
					perod.setText(service_name);
					pay.setVisibility(paid_n==2?View.GONE:View.VISIBLE);
					//添加图片
					ShowImageUtil.displaydDfault2(iv_txtdraw,ico);
					//添加商品明细
					ls1.add(new Boring("商品总额", amount+"元"));  
					ls1.add(new Boring("积分抵扣", pay_points+"分"));  
					ls1.add(new Boring("实付金额", pay_amount+"元"));  
					tq1.notifyDataSetChanged();//更新
					//添加支付明细
					ls2.add(new Boring("创建时间", ConfigUtil.stringToTime(Long.parseLong(addtime), 1)));
					ls2.add(new Boring("支付时间", pay_time_n>0 ?ConfigUtil.stringToTime(Long.parseLong(payment_time), 1):""));
					// With paid_n 2 the expire_time is formatted as a date; otherwise the raw days
					// string is shown, so is_paid 1 with days "30" shows 30.
					ls2.add(new Boring("到期时间", paid_n==2?ConfigUtil.stringToTime(Long.parseLong(expire_time), 1):days));
					tq2.notifyDataSetChanged();//更新
				}
			}
			// Returning false lets the Handler's own handleMessage run as well, which a plain
			// Handler leaves empty.
			return false;
		}
	});
	//获取支付信息
	private Handler handler3 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				//解析json
				int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
				if (status == 1) {
					LogUtils.LOGI("ResumeTopActivity-handler3", msg.obj.toString());
					String data = JSON.parseObject(msg.obj.toString()).getString("data");
					LogUtils.LOGI("ResumeTopActivity-data", data);
					// payment comes from the detail reply; every value other than "wxpay" goes to
					// the Alipay helper, which reports back through mHandler.
					if(TextUtils.equals(payment, "wxpay")){
						//微信支付
						PayHelper.wecahtPay(PerOdDetailActivity.this,data,msgApi);
					}else{
						//支付宝
						PayHelper.alipay(PerOdDetailActivity.this, data, mHandler);
					}
				}
			}
			return false;
		}
	});
	
	//取消订单
	private Handler handler5 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				//解析json
				int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
				if(status==1){
					LogUtils.LOGI("oddetail", "cancel_order");
					// The activity is taken out of the collector before it starts the order list
					// and finishes, so it doesn't stay tracked after it is gone.
					ActivityCollectorUtil.removeActivity(PerOdDetailActivity.this);
					Intent in = new Intent(PerOdDetailActivity.this,PersonOrderActivity.class);
					startActivity(in);
					PerOdDetailActivity.this.finish();
				}else{
					// When the cancel fails, the server's msg text is shown as a toast.
					String msg2 = JSON.parseObject(msg.obj.toString()).getString("msg");
					ConfigUtil.showToast(x.app(), msg2);
				}
			}
			return false;
		}
	});
	
	
	//添加支付结果
	private Handler handler6 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				//解析json
				int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
				// On success the order list opens, but this activity isn't finished and stays on
				// the back stack.
				if (status == 1) {
					//跳到订单列表
					ConfigUtil.showToast(x.app(), "支付成功");
					Intent in = new Intent(PerOdDetailActivity.this,PersonOrderActivity.class);
					startActivity(in);
				} else {
					// Any status other than 1 shows the fixed toast "404".
					ConfigUtil.showToast(x.app(), "404");
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, since it fills the @ViewInject fields and binds the
		// @Event click method.
		x.view().inject(this);
		ActivityCollectorUtil.addActivity(this);
		BaseUrl = getResources().getString(R.string.h5_url);
		//——————————支付方法——————————
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// Registration has to happen before any payment starts, so that a WxPayEvent reaches
		// onEventMainThread; onDestroy undoes it.
		EventBus.getDefault().register(this);
		initView();
	}
	private void initView() {
		//接收参数
		String id = getIntent().getStringExtra("id");
		
		//从数据库获取当前用户的数据
		List<TUser> appCookies = DBHelper.getInstance().getAppCookies();
		ls1 = new ArrayList<Boring>();
		// Each row puts getLog_value in the title and getLog_addtime in the content, and
		// setDrawable2 with 0 clears the content's drawable.
		tq1 = new TqAdapter<Boring>((ArrayList<Boring>) ls1, R.layout.item_account) {
			@Override
			public void bindView(ViewHolder holder, Boring obj) {
				holder.setText(R.id.title, obj.getLog_value());
				holder.setText(R.id.content, obj.getLog_addtime());
				holder.setDrawable2(R.id.content, 0);
			}
		};
		lv_first.setAdapter(tq1);
		
		ls2 = new ArrayList<Boring>();
		tq2 = new TqAdapter<Boring>((ArrayList<Boring>) ls2, R.layout.item_account) {
			@Override
			public void bindView(ViewHolder holder, Boring obj) {
				holder.setText(R.id.title, obj.getLog_value());
				holder.setText(R.id.content, obj.getLog_addtime());
				holder.setDrawable2(R.id.content, 0);
			}
		};
		lv_second.setAdapter(tq2);
		//订单详情
		RequestParams rp = new RequestParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=order_detail");
		// Each stored user record becomes its own Cookie header in the form name=role.
		for (TUser mc : appCookies) {
			rp.addHeader("Cookie", mc.getName() + "=" + mc.getRole());
		}
		rp.addParameter("id", id);
		// The reply is delivered to handler, which fills both lists.
		HttpUtil.TqGetX(handler, rp, "UTF-8", 1, -1);
	}
	//微信回调
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(WxPayEvent payEvent) {
		// Only a positive getPayType notifies the server with the stored trade number; a negative
		// result is ignored here.
		if(payEvent.getPayType()){
			RequestParams rp = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
			rp.addBodyParameter("out_trade_no", out_trade_no);
			HttpUtil.HttpsPostX(handler6, rp, "UTF-8", 1, -1);
		}
	}
	
	//点击事件
		@Event({R.id.lijidenglu,R.id.tv_buleback,R.id.cancel_order})
		private void getEvent(View view){
			RequestParams rp;
			switch (view.getId()) {
			case R.id.lijidenglu:
				// Pay sends the stored order_id to service_pay; the payment data comes back to
				// handler3.
				rp = new RequestParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=service_pay");
				rp.addParameter("id", order_id);
				HttpUtil.HttpsPostX(handler3, rp, "UTF-8", 1, -1);
				break;
	            case R.id.tv_buleback:
				finish();
				break;
	            case R.id.cancel_order:
	            // Cancel sends order_id with a GET request, and handler5 reads the reply.
	            rp = new RequestParams(BaseUrl + "index.php?m=Appapi&c=AjaxCommon&a=order_cancel");
	            rp.addParameter("order_id", order_id);
	            HttpUtil.TqGetX(handler5, rp, "UTF-8", 1, -1);
	            	break;
				default:
					break;
				}
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the register in onCreate, so no further WxPayEvent reaches a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		ActivityCollectorUtil.removeActivity(this);
	}

	//支付宝支付结果回调
	private Handler mHandler = new Handler() {
		    	// Receives the Alipay outcome posted by PayHelper.alipay; what 1 carries a Map,
		    	// which PayResult wraps.
		    	@Override
			public void handleMessage(Message msg) {
		    		switch (msg.what) {
		    		case 1:
		    			@SuppressWarnings("unchecked")
		    			PayResult result = new PayResult((Map<String, String>) msg.obj);
		    			LogUtils.LOGI("resultInfo", result.getResult());// 查询网络返回的值
		    			String resultStatus = result.getResultStatus();
		    			// "9000" reports the payment to service_pay_return, the same call the
		    			// WeChat path makes, and the reply goes to handler6; "6001" shows a cancel
		    			// toast, and any other status shows a failure toast.
		    			if (TextUtils.equals(resultStatus, "9000")) {
		    				RequestParams rp = new RequestParams(BaseUrl + "index.php?m=Appapi&c=Pay&a=service_pay_return");
		    				rp.addBodyParameter("out_trade_no", out_trade_no);
		    				HttpUtil.HttpsPostX(handler6, rp, "UTF-8", 1, -1);
		    			} else {
		    				if (TextUtils.equals(resultStatus, "6001")) {
		    					ConfigUtil.showToast(PerOdDetailActivity.this, "支付取消");
		    				} else {
		    					ConfigUtil.showToast(PerOdDetailActivity.this, "支付失败");
		    				}
		    			}
		    			break;
		    		default:
		    			break;
		    		}
		    	}
		    };
}
