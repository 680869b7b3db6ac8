/*
 * Shows the remaining quota of a company's service package on a one-page carousel. onCreate
 * injects the views, reads the base URL and calls initView. initView fills the header from the
 * intent extras, sends a GET to the setmeal_surplus endpoint with the stored cookies, and builds
 * the single card page, keeping its TextViews in fields. The reply arrives later on the main
 * thread through handler, which parses the JSON and writes it into those fields. The more button
 * opens a popup that can open ExplainActivity or send the request again.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.CenterViewPager;
import com.bravetor.luanjob.UI.ZoomOutPageTransformer;
import com.bravetor.luanjob.adapter.MyPagerAdapter;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.DisplayUtil;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 剩余明细
 */
@ContentView(R.layout.activity_set_meal)
public class SurplusMealActivity extends AppCompatActivity{


    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;

    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;
    @ViewInject(R.id.tv_more)
    private ImageView tv_more;
    
    @ViewInject(R.id.tv_company_name)
    private TextView tv_company_name;
    @ViewInject(R.id.tv_meal_name)
    private TextView tv_meal_name;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    /**
     * These card fields are assigned in initView and written only by handler, after a status-1
     * reply; until then they show the layout's own text.
     */
    private TextView two_cont1;
    private TextView two_cont2;
    private TextView two_cont3;
    private TextView two_cont4;
    private TextView two_cont5;
    private TextView my_name;
    private TextView my_time;

    private TextView two_tv_pay_money;

    //上面viewpager的适配器
    private MyPagerAdapter mAdapter;
    //viewpager的页面都在arrayList中
    private ArrayList<View> aList;

    private Context mContext;

    private int linHeight;

    @ViewInject(R.id.ll_taocanbg)
    private LinearLayout ll_taocanbg;
    private LUser mLUser;
    private String BaseUrl;

    @ViewInject(R.id.vpager_one)
    private CenterViewPager vpager_one;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first: it sets the content view and fills every @ViewInject field,
        // and initView reads those fields right after.
        x.view().inject(this);
        // Registered here and removed in onDestroy, so a finishAllActivity call from another
        // screen also closes this one.
        ActivityCollectorUtil.addActivity(this);
        /*
         * 自适应屏幕大小
         */
        linHeight = DisplayUtil.getScreenRelatedInformation(getApplicationContext()) / 2;
        // Must be read before initView, since both the first request and the popup's retry put it
        // in front of the endpoint path.
        BaseUrl=getResources().getString(R.string.h5_url);
        mContext=this;
        initView();
    }

    public void initView() {
        tv_domy.setText("套餐剩余明细");
        Intent intent = getIntent();
        // Either extra may be absent; setText(null) then leaves the company name empty.
        String com_name = intent.getStringExtra("com_name");
        String logo_url = intent.getStringExtra("logo_url");

        tv_company_name.setText(com_name);
        ShowImageUtil.displayRoundness(iv_icon, logo_url);

        DBHelper dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        // Each stored TUser row becomes its own Cookie header in name=role form; with no rows the
        // request goes out without cookies.
        List<TUser> appCookies = dbHelper.getAppCookies();

        RequestParams params;
        params = new RequestParams(BaseUrl+"index.php?m=appapi&c=CompanyService&a=setmeal_surplus");
        for (TUser tu : appCookies) {
            params.addHeader("Cookie", tu.getName() + "=" + tu.getRole());
        }
        // The call returns before the reply comes back. handler runs on the main thread after
        // onCreate finishes, so the card views below are assigned before any reply is written to
        // them.
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);


        aList = new ArrayList<View>();
        View two = getLayoutInflater().inflate(R.layout.view_two, null,false);
        two_cont1 = (TextView) two.findViewById(R.id.cont1);
        two_cont2 = (TextView) two.findViewById(R.id.cont2);
        two_cont3 = (TextView) two.findViewById(R.id.cont3);
        // The ids cross here: two_cont4 holds the cont5 view and two_cont5 holds the cont4 view,
        // so sms_num appears in cont5 and the discount in cont4.
        two_cont4 = (TextView) two.findViewById(R.id.cont5);
        two_cont5 = (TextView) two.findViewById(R.id.cont4);
        my_name = (TextView) two.findViewById(R.id.my_name);
        my_time = (TextView) two.findViewById(R.id.my_time);
        TextView tv_title3 = (TextView) two.findViewById(R.id.title3);
        // The card layout is shared with other screens; here its third slot is relabelled, and it
        // receives the points value.
        tv_title3.setText("剩余积分");
        two_tv_pay_money = (TextView) two.findViewById(R.id.tv_pay_money);
        ImageView iv_sub = (ImageView) two.findViewById(R.id.iv_sub);
        // The subtract icon is hidden on this screen.
        iv_sub.setVisibility(View.GONE);
        // aList holds exactly one page, so the pager has no other card to move to.
        aList.add(two);

        mAdapter = new MyPagerAdapter(aList);
        vpager_one.setAdapter(mAdapter);
        vpager_one.enableCenterLockOfChilds();

        vpager_one.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    @Event(value = {R.id.iv_back, R.id.tv_more})
    private void chatOnClick(View v){
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_more:
                // 点击更多弹出对话框--------------------------------------------------------
                initDialog(tv_more,mContext);
                break;


            default:
                break;
        }
    }

    public void initDialog(View anchor, Context context) {
        View popwindowView = LayoutInflater.from(context).inflate(R.layout.pup_box_two, null, false);
        Button btn_xixi = (Button) popwindowView.findViewById(R.id.btn_xixi);
        Button btn_hehe = (Button) popwindowView.findViewById(R.id.btn_hehe);

        final PopupWindow popWindow = new PopupWindow(popwindowView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true); // 创建PopupWindow的时候，使用这个构造函数，设置PopupWindow是可以获取焦点的
        popWindow.setAnimationStyle(R.anim.anim_pop); // 设置popwindow出现和消失动画
        popWindow.setTouchable(true); // 使其可以触摸
        // Returning false lets every touch reach the popup's normal handling instead of consuming
        // it here.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A transparent background is set because, on older platform versions, a PopupWindow
        // without one does not close on outside touches or the back key.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.showAsDropDown(anchor, 0, 0);
        btn_xixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ExplainActivity.class);
                startActivity(intent);
                popWindow.dismiss();
            }
        });
        btn_hehe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the same endpoint and sends the reply to the same handler, but without the
                // Cookie headers that initView adds; a status-1 reply overwrites the card fields
                // again.
                RequestParams params;
                params = new RequestParams(BaseUrl+"index.php?m=appapi&c=CompanyService&a=setmeal_surplus");
                HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                popWindow.dismiss();
            }
        });

    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1 is handled; any other what value is ignored, and the card keeps its
            // current text.
            switch (msg.what) {

                case 1:
                    LogUtils.LOGI("setmeal-msg", msg.obj.toString());
                    // msg.obj is parsed once for status and again for data. A missing status reads
                    // as 0, which leaves the card unchanged.
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status==1){
                        JSONObject meal = JSON.parseObject(msg.obj.toString()).getJSONObject("data");

                        String setmeal_name = meal.getString("setmeal_name");
                        tv_meal_name.setText("我的套餐："  + setmeal_name);

                        // surplus_jobs is read with getIntValue, so a missing value shows 0.
                        two_cont1.setText(meal.getIntValue("surplus_jobs") + "");
                        two_cont2.setText(meal.getString("download_resume"));
                        two_cont3.setText(meal.getString("points"));
                        two_cont4.setText(meal.getString("sms_num"));
                        my_name.setText(meal.getString("setmeal_name"));

                        String stTime = meal.getString("endtime");
                        // endtime must be a decimal string of Unix seconds, or parseInt throws.
                        // The day count below is computed even for "0", where it comes out
                        // negative but is never shown.
                        Integer lTime = Integer.parseInt(stTime);
                        Integer nowTime = (int) (System.currentTimeMillis() / 1000);
                        // Integer division truncates. An endtime 200000 seconds ahead gives
                        // 200000/3600 = 55 hours and 55/24 = 2, so the card reads 剩2天. An endtime
                        // in the past gives a negative count.
                        Integer day = ((lTime - nowTime) / 3600) / 24;
                        // An endtime of exactly "0" shows 无限期 instead of a day count.
                        if (TextUtils.equals(stTime, "0")) {
                            my_time.setText("无限期");

                        } else {
                            my_time.setText("剩" + day + "天");
                        }

                        two_cont5.setText(meal.getString("discount_tpl") + "折");
                        two_tv_pay_money.setText("￥"+meal.getString("expense"));
                    }

                    break;
                default:
                    break;
            }

            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

}
