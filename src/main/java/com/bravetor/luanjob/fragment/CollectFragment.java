/*
 * Shows the user's favorite jobs from the jobs_favorites endpoint as a paged list. Each row has a
 * button that opens a chat with the company, and a long press deletes the row. initView sends the
 * first request, builds a TqAdapter over mPosition and wires the list, and handler turns each
 * reply's list into CollectPosition objects and appends them. onLoad fetches following pages until
 * a reply sets isfull. Deletion posts the row's did to jobs_favorites_del, removes the row locally
 * and shows the server's message through handler2. Every request sends the stored app cookies as
 * Cookie headers.
 */
package com.bravetor.luanjob.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.bravetor.luanjob.MyApp;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.activity.ChatActivity;
import com.bravetor.luanjob.activity.JobDetailsActivity;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.CollectPosition;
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
public class CollectFragment extends Fragment implements MyListViewUtils.LoadListener{
    private TqAdapter<CollectPosition> tqAdapter;
	/**
	 * The list the adapter is built on; handler appends each page of CollectPosition objects here.
	 */
	private List<CollectPosition> mPosition;
    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
	@ViewInject(R.id.empty)
	private LinearLayout empty;
	private LUser mLUser;
	private String BaseUrl;
    /**
     * Copied from the last successful reply's isfull flag; once true, onLoad stops requesting
     * pages.
     */
    private Boolean isfull = false;
    /**
     * The first request has no page parameter and counts as page 1, so later loads ask for pages
     * 2, 3 and so on.
     */
    private int nowPage = 1;
	private AlertDialog alert = null;
	private AlertDialog.Builder builder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
		BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    private void initView() {
		DBHelper dbHelper = DBHelper.getInstance();
		// Read once here, and the chat button checks its utype on every tap.
		mLUser = dbHelper.getLuser();
		List<TUser> tUsers = dbHelper.getAppCookies();
		mPosition = new ArrayList<>();
		RequestParams t = new RequestParams(BaseUrl+"index.php?m=appapi&c=personal&a=jobs_favorites");
		for (TUser u:tUsers) {
			t.addHeader("Cookie",u.getName()+"="+u.getRole());
		}
        HttpUtil.TqGetX(handler,t,"UTF-8",1,-1);
		// The cast holds because mPosition was created as an ArrayList above.
		tqAdapter = new TqAdapter<CollectPosition>((ArrayList<CollectPosition>) mPosition,R.layout.item_position) {
            @Override
            public void bindView(ViewHolder holder, final CollectPosition obj) {
				// Both badge image views are given resource 0 for every row, whatever the item
				// holds.
				holder.setImageResource(R.id.com_renz,0);
				holder.setImageResource(R.id.urgent,0);
                holder.setText(R.id.job_name,obj.getJobs_name());
				// Joins district, experience and education with " | " into a single summary line.
				holder.setText(R.id.job_cont,obj.getDistrict_cn()+" | "+obj.getExperience_cn()+" | "+obj.getEducation_cn());
				holder.setText(R.id.company,obj.getCompanyname());
				holder.setText(R.id.pay,obj.getWage_cn());
				holder.setOnClickListener(R.id.communicate, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// utype must hold an integer string. A value of 1 shows a toast asking for
						// a personal-member login instead of opening the chat.
						if(Integer.parseInt(mLUser.getUtype()) == 1){
                            ConfigUtil.showToast(getActivity(),"请登录个人会员");
						}else {
							// The chat receives the app-wide token and access_token, the company's
							// uid and name, and fromJob set to true.
							MyApp app = (MyApp) getActivity().getApplicationContext();
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							intent.putExtra("token", app.getToken());
							intent.putExtra("access_token", app.getAccess_token());
							intent.putExtra("fromJob", true);
							intent.putExtra("uid", obj.getCompany_uid());
							intent.putExtra("nickname", obj.getCompanyname());
							startActivity(intent);
						}
					}
				});
            }
        };
		int dip2px = Tools.dip2px(getContext(), 16);
		ls_collect.setPadding(dip2px,0,dip2px,0);
		ls_collect.setBackgroundColor(Color.WHITE);
		ls_collect.setInteface(this);
		ls_collect.setAdapter(tqAdapter);
		ls_collect.setEmptyView(empty);
		ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row is a CollectPosition, so the cast needs no type check.
				CollectPosition it = (CollectPosition)parent.getItemAtPosition(position);
				Intent i = new Intent(getActivity(), JobDetailsActivity.class);
				i.putExtra("second_url","index.php?m=appapi&c=jobs&a=job_show&id=");
				i.putExtra("id",it.getJobs_id());
				i.putExtra("it_type","job");
				startActivity(i);
			}
		});
		ls_collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Declared final so the confirm listener can read the row this dialog was opened
				// for; each dialog keeps its own item.
				final CollectPosition mCollectPosition = (CollectPosition)parent.getItemAtPosition(position);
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
						RequestParams h = new RequestParams(BaseUrl+"index.php?m=appapi&c=personal&a=jobs_favorites_del");
						// Deletion is keyed by did, while the details screen is opened with
						// jobs_id.
						h.addBodyParameter("id", mCollectPosition.getDid());
						for (TUser u:DBHelper.getInstance().getAppCookies()) {
							h.addHeader("Cookie",u.getName()+"="+u.getRole());
						}
						HttpUtil.HttpsPostX(handler2,h,"UTF-8",1,-1);
						// The row leaves the adapter at once, without waiting for handler2's
						// reply.
						tqAdapter.remove(mCollectPosition);
					}
				}).create();
				alert.show();

				// Returning true consumes the long press, so no item click fires as well.
				return true;
			}
		});
    }

    @Override
    public void onLoad() {
        // Example: if page 1 reports isfull false, this sends page=2; once a reply sets isfull
        // true, later loads only show the no-more-data toast after 2 seconds.
        if (!isfull) {
            nowPage++;

            RequestParams t = new RequestParams(BaseUrl+"index.php?m=appapi&c=personal&a=jobs_favorites");
            t.addParameter("page",nowPage);
            for (TUser u:DBHelper.getInstance().getAppCookies()) {
                t.addHeader("Cookie",u.getName()+"="+u.getRole());
            }
            HttpUtil.TqGetX(handler,t,"UTF-8",1,-1);
			// Runs while the request is still pending; the fetched rows appear when handler calls
			// notifyDataSetChanged.
			tqAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
					tqAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            },2000);
        }
    }
    @Override
    public void PullLoad() {
        // Pull-down does not fetch again; after one second it refreshes the adapter and ends the
        // list's loading state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				tqAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        },1000);
    }
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every reply with what equal to 1 is logged, but only a JSON status of 1 changes
			// isfull or the data.
			if (msg.what == 1){
				LogUtils.LOGI("CollectFragment-msg",msg.obj.toString());
				if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1){
                    JSONObject da = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String s = da.getJSONArray("list").toJSONString();
                    isfull = da.getBooleanValue("isfull");
					// Produces one CollectPosition per list entry; they are appended, so earlier
					// pages stay in the list.
					List<CollectPosition> positions = JSONObject.parseArray(s, CollectPosition.class);
					mPosition.addAll(positions);
					tqAdapter.notifyDataSetChanged();
				}
			}
			return false;
		}
	});
	private Handler handler2 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Shows the server's msg text only for a status-1 reply; the row is already gone
			// locally in every case.
			if (msg.what == 1 && JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1){
				String msgs = JSON.parseObject(msg.obj.toString()).getString("msg");
				ConfigUtil.showToast(x.app(),msgs);
			}
			return false;
		}
	});
}
