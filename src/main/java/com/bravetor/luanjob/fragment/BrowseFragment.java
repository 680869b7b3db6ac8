/*
 * Shows the user's attended jobs from the attention_jobs endpoint as a paged list, lets the user
 * open a job, and deletes entries after a confirmation dialog. initView sends the first page
 * request and wires the list, and handler parses each reply and appends rows to mData for
 * myAdapter. Rows are BrowsePosition objects, or Category placeholders for entries that lack job
 * data. onLoad asks for following pages until a reply sets isfull. Deletion posts to
 * attention_jobs_del and shows the server's message through handler2, and every request carries
 * the stored app cookies.
 */
package com.bravetor.luanjob.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.bravetor.luanjob.adapter.MutiWrongAdapter;
import com.bravetor.luanjob.beans.BrowsePosition;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.LUser;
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
public class BrowseFragment extends Fragment implements MyListViewUtils.LoadListener{
    /**
     * Holds BrowsePosition and Category objects side by side, so any code reading an item must
     * check its type first.
     */
    private List<Object> mData = null;
    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    private MutiWrongAdapter myAdapter;
	private LUser mLUser;
	private String BaseUrl;
    /**
     * Copied from each successful reply's isfull flag; once true, onLoad stops sending requests.
     */
    private Boolean isfull = false;
    /**
     * The first request sends no page parameter and counts as page 1, so the first onLoad asks for
     * page 2.
     */
    private int nowPage = 1;
    /**
     * Read by the dialog's confirm button, so it always holds the id of the most recently
     * long-pressed row.
     */
    private String record_id;
    private AlertDialog alert = null;
    private AlertDialog.Builder builder = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Base address that every endpoint path below is appended to.
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    /**
     * Needs the injected views from onCreateView. The request goes out before myAdapter is
     * assigned, and handler calls myAdapter when the reply arrives.
     */
    private void initView() {
        mData = new ArrayList<>();
		DBHelper dbHelper = DBHelper.getInstance();
		mLUser = dbHelper.getLuser();
		List<TUser> tUsers = dbHelper.getAppCookies();
		RequestParams t = new RequestParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_jobs");
		// Adds one Cookie header entry per stored TUser, formed as name=role.
		for (TUser u:tUsers) {
			t.addHeader("Cookie",u.getName()+"="+u.getRole());
		}
		HttpUtil.TqGetX(handler,t,"UTF-8",1,-1);
		// The cast holds because mData was created as an ArrayList above.
		myAdapter = new MutiWrongAdapter(getActivity(), (ArrayList<Object>) mData);
		// Converts 16dp to pixels for the list's left and right padding.
		int dip2px = Tools.dip2px(getContext(), 16);
		ls_collect.setPadding(dip2px,0,dip2px,0);
		ls_collect.setInteface(this);
		ls_collect.setAdapter(myAdapter);
		ls_collect.setEmptyView(empty);
		ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object it = parent.getItemAtPosition(position);
				// Category placeholder rows ignore taps because they have no job to open.
				if (it instanceof BrowsePosition){
					BrowsePosition p = (BrowsePosition)it;
					Intent i = new Intent(getActivity(), JobDetailsActivity.class);
					i.putExtra("second_url","index.php?m=appapi&c=jobs&a=job_show&id=");
					i.putExtra("id",p.getJobsid());
					i.putExtra("it_type","job");
					startActivity(i);
				}
			}
		});
		ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Object row = parent.getItemAtPosition(position);
				// Any row that is not a BrowsePosition is treated as a Category placeholder, and
				// both types supply getId.
				if (row instanceof BrowsePosition){
					BrowsePosition po = (BrowsePosition)row;
					record_id = po.getId();
				}else {
					Category po = (Category)row;
					record_id = po.getId();
				}
				alert = null;
				builder = new AlertDialog.Builder(getActivity());
				alert = builder.setIcon(R.mipmap.delete).setTitle("删除").setMessage("确定要删除这项吗").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConfigUtil.showToast(x.app(),"取消");
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row leaves myAdapter as soon as the post is sent, without waiting
						// for handler2's reply.
						RequestParams h = new RequestParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_jobs_del");
						h.addBodyParameter("id",record_id );
						for (TUser u:DBHelper.getInstance().getAppCookies()) {
							h.addHeader("Cookie",u.getName()+"="+u.getRole());
						}
						HttpUtil.HttpsPostX(handler2,h,"UTF-8",1,-1);
						myAdapter.remove(row);
					}
				}).create();
				alert.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
    }
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Acts only when what is 1 and the JSON status is 1; any other reply leaves the list
			// as it is.
			if (msg.what == 1 && JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1){
				LogUtils.LOGI("BrowseFragment-msg",msg.obj.toString());
                JSONObject da = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                isfull = da.getBooleanValue("isfull");
				JSONArray jsonArray = da.getJSONArray("list");
				// Each list entry becomes one row. For example, an entry with id and jobsid but no
				// companyname becomes a Category with that id.
				for (int i = 0; i <jsonArray.size() ; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Entries without company or job id refer to a removed position
					if (jsonObject.getString("companyname") == null || jsonObject.getString("jobsid") == null){
						mData.add(new Category(jsonObject.getString("id"),"该职位不存在或已删除"));
					}else {
						BrowsePosition po = JSON.parseObject(jsonObject.toJSONString(),BrowsePosition.class);
						mData.add(po);
					}
				}
				// Rows are only ever appended, so each page extends the list.
				myAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	private Handler handler2 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Shows the server's msg text only for a status-1 reply; the row is already gone
			// locally either way.
			if (msg.what == 1 && JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1){
				String msgs = JSON.parseObject(msg.obj.toString()).getString("msg");
				ConfigUtil.showToast(x.app(),msgs);
			}
			return false;
		}
	});

    @Override
    public void onLoad() {
        // Example: if page 1 returns isfull false, this call sends page=2; if that reply sets
        // isfull true, the next load only shows the no-more-data toast after 2 seconds.
        if (!isfull) {
            nowPage++;

            RequestParams t = new RequestParams(BaseUrl+"index.php?m=appapi&c=personal&a=attention_jobs");
            t.addParameter("page",nowPage);
            for (TUser u:DBHelper.getInstance().getAppCookies()) {
                t.addHeader("Cookie",u.getName()+"="+u.getRole());
            }
            HttpUtil.TqGetX(handler,t,"UTF-8",1,-1);
            // Runs while the request is still pending; new rows appear only when handler calls
            // notifyDataSetChanged.
            myAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    myAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            },2000);
        }
    }
    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        },1000);
    }
}
