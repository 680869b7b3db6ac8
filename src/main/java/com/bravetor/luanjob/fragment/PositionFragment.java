/*
 * Shows a paged list of job postings that the user narrows with a keyword box and four filter
 * tabs, and from which a job's details or a chat with the employer can be opened. When the view is
 * created, two requests go out: one for the first page of jobs, answered in handler, and one for
 * the filter categories, answered in handler2, which fills the wage and trade lists, the district
 * object and the lists for the combined filter. The active filters are kept as a JSON array of
 * name/id pairs in the text of page_param. The drop-down search, the keyword search and onLoad all
 * read or rewrite that array, so later pages repeat the current query. handler appends results and
 * handler3 replaces them; both set jobs_isfull, which stops onLoad from asking for more.
 */
package com.bravetor.luanjob.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravetor.luanjob.activity.ChatActivity;
import com.bravetor.luanjob.activity.JobDetailsActivity;
import com.bravetor.luanjob.adapter.TqAdapter;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.Position;
import com.bravetor.luanjob.design.DropDownMenu;
import com.bravetor.luanjob.design.Madapter;
import com.bravetor.luanjob.design.SearchAdapter;
import com.bravetor.luanjob.listener.TypeName;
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
 * The list calls onLoad when it wants more rows and PullLoad on a pull gesture, once initView has
 * registered this fragment with setInteface.
 */
@ContentView(R.layout.activity_test)
public class PositionFragment extends Fragment implements MyListViewUtils.LoadListener{
    // UI引用
    @ViewInject(R.id.page_param)
    private TextView page_param;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    /**
     * The list view that shows mPosition through tqAdapter and calls back into this fragment for
     * paging.
     */
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    /**
     * tqAdapter is built on this list. The handlers and the search callback change it in place and
     * then notify the adapter.
     */
    private List<Position> mPosition;
    private TqAdapter<Position> tqAdapter;

    private DropDownMenu dropDownMenu;
    private SearchAdapter wageAdapter;
    private SearchAdapter tradeAdapter;
    private SearchAdapter natureAdapter;
    /**
     * wageResult and tradeResult are given to their adapters while still empty, and handler2 later
     * appends the server's wage and trade items to them.
     */
    List<Category> wageResult;
    List<Category> tradeResult;
    List<Category> natureResult;
    /**
     * education, jobtag, xingzhi and experience stay null until handler2 parses a successful
     * category reply, after which they feed the combined-filter grid.
     */
    List<Category> education;
    List<Category> jobtag;
    List<Category> xingzhi;
    List<Category> experience;
    /**
     * Raw QS_district object from the category reply, passed to PupUtil.initDistrict when the sex
     * tab is clicked; it is null until handler2 has run.
     */
    private JSONObject qs_district;



    /**
     * Height in pixels given to the PupUtil pop-ups, set in onViewCreated.
     */
    private int ht;
    private Context mContext;
    private LinearLayout layout;
    private View listItem;

    private View listView;
    /**
     * User record read from DBHelper in initView; the chat button checks its user type.
     */
    private LUser mLUser;

    /**
     * The four filter tabs. Their layouts anchor the pop-ups, and their text views carry the
     * selected state that setSelected clears.
     */
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    /**
     * Set from data.isfull by each jobs_list response; onLoad reads it to decide whether another
     * page is requested. It stays false until the first such response arrives.
     */
    private Boolean jobs_isfull = false;

    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.country_text)
    private TextView country_text;


    @ViewInject(R.id.culture_text)
    private TextView culture_text;

    //请求参数
    private String BaseUrl;
    /**
     * Base for every jobs_list request and for the filter pop-ups; BaseUrl is used only for the
     * category request.
     */
    private String h5_url;
    @ViewInject(R.id.empty)
    private LinearLayout empty;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    /**
     * Page number of the last jobs_list request. onLoad adds one per request, so the first onLoad
     * asks for page 2; the first page of a new query sets it back to 1.
     */
    private int nowPage = 1;
    private DBHelper dbHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and binds every @ViewInject field and
        // @Event method, so the fields are set from onViewCreated on.
        return x.view().inject(this, inflater, container);
    }

    // 设置点击之后的点选效果
    private void setSelected() {
        // Clears all four tabs so that only the tab marked right after this call stays
        // highlighted.
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both base URLs are read before initView, which builds every request from them.
        BaseUrl = getResources().getString(R.string.base_url);
        h5_url = getResources().getString(R.string.h5_url);
        mContext = getActivity();
        // Pop-up height is 60% of the screen, truncated; for example, 1920 px gives 1152.
        ht = (int) (DisplayUtil.getScreenHeight(mContext) * 0.6);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 加载数据库中user数据
        dbHelper = DBHelper.getInstance();
        //获取个人信息
        mLUser = dbHelper.getLuser();

        tv_buleback.setVisibility(View.GONE);

        // 加载数据
        mPosition = new ArrayList<>();


        //顶头内容加载
        String urlAll = "index.php?m=appapi&c=jobs&a=jobs_list";
        // The first page is sent with no page or filter parameter. handler appends it to the
        // still-empty list, which also sets nowPage to 1.
        RequestParams params = new RequestParams(h5_url + urlAll);
        // The codes 1 and -1 passed here match the message codes that handler switches on.
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);


        // 分类标签请求获取
        urlAll="Category/getCategory?alias=QS_trade,QS_wage,QS_jobs_nature,QS_education,QS_experience,QS_jobtag,QS_district";
        params = new RequestParams(BaseUrl + urlAll);
        // All seven category aliases come back in one data object, which handler2 splits up.
        HttpUtil.HttpsPostX(handler2, params, "UTF-8", 1, -1);


        // Each row parses audit, emergency and stick with Integer.parseInt, so a null or
        // non-numeric value throws. A value of 1 shows the badge, and any other number sets image
        // resource 0.
        tqAdapter = new TqAdapter<Position>((ArrayList<Position>) mPosition, R.layout.item_position) {
            @Override
            public void bindView(ViewHolder holder, final Position obj) {
                holder.setImageResource(R.id.com_renz, Integer.parseInt(obj.getAudit()) == 1 ? R.mipmap.yqiyerz : 0); //资质认证
                holder.setImageResource(R.id.urgent, Integer.parseInt(obj.getEmergency()) == 1 ? R.mipmap.urgent : 0); //急招
                holder.setImageResource(R.id.job_top, Integer.parseInt(obj.getStick()) == 1 ? R.mipmap.top : 0); //置顶
                holder.setText(R.id.job_name, obj.getJobs_name()); //职位名称
                holder.setText(R.id.job_cont, obj.getDistrict_cn() + " | " + obj.getExperience_cn() + " | " + obj.getEducation_cn()); //工作内容
                holder.setText(R.id.company, obj.getCompanyname()); //公司名称
                holder.setText(R.id.pay, obj.getWage_cn()); //工资待遇
                //设置立即沟通按钮监听
                holder.setOnClickListener(R.id.communicate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user type of 1 is refused with a toast. Any other value opens
                        // ChatActivity with the app's two tokens, the company's uid and name, and
                        // fromJob set to true.
                        if (Integer.parseInt(mLUser.getUtype())==1){
                            ConfigUtil.showToast(getActivity(), "请登录个人会员");
                        }else{
                            //立即沟通，跳转到聊天页面
                            MyApp myApp=(MyApp) getActivity().getApplicationContext();
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("token",myApp.getToken() );
                            intent.putExtra("access_token", myApp.getAccess_token());
                            intent.putExtra("fromJob", true);
                            intent.putExtra("uid", obj.getUid());
                            intent.putExtra("nickname", obj.getCompanyname());
                            startActivity(intent);
                        }
                    };
                });
            }
        };

        // Registers this fragment as the receiver of onLoad and PullLoad.
        contentView.setInteface(this);

        contentView.setAdapter(tqAdapter);
        // The empty layout shows whenever mPosition has no rows.
        contentView.setEmptyView(empty);

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击某一项,进入某一项的界面,这里进入显示职位详情界面
                Position item = (Position) parent.getItemAtPosition(position);
                // The intent carries the job_show path, the job id and the type "job" as separate
                // extras.
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                intent.putExtra("second_url", "index.php?m=appapi&c=jobs&a=job_show&id=");
                intent.putExtra("id", item.getId()); //岗位id
                intent.putExtra("it_type", "job");
                startActivity(intent);
            }
        });

        //下拉筛选数据准备
        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);

        // 新建下拉筛选对象
        dropDownMenu = DropDownMenu.getInstance(getActivity(), new DropDownMenu.OnListCkickListence() {
            // Called when an option is chosen in the wage or trade list; obj is the filter key and
            // code is its value. The list is emptied first, so handler treats the reply as a new
            // first page and resets nowPage.
            @Override
            public void search(String code,String obj) {
                //需要刷新
                mPosition.clear();
                tqAdapter.notifyDataSetChanged();

                // 替换同名的查询条件
                String page_param_str=page_param.getText().toString();
                // Rebuilds the stored filters without any earlier entry under the same key, then
                // appends the new pair, so each key appears at most once. For example, pairs
                // (wage,3),(trade,7) plus trade=9 become (wage,3),(trade,9).
                List<TypeName> page_param_list=new ArrayList<TypeName>();
                List<TypeName> t= JSON.parseArray(page_param_str,TypeName.class);
                // t is null while page_param holds no JSON array yet, as before the first filter
                // is chosen.
                if(t!=null){
                    for (TypeName it:t){
                        if(!TextUtils.equals(it.getName(),obj)){
                            page_param_list.add(it);
                        }
                    }
                }
                page_param_list.add(new TypeName(obj,code));
                String json=JSON.toJSONString(page_param_list);
                LogUtils.LOGI("page_param",json);
                page_param.setText(json);
                //发送服务器请求
                String urlAll = "index.php?m=appapi&c=jobs&a=jobs_list";
                RequestParams params = new RequestParams(h5_url + urlAll);
                //按类型搜索
                for(TypeName p:page_param_list){
                    // Every stored filter is sent and no page parameter is added, so the reply is
                    // the first page of the new query.
                    params.addParameter(p.getName(),p.getId());
                }
                HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);

            }

            @Override
            public void changeSelectPanel(Madapter madapter, View adapterView) {
                // do nothing
            }
        });
        // 设置是否显示阴影层
        dropDownMenu.setShowShadow(true);
        // Options are shown by their name field and picked by their code field, which then reaches
        // search as code.
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");

        // 新建选择内容对象(薪资待遇)
        wageAdapter = new SearchAdapter(getActivity());
        wageResult = new ArrayList<>();

        // 新建选择内容对象(行业类别)
        tradeAdapter = new SearchAdapter(getActivity());
        tradeResult = new ArrayList<>();

        // 新建选择内容对象
        natureAdapter = new SearchAdapter(getActivity());
        natureResult = new ArrayList<>();
        natureAdapter.setItems(natureResult);

        // 自定义选项,非ListView中,添加选项内容
        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);

        // 自定义选项,非ListView中
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);

        // 顶部搜索栏.点击搜索
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a request. Returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = et_key.getText().toString().trim();
                    String urlAll = "index.php?m=appapi&c=jobs&a=jobs_list";
                    RequestParams params = new RequestParams(h5_url+ urlAll);
                    // Only the keyword is sent, and it replaces the filters stored in page_param,
                    // so the next pages ask for the same. handler3 clears the list, so these
                    // results replace the current ones.
                    params.addQueryStringParameter("key", key);
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key", key))));
                    HttpUtil.HttpsPostX(handler3, params, "UTF-8", 1, -1);
                    // Hides the keyboard after the search is sent, so the results are not covered.
                    hintKeyBoard();
                }
                return false;
            }
        });
        // The hint shows only while the box is unfocused and is cleared as soon as it gains focus.
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    TextView et = (TextView) v;// 失去焦点
                    et.setHint("请输入关键字");
                } else {
                    TextView et = (TextView) v;// 获得焦点
                    et.setHint("");
                }
            }
        });
    }
// 处理点击事件
    @Event({R.id.country, R.id.nation, R.id.sex, R.id.culture})
    private void testInjectOnClick(View view) {
        // @Event makes xUtils route clicks on the four tabs here. Each case clears the highlights,
        // marks its own tab and opens a pop-up anchored on that tab's layout.
        switch (view.getId()) {
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true);
                // The nation tab opens the wage list (wageAdapter) under key "wage"; the country
                // tab opens the trade list (tradeAdapter) under key "trade".
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()), wageAdapter, listView, listItem, nation, nation_text, "wage", true);
                break;
            case R.id.country:
                setSelected();
                country_text.setSelected(true);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()), tradeAdapter, listView, listItem, country, country_text, "trade", true);
                break;
            case R.id.sex://地区
                setSelected();
                sex_text.setSelected(true);
                // The district pop-up is given handler, mPosition and page_param, so its choices
                // use the same append path and filter store as the drop-down search.
                PupUtil.initDistrict(sex, qs_district, mContext, ht,  h5_url + "index.php?m=appapi&c=jobs&a=jobs_list",handler,mPosition,sex_text,page_param);
                break;
            case R.id.culture://综合筛选 工作性质、学历要求、工作年限、职位标签
                setSelected();
                culture_text.setSelected(true);
                // xingzhi is null until handler2 succeeds, so before then a click only highlights
                // the tab. Results from the grid come back through handler3, which replaces the
                // list.
                if (xingzhi!=null)
                    PupUtil.pupGrid(culture, ht, mContext,xingzhi,education,experience,jobtag,h5_url,handler3,page_param);
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Sets the four PupUtil reset values back to -1 each time the fragment pauses.
        PupUtil.setReset1(-1);
        PupUtil.setReset2(-1);
        PupUtil.setReset3(-1);
        PupUtil.setReset4(-1);
    }


    /**
     * 加载网络数据返回
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // The callback runs on the looper of the thread that built the fragment. Code -1 shows a
        // toast. Code 1 with status 1 appends data.jobs and records data.isfull, and any other
        // status shows the server's msg.
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    ConfigUtil.showToast(mContext, "失败了");
                    break;
                case 1:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        //解析json数组
                        String data = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                        jobs_isfull=JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");
                        List<Position> list = JSONObject.parseArray(data, Position.class);
                        // An emptied list takes the first page of a new query: paging starts over.
                        if (mPosition.isEmpty()) nowPage = 1;
                        // Appending, rather than replacing, is what lets onLoad pages extend the
                        // list. Requests that start a new query clear mPosition before they are
                        // sent.
                        mPosition.addAll(list);
                        tqAdapter.notifyDataSetChanged();
                    } else {
                        String s = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    // 得到下拉菜单数据 加载类型列表
    private Handler handler2 = new Handler(new Handler.Callback() {
        // Fills every filter source from one category reply. Wage and trade items are appended to
        // the lists that their adapters already hold, and those lists are then set again so the
        // pop-ups show them.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        //获取data数据
                        JSONObject data = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                        String wage = data.getJSONArray("QS_wage").toJSONString();//薪资待遇
                        String trade = data.getJSONArray("QS_trade").toJSONString();//行业
                        String jobs_nature = data.getJSONArray("QS_jobs_nature").toJSONString();//工作性质
                        String education_data= data.getJSONArray("QS_education").toJSONString();//学历
                        String experience_data= data.getJSONArray("QS_experience").toJSONString();//经验
                        String jobtag_data= data.getJSONArray("QS_jobtag").toJSONString();//职位标签
                        // Kept as a raw JSONObject because PupUtil.initDistrict takes it in that
                        // form.
                        qs_district= data.getJSONObject("QS_district");//地区
                        List<Category> wages = JSONObject.parseArray(wage, Category.class);
                        wageResult.addAll(wages);
                        wageAdapter.setItems(wageResult);
                        List<Category> trades = JSONObject.parseArray(trade, Category.class);
                        tradeResult.addAll(trades);
                        tradeAdapter.setItems(tradeResult);


                            // jobs_nature is parsed twice, into separate lists for natureResult
                            // and xingzhi.
                            natureResult = JSONObject.parseArray(jobs_nature, Category.class);
                            education = JSONObject.parseArray(education_data, Category.class);
                            jobtag = JSONObject.parseArray(jobtag_data, Category.class);
                            xingzhi = JSONObject.parseArray(jobs_nature, Category.class);
                            experience = JSONObject.parseArray(experience_data, Category.class);
                    } else {
                        String s = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    // 顶头栏子项的选项点击结果
    private Handler handler3 = new Handler(new Handler.Callback() {
        // Answers the keyword search and the combined-filter grid. Unlike handler, it replaces the
        // list instead of appending to it and has no case for code -1.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //* 加载数据
                    LogUtils.LOGI("handler3", msg.obj.toString());
                    // Cleared before the status check, so a failed search also empties the list.
                    // Paging starts over with the new query.
                    mPosition.clear();
                    nowPage = 1;
                    if (JSON.parseObject(msg.obj.toString()).getIntValue("status") == 1) {
                        String data = JSON.parseObject(msg.obj.toString()).getJSONObject("data").getJSONArray("jobs").toJSONString();
                        jobs_isfull=JSON.parseObject(msg.obj.toString()).getJSONObject("data").getBooleanValue("isfull");

                        List<Position> list = JSONObject.parseArray(data, Position.class);
                        mPosition.addAll(list);
                        tqAdapter.notifyDataSetChanged();
                    } else {
                        String s = JSON.parseObject(msg.obj.toString()).getString("msg");
                        Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
                        tqAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * While jobs_isfull is false, asks for page nowPage+1 with every stored pair. For example,
     * after a wage filter with nowPage at 1, it sends page=2 plus the wage pair, and handler
     * appends the reply. The loading footer is released at once; the rows arrive later.
     */
    @Override
    public void onLoad() {
        // 加载下一页数据
        if (!jobs_isfull){
            nowPage++;
            String json=page_param.getText().toString();
            List<TypeName> t= JSON.parseArray(json,TypeName.class);

            String urlAll = "index.php?m=appapi&c=jobs&a=jobs_list";
            RequestParams params = new RequestParams(h5_url + urlAll);
            params.addParameter("page", nowPage);
            // t is null when no filter or keyword has been stored, and then only the page number
            // is sent.
            if(t!=null){
                for (TypeName it:t){
                    //给搜索添加参数
                    params.addParameter(it.getName(),it.getId());
                }
            }

            HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);

            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        }else{
            // Once the server has reported the list as full, no request is made; after 2 seconds a
            // toast appears and loading ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(),"已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            },2000);
        }
    }

    /**
     * The pull gesture sends no request. After one second it only redraws the current rows and
     * ends the loading state.
     */
    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);
    }

    /**
     * Hides the soft keyboard from whichever view in the activity holds focus. It does nothing
     * when no view is focused or that view has no window token.
     */
    public void hintKeyBoard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
