/*
 * Shows the bundled privacy policy page in a WebView inside the job-details layout and uses the
 * page's own title as the header text. Links clicked in the page open in the same WebView, and the
 * back icon closes the screen. The activity registers with ActivityCollectorUtil while it is
 * alive.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.luanjob.R;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
* @Description: 加载本地HTML
*/
@ContentView(R.layout.activity_job_details)
public class TestWebActivity extends AppCompatActivity{

    @ViewInject(R.id.wv_job_details)
    private WebView wv_job_details;


    @ViewInject(R.id.tv_domy)
    private TextView tv_domy;

    @ViewInject(R.id.tv_more)
    private ImageView tv_more;

    @ViewInject(R.id.tv_phone)
    private ImageView tv_phone;

    private Context mContext;
    public static TestWebActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollectorUtil.addActivity(this);
        // Static handle set on every creation, so other code can reach the most recently created
        // instance.
        instance = this;
        mContext = this;
        bindView();
    }

    private void bindView() {

        // The layout is shared with the job-details screen. Its more icon is INVISIBLE, which
        // keeps its header space, and its phone icon is GONE, which removes that space.
        tv_more.setVisibility(View.INVISIBLE);
        tv_phone.setVisibility(View.GONE);
        // The clients below are set in the same main-thread pass, before the load can report
        // anything, so the title callback still fires for this page.
        wv_job_details.loadUrl("file:///android_asset/privacy_policy.html");
        wv_job_details.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_domy.setText(title);
            }
        });
        wv_job_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps every navigation, external
                // links included, inside the WebView.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Event({R.id.iv_back})
    private void  getEvent(View v){
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
