/*
 * Builds the member tab. The arguments fill info and the member type, and a list of entries opens
 * the matching screens. Every return to the front fetches member_info again to refresh info and
 * the shown name. Both network replies arrive on the one handler and are told apart by what: 2 for
 * member info, 1 for the interview list, -1 for any error. BaseUrl is set in onViewCreated, before
 * onResume and the entry clicks build request URLs from it.
 */
package com.bravetor.luanjob.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.activity.AccountMgActivity;
import com.bravetor.luanjob.activity.AttestationActivity;
import com.bravetor.luanjob.activity.InterviewDetailActivity;
import com.bravetor.luanjob.activity.ManagerActivity;
import com.bravetor.luanjob.activity.PersonOrderActivity;
import com.bravetor.luanjob.activity.PositionActivity;
import com.bravetor.luanjob.activity.ResumeActivity;
import com.bravetor.luanjob.activity.ResumeTopActivity;
import com.bravetor.luanjob.activity.SecondJobFairActivity;
import com.bravetor.luanjob.activity.SelectTypeActivity;
import com.bravetor.luanjob.activity.SurplusMealActivity;
import com.bravetor.luanjob.activity.TestWebActivity;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The "我的" tab: the member's entries. Arguments: "info" (member_info's data as JSON text) and
 * "identity" (utype, "1" company or "2" personal).
 */
@ContentView(R.layout.fg_my)
public class MyFragment extends Fragment {
    @ViewInject(R.id.tv_my_name)
    private TextView tv_my_name;
    @ViewInject(R.id.tv_my_type)
    private TextView tv_my_type;
    @ViewInject(R.id.lv_my)
    private ListView lv_my;
    /**
     * The member record; a successful member_info reply replaces it, and it is never null, so
     * lookups return null for missing keys instead of throwing.
     */
    private JSONObject info;
    /**
     * True for a personal member; it decides the entries, the key used for the shown name and
     * which interview list is fetched.
     */
    private boolean isPer;
    private String BaseUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // the views are set from here on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before initView, and before onResume builds its member_info URL, because both need
        // it.
        BaseUrl = getResources().getString(R.string.h5_url);
        initView();
    }

    private void initView() {
        Bundle args = getArguments();
        // Missing arguments, or info text that parses to nothing, leave an empty object, so
        // showName and value work before the first refresh.
        info = args == null ? null : JSON.parseObject(args.getString("info"));
        if (info == null) {
            info = new JSONObject();
        }
        // Only identity "1" means company; "2", any other text, or no arguments at all give a
        // personal member.
        isPer = !"1".equals(args == null ? null : args.getString("identity"));
        showName();
        tv_my_type.setText(isPer ? "个人会员" : "企业会员");

        ArrayList<Category> entries = new ArrayList<>();
        // Role entries come first, then the five shared ones, so a personal member sees 8 rows and
        // a company member 9.
        String[] names = isPer
                ? new String[]{"职位搜索", "简历置顶", "我的订单"}
                : new String[]{"简历搜索", "职位管理", "企业认证", "套餐明细"};
        for (String entry : names) {
            // The label goes in as the Category's first argument and is read back through getId,
            // both for the row title and for the click dispatch; the second argument is empty.
            entries.add(new Category(entry, ""));
        }
        for (String entry : new String[]{"面试邀请", "招聘会", "账号管理", "切换身份", "隐私政策"}) {
            entries.add(new Category(entry, ""));
        }
        lv_my.setAdapter(new TqAdapter<Category>(entries, R.layout.item_account) {
            @Override
            public void bindView(ViewHolder holder, Category obj) {
                holder.setText(R.id.title, obj.getId());
                holder.setText(R.id.content, obj.getName());
            }
        });
        lv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by label text, so each label must match a case in open exactly; a
                // label with no case does nothing.
                open(((Category) parent.getItemAtPosition(position)).getId());
            }
        });
    }

    private void showName() {
        // A company shows com_name and a personal member username; when that is empty the stored
        // login's username is used instead.
        String name = isPer ? info.getString("username") : info.getString("com_name");
        if (TextUtils.isEmpty(name) && DBHelper.getInstance().getLuser() != null) {
            name = DBHelper.getInstance().getLuser().getUsername();
        }
        tv_my_name.setText(name);
    }

    /** Back at the front: the member's current state. */
    @Override
    public void onResume() {
        super.onResume();
        // Every stored cookie is added as its own Cookie header; the reply comes back as what 2
        // and a failure as what -1.
        RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=members&a=member_info");
        for (TUser tUser : DBHelper.getInstance().getAppCookies()) {
            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
        }
        HttpUtil.TqGetX(handler, params, "UTF-8", 2, -1);
    }

    /**
     * Missing keys give "" rather than null, so the extras filled through value are never null.
     */
    private String value(String key) {
        String v = info.getString(key);
        return v == null ? "" : v;
    }

    private void open(String entry) {
        Intent intent = null;
        switch (entry) {
            case "职位搜索":
                intent = new Intent(getActivity(), PositionActivity.class);
                break;
            case "简历置顶":
                intent = new Intent(getActivity(), ResumeTopActivity.class);
                break;
            case "我的订单":
                intent = new Intent(getActivity(), PersonOrderActivity.class);
                break;
            case "简历搜索":
                intent = new Intent(getActivity(), ResumeActivity.class);
                break;
            case "职位管理":
                intent = new Intent(getActivity(), ManagerActivity.class);
                // Marks the launch with fromMyFragment and passes is_free and upper_limit from the
                // latest member info.
                intent.putExtra("fromMyFragment", true);
                intent.putExtra("is_free", value("is_free"));
                intent.putExtra("upper_limit", value("upper_limit"));
                break;
            case "企业认证":
                intent = new Intent(getActivity(), AttestationActivity.class);
                intent.putExtra("com_name", value("com_name"));
                // audit is read directly, so unlike the other extras it is null when the key is
                // absent.
                intent.putExtra("audit", info.getString("audit"));
                break;
            case "套餐明细":
                intent = new Intent(getActivity(), SurplusMealActivity.class);
                intent.putExtra("com_name", value("com_name"));
                intent.putExtra("logo_url", value("logo_url"));
                break;
            case "面试邀请":
                // This entry starts no activity. It fetches the personal or company interview
                // list, which arrives as what 1 and is shown by the handler as a dialog, so intent
                // stays null.
                RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c="
                        + (isPer ? "personal" : "company") + "&a=interview_list");
                for (TUser tUser : DBHelper.getInstance().getAppCookies()) {
                    params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
                }
                HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
                break;
            case "招聘会":
                intent = new Intent(getActivity(), SecondJobFairActivity.class);
                break;
            case "账号管理":
                intent = new Intent(getActivity(), AccountMgActivity.class);
                break;
            case "切换身份":
                intent = new Intent(getActivity(), SelectTypeActivity.class);
                break;
            case "隐私政策":
                intent = new Intent(getActivity(), TestWebActivity.class);
                break;
        }
        // Only the interview entry and unknown labels leave intent null.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The interview list: shown as a plain list dialog, a choice opens its detail.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached; with no activity there is nothing
            // to show a dialog or start from, so they are dropped.
            if (getActivity() == null) {
                return false;
            }
            // Member info: a status of 1 replaces info and redraws the name, and any other status
            // is ignored without a message.
            if (msg.what == 2) {
                JSONObject reply = JSON.parseObject(msg.obj.toString());
                if (reply.getIntValue("status") == 1) {
                    info = reply.getJSONObject("data");
                    showName();
                }
                return false;
            }
            // Every other what, which in practice is the -1 error from either request, toasts the
            // error text.
            if (msg.what != 1) {
                ConfigUtil.showToast(x.app(), msg.obj.toString());
                return false;
            }
            JSONObject reply = JSON.parseObject(msg.obj.toString());
            if (reply.getIntValue("status") != 1) {
                ConfigUtil.showToast(x.app(), reply.getString("msg"));
                return false;
            }
            // The rows come from data.list; a missing or empty list gives a toast instead of an
            // empty dialog.
            final JSONArray list = reply.getJSONObject("data").getJSONArray("list");
            if (list == null || list.isEmpty()) {
                ConfigUtil.showToast(x.app(), "暂无面试邀请");
                return false;
            }
            String[] items = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                JSONObject jo = list.getJSONObject(i);
                String time = jo.getString("interview_time");
                // An all-digit interview_time is taken as Unix seconds and formatted as
                // "yyyy-MM-dd HH:mm"; any other text, or none, is shown as sent.
                if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                    time = ConfigUtil.stringToTime(Long.parseLong(time), 2);
                }
                // Each row joins the job name, the other party and the time with two spaces: a
                // personal member sees companyname and a company sees fullname.
                items[i] = jo.getString("jobs_name") + "  " + jo.getString(isPer ? "companyname" : "fullname") + "  " + time;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle("面试邀请")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), InterviewDetailActivity.class);
                            // which is the row position, and items was built in list order, so it
                            // picks the matching invitation's id.
                            intent.putExtra("did", list.getJSONObject(which).getString("id"));
                            intent.putExtra("fromPer", isPer);
                            startActivity(intent);
                        }
                    }).show();
            // Returning false lets Handler.handleMessage run as well; this Handler does not
            // override it, so nothing more happens.
            return false;
        }
    });
}
