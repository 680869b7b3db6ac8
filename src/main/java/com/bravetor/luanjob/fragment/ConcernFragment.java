/*
 * Shows the companies the logged-in user follows in a paging list, backed by the focus_company
 * endpoint. initView sends the first GET with the stored cookies as headers, builds tqAdapter over
 * mConcern and wires the click, long-press and load listeners. handler parses each reply, appends
 * its list to mConcern and records isfull. onLoad asks for the next page until isfull is set. A
 * confirmed long-press posts a delete to focus_company_del, and handler2 reports the reply as a
 * toast.
 */
package com.bravetor.luanjob.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.activity.JobDetailsActivity;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.ConcernPosition;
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
public class ConcernFragment extends Fragment implements MyListViewUtils.LoadListener {
    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    /**
     * Backing list handed to tqAdapter; handler appends each page here, and nothing in this class
     * clears it, so rows accumulate across pages.
     */
    private List<ConcernPosition> mConcern;
    /**
     * Last page asked for. The first request sends no page parameter, so onLoad increments before
     * sending: the first scroll-load asks for page 2, the next for page 3.
     */
    private int nowPage = 1;
    private TqAdapter<ConcernPosition> tqAdapter;
    /**
     * Copied from the last reply's data.isfull; once true, onLoad stops sending requests.
     * getBooleanValue yields false when the key is absent.
     */
    private Boolean isfull = false;
    private String BaseUrl;
    /**
     * Both are rebuilt on every long-press, so each press gets a fresh dialog.
     */
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields before
        // returning the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseUrl must be set before initView, since every request URL is built from it.
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    private void initView() {
        List<TUser> cookies = DBHelper.getInstance().getAppCookies();
        mConcern = new ArrayList<>();
        RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=personal&a=focus_company");
        for (TUser cookie : cookies) {
            // Each stored cookie becomes its own Cookie header of the form name=role.
            params.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
        }
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
        // The cast holds because mConcern was just created as an ArrayList; the adapter gets the
        // same list that handler later appends to.
        tqAdapter = new TqAdapter<ConcernPosition>((ArrayList<ConcernPosition>) mConcern, R.layout.item_concern) {
            @Override
            public void bindView(TqAdapter.ViewHolder holder, ConcernPosition obj) {
                holder.setImageResource2(R.id.com_icon, obj.getLogo());
                holder.setText(R.id.com_name, obj.getCompanyname());
                holder.setText(R.id.com_addr, obj.getAddress());
                holder.setText(R.id.com_info, obj.getScale_cn() + "  | " + obj.getNature_cn() + "  | " + obj.getDistrict_cn());
            }
        };
        int dividerHeightPx = Tools.dip2px(getContext(), 4);

        ls_collect.setDivider(new ColorDrawable(0xffeff4fa));
        ls_collect.setDividerHeight(dividerHeightPx);
        ls_collect.setBackgroundColor(Color.WHITE);
        ls_collect.setInteface(this);
        ls_collect.setAdapter(tqAdapter);
        // The empty layout shows while the adapter has no rows, which includes the time before the
        // first page arrives.
        ls_collect.setEmptyView(empty);
        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConcernPosition company = (ConcernPosition) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                // The detail screen gets a path ending in id=, the company id as a separate extra,
                // and it_type set to company.
                intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=com_show&id=");
                intent.putExtra("id", company.getId());
                intent.putExtra("it_type", "company");
                startActivity(intent);
            }
        });
        ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // item is captured by the confirm listener below, so the row sent for deletion and
                // removed is the one that was pressed.
                ConcernPosition item = (ConcernPosition) parent.getItemAtPosition(position);
                alert = null;
                builder = new AlertDialog.Builder(getActivity());
                alert = builder.setIcon(R.mipmap.delete)
                        .setTitle("删除")
                        .setMessage("确定要删除这项吗")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only shows a toast; the dialog closes on its own as a
                                // standard AlertDialog button.
                                ConfigUtil.showToast(x.app(), "取消");
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=personal&a=focus_company_del");
                                params.addBodyParameter("id", item.getId());
                                for (TUser cookie : DBHelper.getInstance().getAppCookies()) {
                                    params.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
                                }
                                HttpUtil.HttpsPostX(handler2, params, "UTF-8", 1, -1);
                                // The row is removed locally right after the request starts,
                                // without waiting for handler2, whatever the server replies.
                                tqAdapter.remove(item);
                            }
                        }).create();
                alert.show();
                // Returning true consumes the long-press, so the item click does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onLoad() {
        if (!isfull) {
            nowPage++;
            RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=personal&a=focus_company");
            params.addParameter("page", nowPage);
            for (TUser cookie : DBHelper.getInstance().getAppCookies()) {
                params.addHeader("Cookie", cookie.getName() + "=" + cookie.getRole());
            }
            HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);

            // These run right after the request starts, not when it finishes; the new rows appear
            // later, when handler calls notifyDataSetChanged again.
            tqAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        } else {
            // When isfull is set, no request is made; after 2 s a "no more data" toast shows and
            // the list's loading state ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            }, 2000);
        }
    }

    /*下拉刷新*/
    @Override
    public void PullLoad() {
        // Pull-to-refresh sends no request; after 1 s it only redraws the current rows and ends
        // the refresh state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }


    /**
     * Bound to the looper of the thread that builds the fragment. Only what 1 is handled; the
     * reply is a JSON object whose status 1 marks success, with data.list holding the rows and
     * data.isfull the last-page flag.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.LOGI("ConcernFragment-msg", msg.obj.toString());
                    // getIntValue gives 0 when status is missing, so such a reply is ignored like
                    // any other status but 1.
                    int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                    if (status == 1) {   //请求数据成功
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String list = data.getJSONArray("list").toJSONString();
                        isfull = data.getBooleanValue("isfull");
                        List<ConcernPosition> objects =
                                JSONObject.parseArray(list, ConcernPosition.class);
                        // Appended, not replaced, so page 2 follows page 1 in the list.
                        mConcern.addAll(objects);
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage also run, and the base implementation
            // does nothing.
            return false;
        }
    });

    /**
     * Handles delete replies: on status 1 it toasts the server's msg text, and any other status
     * shows nothing.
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
