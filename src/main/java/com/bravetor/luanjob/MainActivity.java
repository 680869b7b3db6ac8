/*
 * Decides at launch between the login screen and the main tab screen. onCreate reads the stored
 * LUser from DBHelper. With none it hands off to LoginActivity; otherwise it picks the member type
 * and sends member_info with every stored cookie as a Cookie header. The handler runs on the
 * reply: a good status copies token, access_token, app_power and resume_id into MyApp and keeps
 * the data JSON in info, then initTabs builds the radio buttons and checks the first, so showTab
 * adds the first fragment. info is set before initTabs, so MyFragment gets it as an argument
 * whenever its tab is first opened.
 */
package com.bravetor.luanjob;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.activity.LoginActivity;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.TUser;
import com.bravetor.luanjob.fragment.BrowseFragment;
import com.bravetor.luanjob.fragment.CollectFragment;
import com.bravetor.luanjob.fragment.ConcernFragment;
import com.bravetor.luanjob.fragment.FollowFragment;
import com.bravetor.luanjob.fragment.MyFragment;
import com.bravetor.luanjob.fragment.PositionFragment;
import com.bravetor.luanjob.fragment.ResumeFragment;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.HttpUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Launcher. Without a stored user it opens LoginActivity. Otherwise it reads member_info once,
 * fills MyApp and shows the tab bar of the member type ("identity" extra, else the stored utype).
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {
    /**
     * Filled by x.view().inject in onCreate; buttons are added to it only by initTabs.
     */
    @ViewInject(R.id.rg_tab)
    private RadioGroup rg_tab;
    private Context mContext;
    private String BaseUrl;
    /**
     * Member type. "1" selects the two-tab layout in initTabs; any other value, including null
     * when neither the extra nor the stored user gives one, selects the six-tab layout.
     */
    private String identity;
    /**
     * JSON text of member_info's data, or null when the request failed; MyFragment receives
     * whatever is here when it is first created.
     */
    private String info;
    /**
     * Labels in button order: label i belongs to radio id i + 1 and to fragment tag "tab" + i.
     */
    private String[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        BaseUrl = getResources().getString(R.string.h5_url);
        DBHelper dbHelper = DBHelper.getInstance();
        LUser mLUser = dbHelper.getLuser();
        // No stored user means no session, so login replaces this activity and nothing below runs.
        if (mLUser == null) {
            toLogin();
            return;
        }
        // LoginActivity passes the type it has just received; a normal launch has no extra and
        // falls back to the stored user's utype.
        identity = getIntent().getStringExtra("identity");
        if (identity == null) {
            identity = mLUser.getUtype();
        }
        RequestParams params = new RequestParams(BaseUrl + "index.php?m=appapi&c=members&a=member_info");
        // Each stored cookie becomes its own Cookie header, replaying the session LoginActivity
        // saved.
        for (TUser tUser : dbHelper.getAppCookies()) {
            params.addHeader("Cookie", tUser.getName() + "=" + tUser.getRole());
        }
        // The handler treats what 1 as the reply body in obj and any other what as a failure whose
        // text is in obj.
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
    }

    /**
     * finish removes this screen, so going back from login leaves the app instead of returning to
     * an empty tab bar.
     */
    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * status 1 fills MyApp; status 0 (the stored session is gone) goes to login. A network error
     * still shows the tabs, without member info.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Skips replies that arrive after the activity has begun to close, for example after
            // toLogin.
            if (isFinishing()) {
                return false;
            }
            if (msg.what == 1) {
                JSONObject reply = JSON.parseObject(msg.obj.toString());
                // Any status other than 1 sends the user back to login, including a missing
                // status, which getIntValue reads as 0.
                if (reply.getIntValue("status") != 1) {
                    ConfigUtil.showToast(mContext, reply.getString("msg"));
                    toLogin();
                    return false;
                }
                JSONObject data = reply.getJSONObject("data");
                // The application object is shared, so later screens read these values through
                // MyApp's getters.
                MyApp app = (MyApp) getApplicationContext();
                app.setToken(data.getString("token"));
                app.setAccess_token(data.getString("access_token"));
                app.setApp_power(data.getBooleanValue("app_power"));
                app.setResume_id(data.getString("resume_id"));
                // Kept as text so it can go into the MyFragment arguments Bundle.
                info = data.toJSONString();
            } else {
                // On a failed request the tabs are still built below, with info left null.
                ConfigUtil.showToast(mContext, msg.obj.toString());
            }
            initTabs();
            return false;
        }
    });

    private void initTabs() {
        // Example: identity "1" gives two tabs with ids 1 and 2; anything else gives six tabs with
        // ids 1 to 6.
        tabs = "1".equals(identity)
                ? new String[]{"简历", "我的"}
                : new String[]{"职位", "收藏", "关注", "浏览", "谁看过我", "我的"};
        // Checked buttons take colorPrimary and all others a fixed grey. The empty state set
        // matches every state, so it must come last, because the first matching set wins.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{ContextCompat.getColor(this, R.color.colorPrimary), 0xff666666});
        for (int i = 0; i < tabs.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids start at 1, not 0; the listener below subtracts one to get back the index into
            // tabs.
            rb.setId(i + 1);
            rb.setText(tabs[i]);
            // A null drawable removes the radio circle, leaving a text-only tab.
            rb.setButtonDrawable(null);
            rb.setGravity(Gravity.CENTER);
            rb.setTextColor(colors);
            rb.setTextSize(13);
            // Width 0 with weight 1 splits the group's width equally among the tabs.
            rg_tab.addView(rb, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId - 1);
            }
        });
        // Checking id 1 fires the listener set just above, which shows the first tab; the listener
        // must be set first for the initial fragment to appear.
        rg_tab.check(1);
    }

    /**
     * Maps a tab label to a new fragment. The label "我的" has no case of its own and falls to
     * default, which builds MyFragment with info and identity as arguments.
     */
    private Fragment newFragment(String tab) {
        switch (tab) {
            case "职位":
                return new PositionFragment();
            case "收藏":
                return new CollectFragment();
            case "关注":
                return new ConcernFragment();
            case "浏览":
                return new BrowseFragment();
            case "谁看过我":
                return new FollowFragment();
            case "简历":
                return new ResumeFragment();
            default:
                MyFragment my = new MyFragment();
                Bundle args = new Bundle();
                args.putString("info", info);
                args.putString("identity", identity);
                my.setArguments(args);
                return my;
        }
    }

    /**
     * Fragments are kept once made (tag "tab" + index) and only hidden when another tab is shown.
     */
    private void showTab(int index) {
        // Hides the fragment of every other tab that exists, then shows or adds the chosen one in
        // the same transaction. Example: moving from index 0 to 2 the first time hides tab0 and
        // adds tab2; returning to 0 hides tab2 and shows tab0 unchanged.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            Fragment f = fm.findFragmentByTag("tab" + i);
            if (f != null && i != index) {
                ft.hide(f);
            }
        }
        Fragment current = fm.findFragmentByTag("tab" + index);
        if (current == null) {
            ft.add(R.id.fl_container, newFragment(tabs[index]), "tab" + index);
        } else {
            ft.show(current);
        }
        // Runs the transaction at once; the state-loss variant also allows it after state has been
        // saved, as when a reply arrives while the activity is stopped.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityCollectorUtil.removeActivity(this);
    }
}
