/*
 * Lists the records from attention_me in a paging list with delete on long-press. Entries that
 * name a company become Follow rows, and entries without one become Category placeholders.
 * initView sends the first GET with the stored cookies as headers and wires the MutiWrongTwo
 * adapter over mData, and handler converts and appends each page. onLoad fetches further pages
 * until isfull is set. A confirmed long-press posts record_id to attention_me_del, and handler2
 * toasts the reply; only Follow rows open company details on click.
 */
package com.bravetor.luanjob.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.activity.JobDetailsActivity;
import com.bravetor.luanjob.adapter.MutiWrongTwo;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.Follow;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_collect)
public class FollowFragment extends Fragment implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    /**
     * Holds Follow and Category objects side by side; the click and long-press code tells them
     * apart with instanceof.
     */
    private List<Object> mData = null;
    /**
     * The first request sends no page, so the first scroll-load increments this and asks for page
     * 2.
     */
    private int nowPage = 1;
    private MutiWrongTwo myAdapter;
    /**
     * Copied from each reply's data.isfull; once true, onLoad sends no more requests.
     */
    private Boolean isfull = false;
    private String BaseUrl, record_id;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initView, which builds every URL from it.
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    private void initView() {
        mData = new ArrayList<>();
        List<TUser> cookies = DBHelper.getInstance().getAppCookies();
        RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=personal&a=attention_me");
        for (TUser cookie : cookies) {
            // Each stored cookie is sent as a separate Cookie header, name=role.
            params.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
        }
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);


        int dividerHeightPx = Tools.dip2px(getContext(), 4);
        // The cast holds because mData was just created as an ArrayList; the adapter gets the same
        // list handler appends to.
        myAdapter = new MutiWrongTwo(getActivity(), (ArrayList<Object>) mData);

        ls_collect.setDivider(new ColorDrawable(0xffeff4fa));
        ls_collect.setDividerHeight(dividerHeightPx);
        ls_collect.setInteface(this);
        ls_collect.setAdapter(myAdapter);
        ls_collect.setEmptyView(empty);
        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Placeholder Category rows carry no company, so clicks on them do nothing.
                if (item instanceof Follow) {
                    Follow follow = (Follow) item;

                    Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                    intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=com_show&id=");
                    // This uses the company id, not the record id that the delete uses.
                    intent.putExtra("id", follow.getCompany_id());
                    intent.putExtra("it_type", "company");
                    startActivity(intent);
                }
            }
        });
        ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = parent.getItemAtPosition(position);
                if (row instanceof Follow) {
                    Follow item = (Follow) row;
                    // record_id is a field that each long-press overwrites. The confirm button
                    // reads it when pressed.
                    record_id = item.getId();
                } else {
                    // Any row that is not a Follow is cast to Category; handler only ever adds
                    // these two types.
                    Category item = (Category) row;
                    record_id = item.getId();
                }
                alert = null;
                builder = new AlertDialog.Builder(getActivity());
                alert = builder.setIcon(R.mipmap.delete)
                        .setTitle("删除")
                        .setMessage("确定要删除这项吗")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigUtil.showToast(x.app(), "取消");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=personal&a=attention_me_del");
                                params.addBodyParameter("id", record_id);
                                for (TUser cookie : DBHelper.getInstance().getAppCookies()) {
                                    params.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
                                }
                                HttpUtil.HttpsPostX(handler2, params, "UTF-8", 1, -1);
                                // row is the captured local, so the pressed row is removed, right
                                // away and without waiting for handler2's reply.
                                myAdapter.remove(row);
                            }
                        }).create();
                alert.show();
                // Consumes the long-press so no click follows.
                return true;
            }
        });
    }

    @Override
    public void onLoad() {
        if (!isfull) {
            nowPage++;
            RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=personal&a=attention_me");
            params.addParameter("page", nowPage);
            for (TUser cookie : DBHelper.getInstance().getAppCookies()) {
                params.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
            }
            HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);

            // Runs as soon as the request starts; the new rows show when handler notifies again on
            // arrival.
            myAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        } else {
            // With isfull set, no request is made; after 2 s a "no more data" toast shows and
            // loading ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    myAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            }, 2000);
        }
    }

    /*下拉刷新*/
    @Override
    public void PullLoad() {
        // Pull-to-refresh sends no request; after 1 s it redraws the current rows and ends the
        // refresh state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }


    /**
     * Bound to the looper of the constructing thread; handles only what 1, and acts only when
     * status is 1 (0 if the key is missing).
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.LOGI("FollowFragment-msg", msg.obj.toString());
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {   //请求数据成功
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        // getBooleanValue yields false when isfull is absent, so paging continues.
                        isfull = data.getBooleanValue("isfull");

                        JSONArray results = data.getJSONArray("list");
                        for (int i = 0; i < results.size(); i++) {
                            JSONObject jo = results.getJSONObject(i);
                            String companyname = jo.getString("companyname");
                            // A missing or null companyname marks an entry whose position is gone.
                            // It becomes a Category holding only the entry id and the text "this
                            // position does not exist or has been deleted", so it can still be
                            // listed and deleted. For example, {"id":"7"} gives a Category with id
                            // "7".
                            if (companyname != null) {
                                // Follow is bound from the whole entry, re-serialized to JSON
                                // text.
                                Follow follow = JSON.parseObject(jo.toJSONString(), Follow.class);
                                mData.add(follow);
                            } else {
                                Category placeholder = new Category(jo.getString("id"), "该职位不存在或已删除");
                                mData.add(placeholder);
                            }

                        }
                        // A single notify after the loop redraws the whole page at once.
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Returning false also runs the base Handler.handleMessage, which is empty.
            return false;
        }
    });

    /**
     * Delete replies: on status 1 the server's msg text is toasted, and any other status is
     * silent.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {   //请求数据成功
                        String data = JSON.parseObject(msg.obj.toString()).getString("msg");
                        ConfigUtil.showToast(x.app(), data);
                    }
                    break;
            }
            return false;
        }
    });

}
