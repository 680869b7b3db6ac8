/*
 * Shows one of two job-fair lists in a single container, with two tabs to switch between them: the
 * first tab shows RecentJobFragment and the second RecordJobFragment. onCreate wires the click
 * listener and clicks the first tab so a list is visible from the start. Each tab click clears
 * both tab states, marks itself and replaces the container content.
 */
package com.bravetor.luanjob.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.luanjob.R;
import com.bravetor.luanjob.fragment.RecentJobFragment;
import com.bravetor.luanjob.fragment.RecordJobFragment;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_job_fair)
public class SecondJobFairActivity extends FragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;
    @ViewInject(R.id.tv_concern)
    private TextView tv_concern;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.ly_collect_concern)
    private FrameLayout ly_collect_concern;
    private FragmentManager fManager;
    /**
     * Both fragments are created on first use and then reused, so switching back shows the same
     * fragment instance.
     */
    private RecentJobFragment fg1;
    private RecordJobFragment fg2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // 获取fragment管理器
        fManager = getSupportFragmentManager();
        tv_buleback.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        tv_concern.setOnClickListener(this);
        // Runs onClick for the first tab, so its fragment is committed and the tab is marked
        // selected as soon as the screen opens.
        tv_collect.performClick();
    }

    /**
     * 清空所有的选项
     */
    private void setSelected() {
        // 将所有的都取消选中
        tv_collect.setSelected(false);
        tv_concern.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    // 开启一个Fragment事务
    @Override
    public void onClick(View v) {
        // 开启事务 并替换掉ly_collect_concern
        FragmentTransaction transction = fManager.beginTransaction();
        // A transaction is begun on every click, including the back arrow, and it is committed at
        // the end whether or not a replace was added.
        switch (v.getId()) {
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.tv_collect:
                // 先清空所有选项卡
                setSelected();
                tv_collect.setSelected(true);// 将此项选中
                if (fg1 == null) {
                    // 创建fragment
                    fg1 = new RecentJobFragment();
                }
                // replace removes whatever fragment is in ly_collect_concern before adding fg1, so
                // only one list is shown at a time.
                transction.replace(R.id.ly_collect_concern, fg1);
                break;
            case R.id.tv_concern:
                setSelected();
                tv_concern.setSelected(true);// 将此项选中
                if (fg2 == null) {
                    // 创建fragment
                    fg2 = new RecordJobFragment();
                }
                transction.replace(R.id.ly_collect_concern, fg2);
                break;
        }
        // 提交事务
        transction.commit();
    }


}
