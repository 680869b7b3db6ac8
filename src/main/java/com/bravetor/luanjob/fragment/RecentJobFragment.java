/*
 * Shows a paged list of recent job fairs and opens a fair's web page when a row is tapped.
 * initView requests the first page. handler turns each entry of data.list into a JobFairOne,
 * appends it to mData (the list the adapter was built on) and records data.isfull. onLoad asks for
 * the next page until isfull is true, while PullLoad only redraws the rows already loaded.
 */
package com.bravetor.luanjob.fragment;

import android.content.Context;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.activity.SimWebActivity;
import com.bravetor.luanjob.adapter.MuyiJobFairAdapter;
import com.bravetor.luanjob.beans.JobFairOne;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 最近的招聘会
 */
@ContentView(R.layout.fg_collect)
public class RecentJobFragment extends Fragment implements MyListViewUtils.LoadListener{

    // UI引用
    @ViewInject(R.id.ls_collect)
    private MyListViewUtils ls_collect;

    /**
     * Built on mData in initView; handler adds to mData in place and then notifies it.
     */
    private MuyiJobFairAdapter tqAdapter = null;//招聘会适配器
    private List<Object> mData = null;//招聘会数据
    private Context mContext;
    private String BaseUrl;
    /**
     * Set from data.isfull in each successful reply; once it is true, onLoad stops sending
     * requests.
     */
    private Boolean isfull = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseUrl holds the h5_url string here and is the base for both the list request and the
        // fair page.
        BaseUrl=getResources().getString(R.string.h5_url);
        mContext = getActivity();
        initView();
    }

    private void initView() {


        //数据加载，最近招聘会
        mData = new ArrayList<>();
        tqAdapter = new MuyiJobFairAdapter(mContext, (ArrayList<Object>) mData);
        ls_collect.setInteface(this);
        ls_collect.setAdapter(tqAdapter);
        //初始数据加载
        String urlAll = "index.php?m=appapi&c=jobfair&a=jobfair_list";
        RequestParams params = new RequestParams(BaseUrl + urlAll);
        // The first page is sent without a page parameter. nowPage starts at 1, so the first
        // onLoad asks for page 2.
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);

        ls_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 点击某一项,进入某一项的界面
                JobFairOne item = (JobFairOne) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(mContext, SimWebActivity.class);
                // For example, a fair with id 12 opens the Jobfair show page with id=12 appended,
                // inside SimWebActivity.
                String weburl=BaseUrl+"index.php?m=appapi&c=Jobfair&a=show&id="+item.getId();
                intent.putExtra("weburl",weburl);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 数据加载
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Code 1 with status 1 builds one JobFairOne per list entry from its named fields;
        // getIntValue yields 0 when predetermined_ok is absent. Any other status shows a toast,
        // and code -1 has no case here.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        //解析json数组
                        JSONArray ls = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("list");
                        isfull=JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");

                        for (int i = 0; i < ls.size(); i++) {
                            JSONObject joj=ls.getJSONObject(i);
                            mData.add(new JobFairOne(joj.getString("id"),
                                    joj.getString("title"),
                                    joj.getString("address"),
                                    joj.getString("holddate_start"),
                                    joj.getString("holddate_end"),
                                    joj.getIntValue("predetermined_ok")
                            ));
                        }
                        tqAdapter.notifyDataSetChanged();
                    } else {
                        ConfigUtil.showToast(mContext, "暂无");
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Same paging scheme as the job list: while isfull is false it requests page nowPage+1 and
     * releases the footer at once, and the rows arrive later through handler.
     */
    @Override
    public void onLoad() {
        // 加载下一页数据
        if (!isfull){
            nowPage++;
            String urlAll = "index.php?m=appapi&c=jobfair&a=jobfair_list";
            RequestParams params = new RequestParams(BaseUrl + urlAll);
            params.addParameter("page", nowPage);
            HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);

            tqAdapter.notifyDataSetChanged();
            ls_collect.loadComplete();
        }else{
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

    /**
     * Sends no request. After one second it redraws the loaded rows and ends the loading state.
     */
    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                ls_collect.loadComplete();
            }
        }, 1000);
    }

    /**
     * Page number of the last list request, starting at 1 and raised by one for each onLoad
     * request.
     */
    private int nowPage = 1;
}
