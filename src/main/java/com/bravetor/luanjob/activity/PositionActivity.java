/*
 * Shows a paged, filterable list of job positions loaded from the h5_url server and lets the user
 * search, filter, open a job or start a chat about it. initView sends the first list request and a
 * category request, and their JSON replies come back as Messages to three Handlers: handler
 * appends jobs, handler2 fills the filter menus and category lists, and handler3 replaces the list
 * after a keyword or grid search. The current filters live as a JSON array of TypeName entries in
 * the page_param TextView, which the dropdown search, the keyword box, onLoad and the PupUtil
 * popups all share. The isfull flag from the latest reply decides whether onLoad asks for another
 * page.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.MyApp;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.UI.MyListViewUtils;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.Position;
import com.bravetor.luanjob.design.DropDownMenu;
import com.bravetor.luanjob.design.Madapter;
import com.bravetor.luanjob.design.SearchAdapter;
import com.bravetor.luanjob.listener.TypeName;
import com.bravetor.luanjob.utils.ActivityCollectorUtil;
import com.bravetor.luanjob.utils.ConfigUtil;
import com.bravetor.luanjob.utils.DBHelper;
import com.bravetor.luanjob.utils.DisplayUtil;
import com.bravetor.luanjob.utils.HttpUtil;
import com.bravetor.luanjob.utils.LogUtils;
import com.bravetor.luanjob.utils.PupUtil;
import com.bravetor.luanjob.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is injected by xUtils, and implementing LoadListener lets the MyListViewUtils list
 * call onLoad and PullLoad on this activity.
 */
@ContentView(R.layout.activity_test)
public class PositionActivity extends AppCompatActivity implements MyListViewUtils.LoadListener{
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    private SearchAdapter tradeAdapter;
    private SearchAdapter natureAdapter;
    private SearchAdapter wageAdapter;
    List<Category> wageResult;
    private TqAdapter<Position> tqAdapter;
    private List<Position> mPosition;
    private JSONObject qs_district;
    /**
     * xingzhi is parsed from the same QS_jobs_nature array as natureResult, and it stays null
     * until handler2 gets a successful reply, which the culture tab checks before opening.
     */
    List<Category> xingzhi;
    List<Category> education;
    List<Category> jobtag;
    List<Category> experience;
    List<Category> natureResult;
    List<Category> cultureResult;
    List<Category> tradeResult;
    /**
     * Holds the active filters as a JSON array of TypeName name/value pairs, and every request
     * after the first is rebuilt from it.
     */
    @ViewInject(R.id.page_param)
    private TextView page_param;
    private String h5_url;
    /**
     * Page of the last request. onLoad raises it before asking, and it goes back to 1 when
     * handler3 runs or when handler receives jobs into an empty list.
     */
    private int nowPage=1;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    private DBHelper dbHelper;
    private LUser mLUser;
    /**
     * Popup height passed to PupUtil, 60% of the screen height, so a 1920 px screen gives 1152.
     */
    private int ht;
    private Context mContext;
    private DropDownMenu dropDownMenu;
    private View listItem;
    private View listView;
    private LinearLayout layout;
    private String BaseUrl;
    /**
     * Copied from data.isfull of each successful list reply. While it is true, onLoad sends
     * nothing and only shows a toast.
     */
    private Boolean jobs_isfull = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which reads the injected fields such as
        // contentView, et_key and page_param.
        x.view().inject(this);
        // Registered here and removed in onDestroy.
        ActivityCollectorUtil.addActivity(this);
        mContext = this;
        ht = (int) (DisplayUtil.getScreenHeight(mContext) * 0.6);
        // Base address that every request path in this class is appended to.
        h5_url = getResources().getString(R.string.h5_url);
        initView();
    }

    /**
     * Clears the highlight on all four tab labels, so after a tab click sets its own label only
     * that one stays selected.
     */
    private void setSelected(){
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }
    /**
     * Created on the main thread, so it runs on the main looper and may touch the views. It
     * expects what == 1 with a JSON string in obj that carries status, and on success data.jobs
     * and data.isfull, otherwise msg. A status other than 1 shows msg as a toast and leaves the
     * list as it is.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                if(JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                    LogUtils.LOGI("download-path",msg.obj.toString());
                    String jobs = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                    jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Position> positions= JSONObject.parseArray(jobs,Position.class);
                    // This handler appends, so it serves paging and filter requests. A request
                    // that must replace the list clears mPosition first, and paging starts over.
                    if (mPosition.isEmpty()) nowPage = 1;
                    mPosition.addAll(positions);
                    tqAdapter.notifyDataSetChanged();
                }else{
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(),msg1,Toast.LENGTH_SHORT).show();
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });
    /**
     * Handles the category reply. Wage and trade categories are appended to their adapters' lists,
     * and the other groups are kept as freshly parsed lists for the district and grid popups. Any
     * status other than 1 only shows the server's msg.
     */
    private Handler handler2=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                    JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String wage_res=data.getJSONArray("QS_wage").toJSONString();
                    String qs_trade=data.getJSONArray("QS_trade").toJSONString();
                    String QS_jobs_nature=data.getJSONArray("QS_jobs_nature").toJSONString();
                    String QS_education=data.getJSONArray("QS_education").toJSONString();
                    String QS_experience=data.getJSONArray("QS_experience").toJSONString();
                    String QS_jobtag=data.getJSONArray("QS_jobtag").toJSONString();
                    // Kept as a raw JSONObject for PupUtil.initDistrict, so the district tab
                    // receives null until this reply arrives.
                    qs_district = data.getJSONObject("QS_district");
                    List<Category> categories = JSONObject.parseArray(wage_res, Category.class);
                    LogUtils.LOGI("categories",categories.toString());
                    // QS_wage feeds wageAdapter, which the nation tab shows under the "wage"
                    // parameter. QS_trade feeds tradeAdapter, which the country tab shows under
                    // "trade".
                    wageResult.addAll(categories);
                    wageAdapter.setItems(wageResult);
                    List<Category> categories2 = JSONObject.parseArray(qs_trade, Category.class);
                    tradeResult.addAll(categories2);
                    tradeAdapter.setItems(tradeResult);
                    natureResult= JSONObject.parseArray(QS_jobs_nature, Category.class);
                    education= JSONObject.parseArray(QS_education, Category.class);
                    jobtag= JSONObject.parseArray(QS_jobtag, Category.class);
                    xingzhi= JSONObject.parseArray(QS_jobs_nature, Category.class);
                    experience= JSONObject.parseArray(QS_experience, Category.class);
                }else{
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(),msg1,Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });
    /**
     * Reply handler for searches that replace the list, namely keyword searches and the culture
     * grid popup.
     */
    private Handler handler3=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                LogUtils.LOGI("handler3",msg.obj.toString());
                // The list is cleared before the status check, so a failed keyword search leaves
                // it empty rather than showing the old results. Paging starts over.
                mPosition.clear();
                nowPage = 1;
                if(JSON.parseObject(msg.obj.toString()).getIntValue("status")==1){
                    String jobs = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                    jobs_isfull = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                    List<Position> positions= JSONObject.parseArray(jobs,Position.class);
                    mPosition.addAll(positions);
                    tqAdapter.notifyDataSetChanged();
                }else{
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(),msg1,Toast.LENGTH_SHORT).show();
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });
    private void initView() {
        // The user is read once here, and the chat button's utype check uses this copy.
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();
        // The adapter below wraps this same list, so the handlers only change it and then call
        // notifyDataSetChanged.
        mPosition = new ArrayList<>();

        // No page parameter is sent, and the reply goes to handler, which sees an empty list and
        // keeps nowPage at 1.
        RequestParams params = new RequestParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
        // Opened with a key, the key's search below is the first page instead.
        if (!getIntent().getBooleanExtra("fromStartFragment", false)) {
            HttpUtil.TqGetX(handler,params,"UTF-8",1,-1);
        }

        RequestParams params2 = new RequestParams(h5_url+"Appapi/Category/getCategory?alias=QS_trade,QS_wage,QS_jobs_nature,QS_education,QS_experience,QS_jobtag,QS_district");
        // Requests all seven category groups in one call. The reply can only be handled after
        // onCreate returns, because the Handler runs on this same main thread, so the adapters
        // created further down already exist by then.
        HttpUtil.HttpsPostX(handler2,params2,"UTF-8",1,-1);

        // Audit, emergency and stick come as strings and are parsed as ints. A value of 1 shows
        // the matching badge, and any other number sets resource 0, while a null or non-numeric
        // value throws NumberFormatException.
        tqAdapter = new TqAdapter<Position>((ArrayList<Position>) mPosition, R.layout.item_position) {
            @Override
            public void bindView(ViewHolder holder, final Position obj) {
                holder.setImageResource(R.id.com_renz,Integer.parseInt(obj.getAudit())==1?R.mipmap.yqiyerz:0);
                holder.setImageResource(R.id.urgent,Integer.parseInt(obj.getEmergency())==1?R.mipmap.urgent:0);
                holder.setImageResource(R.id.job_top,Integer.parseInt(obj.getStick())==1?R.mipmap.top:0);
                holder.setText(R.id.job_name,obj.getJobs_name());
                holder.setText(R.id.job_cont,obj.getDistrict_cn()+" | "+
                        obj.getExperience_cn()+" | "+obj.getEducation_cn());
                holder.setText(R.id.company,obj.getCompanyname());
                holder.setText(R.id.pay,obj.getWage_cn());
                holder.setOnClickListener(R.id.communicate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A utype of 1 only gets a toast asking for a personal-member login. Any
                        // other user opens ChatActivity with the app's tokens, and the company's
                        // uid and name serve as the chat partner.
                        int utype = Integer.parseInt(mLUser.getUtype());
                        if(utype==1){
                            ConfigUtil.showToast(x.app(),"请登录个人会员");
                        }else{
                            MyApp myApp = (MyApp) getApplicationContext();
                            Intent intent = new Intent(x.app(), ChatActivity.class);
                            intent.putExtra("token",myApp.getToken());
                            intent.putExtra("access_token",myApp.getAccess_token());
                            intent.putExtra("fromJob",true);
                            intent.putExtra("uid",obj.getUid());
                            intent.putExtra("nickname",obj.getCompanyname());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        // Registers this activity for the list's load-more and pull-down callbacks.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);
        // Shown in place of the list while the adapter has no items.
        contentView.setEmptyView(findViewById(R.id.empty));
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // JobDetailsActivity receives the detail path and the job id as separate extras,
                // marked with the type "job".
                Position item = (Position) parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplication(), JobDetailsActivity.class);
                String baseUrl = "index.php?m=appapi&c=jobs&a=job_show&id=";
                intent.putExtra("second_url",baseUrl);
                intent.putExtra("id",item.getId());
                intent.putExtra("it_type","job");
                startActivity(intent);
            }
        });

        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist,null,false);
        // search clears the list, then merges the new choice into page_param. Any entry with the
        // same name is dropped and the new one is appended, so for example key=java and then
        // wage=3 gives two entries, and choosing wage=5 next replaces the wage entry. The request
        // carries every entry but no page, and its reply goes to the appending handler.
        dropDownMenu = DropDownMenu.getInstance(this, new DropDownMenu.OnListCkickListence() {
            @Override
            public void changeSelectPanel(Madapter sadapter, View itemRoot) {

            }

            @Override
            public void search(String paramValue, String name) {
                mPosition.clear();
                tqAdapter.notifyDataSetChanged();
                String page_param1 = page_param.getText().toString();
                List<TypeName> list1 = new ArrayList<>();
                List<TypeName> typeNames = JSON.parseArray(page_param1, TypeName.class);
                if(typeNames!=null){
                    for(TypeName typeName:typeNames){
                        if(!TextUtils.equals(typeName.getName(),name)){
                            list1.add(typeName);
                        }
                    }
                }
                list1.add(new TypeName(name,paramValue));
                String jsonString = JSON.toJSONString(list1);
                LogUtils.LOGI("page_param",jsonString);
                page_param.setText(jsonString);
                RequestParams params2 = new RequestParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
                for(TypeName typeName:list1){
                    params2.addParameter(typeName.getName(),typeName.getId());
                }
                HttpUtil.TqGetX(handler,params2,"UTF-8",1,-1);
            }
        });
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        // The adapters are created after the category request has been sent. handler2 can use them
        // safely because its reply cannot run before initView returns.
        wageAdapter = new SearchAdapter(this);
        wageResult=new ArrayList<>();
        tradeAdapter = new SearchAdapter(this);
        tradeResult=new ArrayList<>();
        natureAdapter = new SearchAdapter(this);
        natureResult=new ArrayList<>();
        natureAdapter.setItems(natureResult);
        // Both views are reused by showSelectList for the trade and wage menus.
        listItem = getLayoutInflater().inflate(R.layout.item_listview,null,false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist,null,false);

        Intent intent = getIntent();
        boolean fromStartFragment = intent.getBooleanExtra("fromStartFragment", false);
        // When opened from the start fragment with a key, the key is shown in the box, stored as the
        // filter and searched with handler3, so the results replace the list.
        if(fromStartFragment){
            String key = intent.getStringExtra("key");
            et_key.setText(key);
            LogUtils.LOGI("key",key);
            RequestParams params1 = new RequestParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
            params1.addParameter("key",key);
            page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",key))));
            HttpUtil.TqGetX(handler3,params1,"UTF-8",1,-1);
        }
        // Only the keyboard's search action triggers a request, and returning false leaves the
        // event to the default handling.
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i== EditorInfo.IME_ACTION_SEARCH){
                    String s = et_key.getText().toString().trim();
                    RequestParams params1 = new RequestParams(h5_url+"index.php?m=appapi&c=jobs&a=jobs_list");
                    // Keyword searches send only the key, which replaces the filters stored in
                    // page_param, so onLoad asks for its next pages.
                    params1.addParameter("key",s);
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",s))));
                    HttpUtil.TqGetX(handler3,params1,"UTF-8",1,-1);
                    hintKeyBoard();
                }
                return false;
            }
        });
        // The hint is cleared while the box has focus and put back when the box loses it.
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    TextView tv = (TextView) view;
                    tv.setHint("请输入关键字");
                }else{
                    TextView tv = (TextView) view;
                    tv.setHint("");
                }
            }
        });
    }
    /**
     * xUtils routes clicks on the four filter tabs and the back icon here. Each tab clears the
     * other highlights before marking its own.
     */
    @Event({R.id.tv_buleback,R.id.country,R.id.culture,R.id.sex,R.id.nation})
    private void testInjectOnClick(View view){
        switch (view.getId()){
            case R.id.country:
                setSelected();
                country_text.setSelected(true);
                // Opens the trade categories as a dropdown under the name "trade", and the chosen
                // item reaches the search callback above.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this),ScreenUtils.getScreenHeight(this),tradeAdapter,listView,listItem,
                        country,country_text,"trade",true);
                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true);
                // Receives handler, mPosition and page_param, so the district popup shares this
                // screen's list and filter state. qs_district is null until handler2 succeeds.
                PupUtil.initDistrict(sex,qs_district,mContext,ht,h5_url+"index.php?m=appapi&c=jobs&a=jobs_list",handler,mPosition,sex_text,page_param);
                break;
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(this),ScreenUtils.getScreenHeight(this),wageAdapter,listView,listItem,
                        nation,nation_text,"wage",true);
                break;
            case R.id.culture:
                setSelected();
                culture_text.setSelected(true);
                // Ignored until categories have loaded. handler3 is passed, so the popup's results
                // replace the list rather than being appended.
                if(xingzhi!=null){
                    PupUtil.pupGrid(culture,ht,mContext,xingzhi,education,experience,jobtag,h5_url,handler3,page_param);
                }
                break;
            case R.id.tv_buleback:
                // Sets all four PupUtil reset values to -1 before the activity closes.
                PupUtil.setReset1(-1);
                PupUtil.setReset2(-1);
                PupUtil.setReset3(-1);
                PupUtil.setReset4(-1);
                finish();
                break;
        }
    }
    //上拉刷新
    //懒加载数据
    @Override
    public void onLoad() {
        // With more data, the next page is requested with every filter from page_param, so from
        // page 1 it asks for page 2. loadComplete is called at once, so the jobs are appended by
        // handler when the reply arrives. Once isfull is true it waits 2 seconds, shows a
        // no-more-data toast and ends the load state.
        if(!jobs_isfull){
            nowPage++;
            String page_param1 = page_param.getText().toString();
            List<TypeName> list1 = JSON.parseArray(page_param1, TypeName.class);
            RequestParams params2 = new RequestParams(h5_url + "index.php?m=appapi&c=jobs&a=jobs_list");
            params2.addParameter("page", nowPage);
            if(list1!=null){
                for(TypeName typeName:list1){
                    params2.addParameter(typeName.getName(),typeName.getId());
                }
            }
            HttpUtil.TqGetX(handler, params2, "UTF-8", 1, -1);
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            },2000);
        }

    }
    //下拉刷新
    @Override
    public void PullLoad() {
        // Pull-down fetches nothing new. After one second it only redraws the current list and
        // ends the refresh state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }

    /**
     * 隐藏键盘
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
