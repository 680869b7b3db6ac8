/*
 * Shows the user's job-fair booth bookings in a paging list view, loaded from the server with each
 * stored app cookie sent as a request header. initView sends the first request, binds each
 * RecordJob row and opens a booking's detail page in SimWebActivity when tapped. Each response is
 * parsed by the handler, which appends the rows to the adapter's list and updates isfull. onLoad
 * uses nowPage and isfull to fetch further pages until the server reports there are no more.
 */
package com.bravetor.luanjob.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.activity.SimWebActivity;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.RecordJob;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_collect)
public class RecordJobFragment extends Fragment implements MyListViewUtils.LoadListener{

    /**
     * Built over the same list object as mRecordJob, so appending to that list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private TqAdapter<RecordJob> tqAdapter;
    private List<RecordJob> mRecordJob;
    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;
    private String BaseUrl;
    /**
     * Set from the server's "isfull" flag on every successful response; once true, onLoad stops
     * requesting and only shows a toast.
     */
    private Boolean isfull = false;
    /**
     * The first request sends no page parameter, and onLoad increments before requesting, so the
     * first scroll load asks for page 2.
     */
    private int nowPage=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before initView, since both the list request and the detail page URL are
        // built from it.
        BaseUrl=this.getResources().getString(R.string.h5_url);
        initView();
    }

    private void initView() {

        mRecordJob=new ArrayList<>();

        //获取cookie
        List<TUser> cookies =  DBHelper.getInstance().getAppCookies();
        RequestParams params=new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobfair_enact");
        for(TUser each : cookies){
            // Each stored record adds its own Cookie header as name=role; with no records the
            // request is sent without cookies.
            params.addHeader("Cookie",each.getName()+"="+each.getRole());
        }
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);

        tqAdapter = new TqAdapter<RecordJob>((ArrayList<RecordJob>) mRecordJob,R.layout.item_record_job) {
            @Override
            public void bindView(TqAdapter.ViewHolder holder, RecordJob obj) {
                holder.setText(R.id.tv_first,obj.getJobfair_title());
                holder.setText(R.id.tv_second,"展位号："+obj.getPosition());
                // eaddtime must hold a numeric string, because Long.parseLong throws on anything
                // else.
                holder.setText(R.id.tv_third,"预定时间："+ConfigUtil.stringToTime(Long.parseLong(obj.getEaddtime()),3));

                int Status = Integer.parseInt(obj.getAudit());
                // An audit of 1 or 2 gets its own label, and any other value, such as 0 or 3,
                // falls through to the third label.
                String arrive_status = Status==1?"成功预定":Status==2?"等待审核":"审核未通过";
                holder.setText(R.id.tv_audit,arrive_status);

            }
        };

        ls_collect.setInteface(this);

        ls_collect.setAdapter(tqAdapter);

        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordJob itemData= (RecordJob) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(),SimWebActivity.class);
                // The detail URL appends the item's jobfair_id to BaseUrl and is handed to
                // SimWebActivity under the "weburl" extra.
                intent.putExtra("weburl",BaseUrl + "index.php?m=appapi&c=Jobfair&a=show&id=" + itemData.getJobfair_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoad() {

        //判断还有没有新数据
        if(!isfull){
            nowPage++;
            RequestParams params= new RequestParams(BaseUrl + "index.php?m=appapi&c=company&a=jobfair_enact");
            params.addParameter("page",nowPage);
            for(TUser each : DBHelper.getInstance().getAppCookies()){
                params.addHeader("Cookie",each.getName()+"="+each.getRole());
            }
            // Uses the same handler as the first request, so the new page is appended to the
            // existing rows rather than replacing them.
            HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
            tqAdapter.notifyDataSetChanged();
            // The load footer is reset as soon as the request is sent, and the new rows appear
            // later, when the handler receives them.
            ls_collect.loadComplete();
        }else{
            // When isfull is true, the toast and footer reset run after a two second delay.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    ls_collect.loadComplete();
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // A pull does not refetch anything; it only re-notifies the adapter and ends the pull
        // after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1) {
                JSONObject res = JSON.parseObject(msg.obj.toString());

                // Only a status of 1 is processed; any other response leaves the list and isfull
                // unchanged.
                if(res.getIntValue("status")==1){
                    LogUtils.LOGI("ApplyFragment-msg", msg.obj.toString());
                    JSONObject json_data = res.getJSONObject("data");
                    String value = json_data.getJSONArray("list").toJSONString();
                    // A missing "isfull" key reads as false, so paging continues.
                    isfull= json_data.getBooleanValue("isfull");

                    List<RecordJob> recordJobs = JSONObject.parseArray(value, RecordJob.class);
                    LogUtils.LOGI("recordJobs", recordJobs.toString());

                    mRecordJob.addAll(recordJobs);

                    tqAdapter.notifyDataSetChanged();
                }

            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });
}
