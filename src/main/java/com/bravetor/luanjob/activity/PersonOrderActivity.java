/*
 * Lists the member's orders a page at a time in the pull-to-refresh list. request sends order_list
 * with the stored cookies and the page number, and passes the page as the message what, so the
 * handler knows whether to replace or extend mOrders. onLoad asks for the next page only while the
 * server's isfull flag is false, and PullLoad starts again at page 1. Each row shows the service
 * name, amount and paid text, and a tap passes the order id to PerOdDetailActivity.
 */
package com.bravetor.luanjob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The member's orders from order_list, page by page; a tap opens the order's detail.
 */
@ContentView(R.layout.activity_person_order)
public class PersonOrderActivity extends AppCompatActivity implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.ls_order)
    private MyListViewUtils ls_order;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    private ArrayList<JSONObject> mOrders;
    private TqAdapter<JSONObject> tqAdapter;
    private String BaseUrl;
    /**
     * Last page asked for; a pull resets it to 1.
     */
    private int nowPage = 1;
    /**
     * Server flag meaning there are no more pages. It starts true, so onLoad asks for nothing past
     * page 1 until the first reply sets it.
     */
    private boolean isfull = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    private void initView() {
        mOrders = new ArrayList<>();
        tqAdapter = new TqAdapter<JSONObject>(mOrders, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, JSONObject obj) {
                holder.setText(R.id.title, obj.getString("service_name"));
                // Example: amount 30 shows as ￥30, two spaces, then the is_paid_cn text.
                holder.setText(R.id.content, "￥" + obj.getString("amount") + "  " + obj.getString("is_paid_cn"));
            }
        };
        ls_order.setInteface(this);
        ls_order.setAdapter(tqAdapter);
        // The empty layout shows while the adapter has no rows.
        ls_order.setEmptyView(empty);
        ls_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loading footer was added with a null data object, so the instanceof check
                // ignores taps on it.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof JSONObject) {
                    Intent intent = new Intent(PersonOrderActivity.this, PerOdDetailActivity.class);
                    intent.putExtra("id", ((JSONObject) item).getString("id"));
                    startActivity(intent);
                }
            }
        });
        request(1);
    }

    private void request(int page) {
        RequestParams params = new RequestParams(BaseUrl + "index.php?m=Appapi&c=PersonalService&a=order_list");
        for (TUser tUser : DBHelper.getInstance().getAppCookies()) {
            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
        }
        // The page also becomes the message what, which the handler reads.
        params.addParameter("page", page);
        HttpUtil.TqGetX(handler, params, "UTF-8", page, -1);
    }

    /**
     * what is the page asked for; page 1 replaces the rows, later pages are appended.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler reads a what below 1 as a failure, with the error text in obj.
            if (msg.what < 1) {
                ConfigUtil.showToast(x.app(), msg.obj.toString());
                return false;
            }
            JSONObject reply = JSON.parseObject(msg.obj.toString());
            if (reply.getIntValue("status") == 1) {
                JSONObject data = reply.getJSONObject("data");
                JSONArray list = data.getJSONArray("list");
                // isfull decides whether onLoad may ask for another page.
                isfull = data.getBooleanValue("isfull");
                // Page 1, from the first load or a pull, replaces the rows; a later page is
                // appended. Example: after two pages, a pull leaves only page 1's rows.
                if (msg.what == 1) {
                    mOrders.clear();
                }
                // A missing list adds nothing, but the adapter is still notified.
                for (int i = 0; list != null && i < list.size(); i++) {
                    mOrders.add(list.getJSONObject(i));
                }
                tqAdapter.notifyDataSetChanged();
            } else {
                ConfigUtil.showToast(x.app(), reply.getString("msg"));
            }
            return false;
        }
    });

    @Override
    public void onLoad() {
        // Example: after page 1 arrives with isfull false, the next onLoad asks for page 2.
        if (!isfull) {
            nowPage++;
            request(nowPage);
        } else {
            ConfigUtil.showToast(x.app(), "已经没有数据了");
        }
        // The list's loading state ends as soon as the request is sent, not when its reply
        // arrives.
        ls_order.loadComplete();
    }

    @Override
    public void PullLoad() {
        // Reset so that the next onLoad asks for page 2.
        nowPage = 1;
        request(1);
        ls_order.loadComplete();
    }

    @Event({R.id.tv_buleback})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
