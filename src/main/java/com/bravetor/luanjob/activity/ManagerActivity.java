/*
 * Shows a company's posted jobs in a paged list with three filter tabs, and runs per-job actions
 * for refresh, edit, promotion and close/delete/restore. Each network call sends the stored app
 * cookies and hands its response to one of four main-thread handlers. Which handler gets the
 * response decides what happens next: the list handler appends pages, the action and refresh
 * handlers reload the selected tab, and the promotion handler opens a popup. The shared state is
 * mMgList, type, nowPage and isfull, plus the job fields that click listeners set before a request
 * so its handler knows which job was acted on.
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.MgList;
import com.bravetor.luanjob.beans.Need;
import com.bravetor.luanjob.beans.Promotion;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.DisplayUtil;
import com.bravetor.luanjob.utils.EjectUtil;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.PupUtil;
import com.bravetor.luanjob.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils uses this annotation to set the layout when x.view().inject(this) runs, so no
 * setContentView call is needed.
 */
@ContentView(R.layout.activity_manager)
public class ManagerActivity extends AppCompatActivity implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.ls_manager)
    private MyListViewUtils ls_manager;
    /**
     * Wraps mMgList, so each change to that list must be followed by notifyDataSetChanged to show
     * up.
     */
    private TqAdapter<MgList> tqAdapter;
    private List<MgList> mMgList;
    /**
     * Rows for the per-job "more" popup, built once in initView and passed to EjectUtil with the
     * clicked job's id.
     */
    private List<Need> moreMenu;
    @ViewInject(R.id.quanbuzhiwei)
    private TextView quanbuzhiwei;
    @ViewInject(R.id.fabuzhongde)
    private TextView fabuzhongde;
    @ViewInject(R.id.weixianshide)
    private TextView weixianshide;
    private Context mContext;
    /**
     * Popup width shared by the "more" and promotion popups, set once in onCreate.
     */
    private int popWidth;
    /**
     * Last page requested; the first request sends no page parameter, so the first onLoad asks for
     * page 2.
     */
    private int nowPage = 1;
    /** The selected tab's type filter, null for all jobs; reloads and further pages keep it. */
    private String type;
    private String BaseUrl;
    private LUser mLUser;
    private String token;
    /**
     * Set from each successful list response and read by onLoad to decide between fetching another
     * page and showing the end-of-data toast.
     */
    private Boolean isfull = false;
    /**
     * Compared with "1" when publishing; stays null unless the activity was opened with
     * fromMyFragment.
     */
    private String is_free;
    private boolean upper_limit;//是否还可继续发布职位

    private MgList flush_item;//刷新的job
    /**
     * Id and name of the job whose promote button was last tapped; handler3 passes both to the
     * promotion popup.
     */
    private String click_id;
    private String click_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because injection fills the @ViewInject fields and binds the
        // @Event click method that initView and later code use.
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        // Keeps 80% of the value from DisplayUtil, truncated by the int cast; for example 1080
        // gives 864.
        popWidth = (int) (0.8 * DisplayUtil.getScreenRelatedInformation(getApplicationContext()));
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    /**
     * 初始化指示器的状态
     */
    private void setSelected() {
        quanbuzhiwei.setSelected(false);
        fabuzhongde.setSelected(false);
        weixianshide.setSelected(false);
    }

    /**
     * Selects the quanbuzhiwei tab, starts the unfiltered first-page request and then builds the
     * adapter and list callbacks; the response comes back through handler, which appends to
     * mMgList.
     */
    public void initView() {
        setSelected();
        quanbuzhiwei.setSelected(true);
        Intent intent = getIntent();
        // Without this extra, upper_limit stays false and is_free null, so the publish button only
        // shows the second limit toast.
        if (intent.getBooleanExtra("fromMyFragment", false)) {
            is_free = intent.getStringExtra("is_free");
            String upper_limit1 = intent.getStringExtra("upper_limit");
            LogUtils.LOGI("myfragment", upper_limit1);
            // Boolean.parseBoolean gives true only for "true" in any case; null or any other text
            // gives false.
            upper_limit = Boolean.parseBoolean(upper_limit1);
            LogUtils.LOGI("myfragment", upper_limit + "");
        }
        DBHelper dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        List<TUser> appCookies = dbHelper.getAppCookies();
        RequestParams list_params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
        // Each stored TUser becomes its own Cookie header of the form name=role, so a TUser with
        // name "a" and role "b" adds "a=b".
        for (TUser user : appCookies) {
            list_params.addHeader("Cookie", user.getName() + "=" + user.getRole());
        }
        // Starts the request before the list and adapter exist, which relies on handler running
        // later on the main thread, after initView has returned.
        HttpUtil.TqGetX(handler, list_params, "UTF-8", 1, -1);

        mMgList = new ArrayList<>();
        moreMenu = new ArrayList<>();
        // Menu ids 0 to 3 in display order; EjectUtil receives the whole list.
        moreMenu.add(new Need(0, "更多"));
        moreMenu.add(new Need(1, "关闭"));
        moreMenu.add(new Need(2, "删除"));
        moreMenu.add(new Need(3, "恢复"));

        // The cast needs mMgList to be an ArrayList, which it is because it was created just
        // above.
        tqAdapter =
                new TqAdapter<MgList>((ArrayList<MgList>) mMgList, R.layout.item_mg_list) {
                    @Override
                    public void bindView(ViewHolder holder, final MgList obj) {

                        holder.setText(R.id.tv_job_name, obj.getJobs_name());
                        holder.setText(R.id.tv_job_pay, obj.getWage_cn());
                        holder.setText(R.id.tv_job_demand, obj.getDistrict_cn() + " | " + obj.getExperience_cn() + " | " + obj.getEducation_cn());
                        holder.setText(R.id.toudi, obj.getApplys());
                        holder.setText(R.id.liulang, obj.getViews());
                        // Long.parseLong needs getAddtime to be a numeric string; any other value
                        // throws while the row is bound.
                        holder.setText(R.id.shijian, ConfigUtil.stringToTime(Long.parseLong(obj.getAddtime()), 1));

                        //点击刷新
                        holder.setOnClickListener(R.id.flush, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stored so that handler4 can pass this job's id and name to the
                                // purchase screen if the daily refresh quota has run out.
                                flush_item = obj;

                                RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_refresh");
                                params.addParameter("yid", obj.getId());
                                for (TUser user : DBHelper.getInstance().getAppCookies()) {
                                    params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                                }
                                // The result goes to handler4, which reloads the selected tab on
                                // success or shows the server message on failure.
                                HttpUtil.TqGetX(handler4, params, "UTF-8", 1, -1);
                            }
                        });
                        //点击修改
                        holder.setOnClickListener(R.id.update, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ManagerActivity.this, IssueActivity.class);
                                // IssueActivity gets only the URL prefix and the id as separate
                                // extras.
                                intent.putExtra("second_url", "Appapi/company/jobs_edit?id=");
                                intent.putExtra("id", obj.getId());
                                startActivity(intent);
                            }
                        });
                        //点击推广
                        holder.setOnClickListener(R.id.popularize, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Set before the request because handler3 reads these fields when
                                // the promotion data comes back.
                                click_id = obj.getId();
                                click_name = obj.getJobs_name();
                                RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_promotion");
                                params.addParameter("id", obj.getId());
                                for (TUser user : DBHelper.getInstance().getAppCookies()) {
                                    params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                                }
                                HttpUtil.TqGetX(handler3, params, "UTF-8", 1, -1);
                            }
                        });
                        //点击更多（关闭、删除、恢复）
                        holder.setOnClickListener(R.id.more, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is anchored on the list view, and its
                                // close/delete/restore result goes to handler2 with this job's id.
                                EjectUtil.initPopWindow(ls_manager, R.layout.pup_mul_list, mContext, popWidth, moreMenu, BaseUrl, obj.getId(), handler2);
                            }
                        });
                    }
                };
        Tools.dip2px(mContext, 4.0F);
        //设置加载监听
        ls_manager.setInteface(this);

        ls_manager.setAdapter(tqAdapter);
        ls_manager.setDividerHeight(0);
        // The empty view shows whenever mMgList is empty, including right after a tab clears it
        // and before the response arrives.
        ls_manager.setEmptyView(findViewById(R.id.empty));
        ls_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // The row object comes from the adapter, so it is the MgList at that position.
                MgList item = (MgList) parent.getItemAtPosition(position);
                Intent intent = new Intent(ManagerActivity.this, JobDetailsActivity.class);
                intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=job_show&id=");
                intent.putExtra("id", item.getId());
                intent.putExtra("it_type", "job");
                startActivity(intent);
            }
        });
    }


    /**
     * All three tab cases follow the same steps: reset the indicators, set type, clear the list
     * and refresh at once, then request the first page with that type. Later reloads and onLoad
     * pages reuse type.
     */
    @Event({R.id.tv_buleback, R.id.quanbuzhiwei, R.id.tv_publish, R.id.weixianshide, R.id.fabuzhongde})
    private void testInjectOnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.quanbuzhiwei:
                setSelected();
                quanbuzhiwei.setSelected(true);
                // Null means the type query parameter is left out, which is the unfiltered
                // request.
                type = null;
                mMgList.clear();
                tqAdapter.notifyDataSetChanged();
                RequestParams list_params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                for (TUser user : DBHelper.getInstance().getAppCookies()) {
                    list_params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                }
                HttpUtil.TqGetX(handler, list_params, "UTF-8", 1, -1);
                break;
            case R.id.fabuzhongde:
                setSelected();
                fabuzhongde.setSelected(true);
                type = "1";
                mMgList.clear();
                tqAdapter.notifyDataSetChanged();
                RequestParams fabuzhong_params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                fabuzhong_params.addQueryStringParameter("type", "1");
                for (TUser user : DBHelper.getInstance().getAppCookies()) {
                    fabuzhong_params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                }
                HttpUtil.TqGetX(handler, fabuzhong_params, "UTF-8", 1, -1);
                break;
            case R.id.weixianshide:
                setSelected();
                weixianshide.setSelected(true);
                type = "2";
                mMgList.clear();
                tqAdapter.notifyDataSetChanged();
                RequestParams weixian_params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                weixian_params.addQueryStringParameter("type", "2");
                for (TUser user : DBHelper.getInstance().getAppCookies()) {
                    weixian_params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                }
                HttpUtil.TqGetX(handler, weixian_params, "UTF-8", 1, -1);
                break;
            case R.id.tv_publish:
                // Publishing is blocked whenever upper_limit is false; is_free only picks which
                // toast appears, with "1" giving the free-member message.
                if (!upper_limit && TextUtils.equals(is_free, "1")) {
                    ConfigUtil.showToast(x.app(), "您当前是免费会员，发布中的职位数已达到最大限制，升级VIP会员后可继续发布职位，建议您立即升级VIP会员!");
                } else if (!upper_limit && !TextUtils.equals(is_free, "1")) {
                    ConfigUtil.showToast(x.app(), "当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！");
                } else {
                    Intent intent = new Intent(this, IssueActivity.class);
                    intent.putExtra("fromJob", true);
                    intent.putExtra("second_url", "Appapi/company/jobs_add");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate so the collector drops this instance.
        ActivityCollectorUtil.removeActivity(this);
    }


    /**
     * 获取职位列表的管理列表
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The body is parsed as JSON, and only status 1 adds rows; the other branch
                    // only refreshes the adapter and leaves the list as it is.
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        LogUtils.LOGD("handler4-mGridPhoto", msg.obj.toString());
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String jsonlist = data.getJSONArray("list").toJSONString();
                        // getBooleanValue gives false when isfull is absent, so onLoad keeps
                        // asking for more pages.
                        isfull = data.getBooleanValue("isfull");
                        List<MgList> list = JSONObject.parseArray(jsonlist, MgList.class);
                        // Appends, so callers that want a fresh list must clear mMgList first; the
                        // first page of a fresh list starts paging over.
                        if (mMgList.isEmpty()) nowPage = 1;
                        mMgList.addAll(list);
                        LogUtils.LOGD("handler4-mGridPhoto", list.toString());
                        tqAdapter.notifyDataSetChanged();
                    } else {
                        // A failed response leaves the rows as they are.
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 关闭、删除、恢复职位
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.LOGI("option-close-msg", msg.obj.toString());
                    // Only a status of 1 shows the message and reloads; any other status shows
                    // nothing and leaves the list unchanged.
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        String str = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), str);
                        // After a successful action the selected tab's list is reloaded.
                        mMgList.clear();
                        tqAdapter.notifyDataSetChanged();
                        RequestParams flush_params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                        // Keeps the tab's filter, so the reload matches the tab that is selected.
                        if (type != null) flush_params.addQueryStringParameter("type", type);
                        for (TUser user : DBHelper.getInstance().getAppCookies()) {
                            flush_params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                        }
                        HttpUtil.TqGetX(handler, flush_params, "UTF-8", 1, -1);
                    }
            }
            return false;
        }
    });

    /**
     * 职位推广
     */
    private Handler handler3 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.LOGI("option-close-msg", msg.obj.toString());
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        List<Promotion> promotion_list = JSONObject.parseArray(JSON.parseObject(msg.obj.toString()).getJSONArray("data").toJSONString(), Promotion.class);
                        // The popup is anchored on the window's decor view and uses the job chosen
                        // in the promote click listener.
                        PupUtil.initPupTwo(getWindow().getDecorView(), promotion_list, mContext, popWidth, click_id, click_name);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 职位刷新
     */
    private Handler handler4 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.LOGI("option-close-msg", msg.obj.toString());
                    // On success the server message is always shown as a toast before the quota
                    // check below.
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        String str = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), str);
                        // This is an exact text match against the server message, so any change in
                        // its wording skips the purchase screen. The selected tab's list is reloaded
                        // in either case.
                        if(TextUtils.equals(str,"你今天刷新次数已用完，是否购买刷新次数？")){
                            Intent intent = new Intent(mContext, ResumePkgActivity.class);
                            intent.putExtra("title", "智能刷新");
                            intent.putExtra("type", "auto_refresh_jobs");
                            intent.putExtra("fromMg", true);
                            // flush_item was set by the refresh click that started this request,
                            // so it names the job whose refresh failed.
                            intent.putExtra("click_id", flush_item.getId());
                            intent.putExtra("click_name", flush_item.getJobs_name());
                            startActivity(intent);
                        }
                        mMgList.clear();
                        tqAdapter.notifyDataSetChanged();
                        RequestParams flush_params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
                        if (type != null) flush_params.addQueryStringParameter("type", type);
                        for (TUser user : DBHelper.getInstance().getAppCookies()) {
                            flush_params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                        }
                        HttpUtil.TqGetX(handler, flush_params, "UTF-8", 1, -1);
                    }else {
                        String str = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), str);
                    }
            }
            return false;
        }
    });

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoad() {
        // isfull is false until a list response succeeds and assigns it.
        if (!isfull) {
            // The page number goes up before the request is sent; handler resets it to 1 only when
            // a response arrives while mMgList is empty.
            nowPage += 1;
            RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobs_list");
            // The page goes in as a parameter and the type as a query-string parameter, matching
            // the first-page requests, which send only type.
            params.addParameter("page", nowPage);
            if (type != null) params.addQueryStringParameter("type", type);
            for (TUser user : DBHelper.getInstance().getAppCookies()) {
                params.addHeader("Cookie", user.getName() + "=" + user.getRole());
            }
            HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
            // The new page arrives later through handler, so this refresh and loadComplete only
            // end the pull-up indicator and do not wait for the data.
            tqAdapter.notifyDataSetChanged();
            ls_manager.loadComplete();
        } else {
            // After a 2-second delay the end-of-data toast is shown and the load indicator is
            // cleared; nowPage is not changed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    ls_manager.loadComplete();
                }
            }, 2000);
        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void PullLoad() {
        // Pull-down sends no request; after one second it only refreshes the adapter and clears
        // the load indicator, so the rows stay as they were.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_manager.loadComplete();
            }
        }, 1000);
    }

}
