/*
 * Shows the details of one interview. It reads "did" and "fromPer" from the launching intent and
 * sends a GET request with the stored app cookies to either a personal or a company endpoint. The
 * reply arrives as a message to the handler field. The handler parses the JSON, sets the name and
 * notes text, appends five label/value rows to the shared list, and tells the adapter to redraw.
 * The activity registers with ActivityCollectorUtil in onCreate and unregisters in onDestroy.
 */
package com.bravetor.luanjob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.Boring;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
查看面试
 */
@ContentView(R.layout.activity_order_detail)
public class InterviewDetailActivity extends AppCompatActivity {
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.user_id)
    private TextView user_id;
    @ViewInject(R.id.note)
    private TextView note;
    private TqAdapter<Boring> tqAdapter;
    /**
     * Backing list for tqAdapter; the handler appends rows to this same list object, so it must
     * not be replaced after the adapter is built.
     */
    private List<Boring> mlist;
    @ViewInject(R.id.lv_interview)
    private ListView lv_interview;

    /**
     * The handler is created on the main thread during construction, so the reply is handled on
     * the UI thread and may touch views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what == 1 are handled, the same value passed to TqGetX in
            // initView. A reply whose status is not 1 is ignored without feedback.
            if (msg.what == 1) {
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    JSONObject interview_detail = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String resume_name = interview_detail.getString("resume_name");
                    String interview_time = interview_detail.getString("interview_time");
                    String notes = interview_detail.getString("notes");
                    String address = interview_detail.getString("address");
                    String telephone = interview_detail.getString("telephone");
                    String contact = interview_detail.getString("contact");
                    String jobs_name = interview_detail.getString("jobs_name");
                    user_id.setText(resume_name);
                    note.setText(notes);
                    // Rows are added in display order: position, date, place, contact, phone.
                    mlist.add(new Boring("面试职位", jobs_name));
                    // Long.parseLong throws NumberFormatException if interview_time is missing or
                    // not numeric, which aborts the rest of this block.
                    String time = ConfigUtil.stringToTime(Long.parseLong(interview_time), 2);
                    mlist.add(new Boring("面试日期", time));
                    mlist.add(new Boring("面试地点", address));
                    mlist.add(new Boring("联系人", contact));
                    mlist.add(new Boring("联系电话", telephone));
                    tqAdapter.notifyDataSetChanged();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    private String BaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // Must be set before initView, which builds both request URLs from it.
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    /*
    初始化
     */
    private void initView() {
        // Created before the request is sent because the handler appends to it. The handler runs
        // only after onCreate returns, by which time tqAdapter is also set.
        mlist = new ArrayList<>();
        Intent intent = getIntent();
        String id = intent.getStringExtra("did");
        List<TUser> appCookies = DBHelper.getInstance().getAppCookies();
        boolean fromPer = intent.getBooleanExtra("fromPer", false);
        if (fromPer) {
            RequestParams requestParams = new RequestParams(BaseUrl + "Appapi/personal/personal_interview_detail");
            // Each stored cookie becomes its own Cookie header as name=role. With no stored
            // cookies, the request is sent with none.
            for (TUser tUser : appCookies) {
                requestParams.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
            }
            requestParams.addParameter("id", id);
            HttpUtil.TqGetX(handler, requestParams, "UTF-8", 1, -1);
        } else {
            RequestParams requestParams = new RequestParams(BaseUrl + "Appapi/company/jobs_interview_details");
            for (TUser tUser : appCookies) {
                requestParams.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
            }
            requestParams.addParameter("id", id);
            HttpUtil.TqGetX(handler, requestParams, "UTF-8", 1, -1);
        }
        // The cast holds because mlist was created as an ArrayList above.
        tqAdapter = new TqAdapter<Boring>((ArrayList<Boring>) mlist, R.layout.item_indetail) {
            @Override
            public void bindView(ViewHolder holder, Boring obj) {
                // Each row shows getLog_value in the title view and getLog_addtime in the content
                // view.
                holder.setText(R.id.title, obj.getLog_value());
                holder.setText(R.id.content, obj.getLog_addtime());
            }
        };
        lv_interview.setAdapter(tqAdapter);
    }

    @Event(value = {R.id.tv_buleback})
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
