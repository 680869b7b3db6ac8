/*
 * Shows a paged list of resumes from the server and lets the user narrow it by keyword, by
 * dropdown filters and by popup panels, then open a resume or start a chat. onCreate injects the
 * views and runs initView, which builds the adapter over mResume and starts the first-page request
 * and a category request. The active filters live as a JSON array of TypeName pairs in the
 * page_param text view, and dropdown search, keyword search and onLoad paging all read or rewrite
 * it. Responses arrive on three handlers: handler appends a page, handler2 fills the filter
 * categories and handler3 replaces the list with a new search's results.
 */
package com.bravetor.luanjob.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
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
import com.bravetor.luanjob.beans.Resume;
import com.bravetor.luanjob.beans.ResumeScreen;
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
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_test)
public class ResumeActivity extends AppCompatActivity implements MyListViewUtils.LoadListener{
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;
    @ViewInject(R.id.page_param)
    private TextView page_param;


    /**
     * Binds each Resume in mResume to one row; all handlers change mResume in place and then
     * notify this adapter.
     */
    private TqAdapter<Resume> tqAdapter;
    /**
     * Number of the last page requested. onLoad increments it before asking, and it is reset to 1
     * whenever a new query's first page arrives.
     */
    private int nowPage=1;

    private String BaseUrl;
    private Context mContext;
    private LUser mLUser;
    /**
     * Base address read from a string resource; every request URL is this value plus a path.
     */
    private String h5Url;
    /**
     * District tree from the category response. It stays null until handler2 succeeds, and it is
     * passed to the district popup.
     */
    private JSONObject qs_district;
    /**
     * Backing list of tqAdapter; the adapter was built over this object, so it is cleared and
     * filled but never reassigned.
     */
    private List<Resume> mResume;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.sex)
    private LinearLayout sex;

    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    /**
     * Whole category data object from handler2 as a Map, handed to the screening grid popup.
     */
    private Map map;
    private DBHelper dbHelper;

    /**
     * Read from each page response; while it is true, onLoad stops requesting and only shows the
     * end-of-data toast.
     */
    private Boolean isfull = false; //分页数据是否已经加载完毕

    private DropDownMenu dropDownMenu;
    private SearchAdapter experienceAdapter;
    List<Category> experienceResult;
    private SearchAdapter educationAdapter;
    List<Category> educationResult;
    List<Category> wageResult;

    List<Category> education;
    List<Category> jobtag;
    List<Category> xingzhi;

    private LinearLayout layout;
    private View listItem;
    private int screenh;
    private View listView;
    @ViewInject(R.id.ll_shaixuan)
    private LinearLayout ll_shaixuan;
    /**
     * Rows of the screening grid; each carries a param name and, for most rows, a category alias
     * matching one requested in initView.
     */
    private List<ResumeScreen> mrs;

    /**
     * Popup height passed to the PupUtil calls, set in initView to 60% of the screen height.
     */
    private int ht;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before initView, which reads and configures the injected views.
        x.view().inject(this);
        // Registers with the collector; onDestroy removes it again.
        ActivityCollectorUtil.addActivity(this);
        h5Url=getResources().getString(R.string.h5_url);

        mContext=this;
        initView();
    }


    /**
     * Clears all four tab labels so that only the one the click marks afterwards stays
     * highlighted.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);

    }


    /**
     * 单击事件，用于事件绑定
     * @param view
     */
    @Event(value = {R.id.tv_buleback,R.id.sex,R.id.nation,R.id.country,R.id.culture}
    )
    private void testInjectOnClick(View view){
        // Back closes the screen; each filter tab first resets the highlight, marks its own label,
        // then opens its panel.
        switch (view.getId()){
            case R.id.tv_buleback:
                finish();
                break;
            case R.id.sex:
                setSelected();
                sex_text.setSelected(true);

                // The district popup is handed handler, mResume, sex_text and page_param, the same
                // list, label and filter store the dropdown search works with.
                PupUtil.initDistrict(sex,qs_district,mContext,ht,h5Url + "index.php?m=appapi&c=resume&a=resume_list",handler,mResume,sex_text,page_param);
                break;
            case R.id.nation:
                setSelected();
                nation_text.setSelected(true);
                // handler2 replaces experienceResult with a new list. The adapter still holds the
                // empty list from initView(), so the current list is handed to it on every click.
                experienceAdapter.setItems(experienceResult);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext), experienceAdapter, listView, listItem, nation, nation_text, "experience", true);
                break;
            case R.id.country:
                setSelected();
                country_text.setSelected(true);
                // educationAdapter already received its items in handler2, because educationResult
                // is filled in place rather than replaced.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext), educationAdapter, listView, listItem, country, country_text, "education", true);
                break;
            case R.id.culture:
                setSelected();
                culture_text.setSelected(true);
                // The screening grid is given handler3, whose responses replace the list rather
                // than append to it.
                PupUtil.pupGridResume(ll_shaixuan, mContext, mrs, map, mLUser,h5Url,handler3, ht,page_param);
                break;
            default:
                break;

        }
    }


    /**
     * Sets the tab captions, popup height and user, sends the initial requests, builds the list
     * adapter and listeners, prepares the dropdown adapters and screening rows, and handles a key
     * passed in from another screen.
     */
    private void initView() {
        sex_text.setText("期望地区");
        nation_text.setText("工作经验");
        country_text.setText("学历要求");
        double screenHeight = DisplayUtil.getScreenHeight(mContext);
        // Example: a 1920-pixel-high screen gives ht = (int)(1920 * 0.6) = 1152.
        ht= (int) (screenHeight *0.6);
        dbHelper=DBHelper.getInstance();
        // mLUser is read here and used later by the chat button to check the user type.
        mLUser=dbHelper.getLuser();
        RequestParams listParams = new RequestParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
        // The first page has no filters and goes to handler, which appends to mResume. Opened with
        // a key, the key's search below is the first page instead.
        if (!getIntent().getBooleanExtra("fromStartFragment2", false)) {
            HttpUtil.TqGetX(handler,listParams,"UTF-8",1,-1);
        }
        // One request asks for all category aliases at once; handler2 splits the response by
        // alias.
        RequestParams params = new RequestParams(h5Url + "Appapi/Category/getCategory?alias=QS_experience,QS_education,QS_age," +
                "QS_major,QS_wage,QS_jobs_nature,QS_jobtag,QS_resumetag,QS_settr,QS_district");
        HttpUtil.HttpsPostX(handler2,params,"UTF-8",1,-1);
        //填充数据的适配器
        mResume=new ArrayList<Resume>();
        // The cast holds because mResume is assigned an ArrayList on the line above.
        tqAdapter=new TqAdapter<Resume>((ArrayList<Resume>) mResume,R.layout.resume_item) {
            @Override
            public void bindView(ViewHolder holder, final Resume obj) {
                holder.setText(R.id.tv_username,obj.getFullname_());
                // Example: district A, 3 years, Bachelor gives "A | 3 years | Bachelor".
                holder.setText(R.id.tv_middle,obj.getDistrict_cn()+" | "+obj.getExperience_cn()+" | "+obj.getEducation_cn());
                holder.setText(R.id.tv_job,"意向职位："+obj.getIntention_jobs());
                holder.setText(R.id.tv_pay,obj.getWage_cn());
                // A sex value of "1" shows the man icon and any other number shows the woman icon;
                // a non-numeric value makes parseInt throw.
                holder.setImageResource(R.id.iv_sign,Integer.parseInt(obj.getSex())==1?R.mipmap.man:R.mipmap.woman);
                holder.setImageResource3(R.id.iv_icon,obj.getPhotosrc());
                // Only stick "1" gets the top badge; anything else passes resource 0.
                holder.setImageResource(R.id.iv_tagicon,Integer.parseInt(obj.getStick())==1? R.mipmap.top:0);


                // A non-empty strong tag draws the name in the color 0xffffaf24.
                if (!TextUtils.isEmpty(obj.getStrong_tag())){
                    holder.setTextColor(R.id.tv_username,0xffffaf24);
                }

                holder.setOnClickListener(R.id.communicate, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {

                         //判断登录用户身份，utype为2时无聊天权限
                         if (Integer.parseInt(mLUser.getUtype())==2){
                             ConfigUtil.showToast(x.app(),"请登录企业会员");
                         }else{
                             //聊天token
                             MyApp myApp= (MyApp) getApplicationContext();
                             Intent intent = new Intent(getApplication(), ChatActivity.class);
                             intent.putExtra("token", myApp.getToken());
                             intent.putExtra("access_token",myApp.getAccess_token());
                             intent.putExtra("fromResume",false);
                             intent.putExtra("uid", obj.getUid());
                             intent.putExtra("nickname", obj.getFullname_());
                             startActivity(intent);
                         }

                     }
                });

            }
        };

        contentView.setPadding(0,0,0,0);                     //设置适配器左右上下偏离距离
        contentView.setDivider(new ColorDrawable(0xfff3f3f3));
        contentView.setDividerHeight(2);
        // Routes the list's onLoad and PullLoad callbacks to this activity.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);
        // The empty view shows whenever the adapter has no rows, including after a failed search.
        contentView.setEmptyView(findViewById(R.id.empty));
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the resume path, this resume's id and the type
                // "resume".
                Resume obj = (Resume)parent.getItemAtPosition(position);
                Intent intent = new Intent(getApplication(), JobDetailsActivity.class);
                String second_url="index.php?m=appapi&c=resume&a=show&id=";
                intent.putExtra("second_url", second_url);
                intent.putExtra("id", obj.getId());
                intent.putExtra("it_type", "resume");
                startActivity(intent);
            }
        });



        //实例化布局文件
        layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.pup_selectlist, null, false);
        //实例化筛选下拉菜单控件
        dropDownMenu = DropDownMenu.getInstance(getApplication(),
                new DropDownMenu.OnListCkickListence() {

                    // id is the filter value and name is its parameter key.
                    @Override
                    public void search(String id, String name) {
                        // Clearing first makes handler see an empty list when the response
                        // arrives, so nowPage restarts at 1.
                        mResume.clear();
                        tqAdapter.notifyDataSetChanged();
                        String paramString = page_param.getText().toString();
                        List<TypeName> filters=new ArrayList<>();
                        // Example: stored [key=java, experience=3] and a pick of education=5 drop
                        // any old education pair, then append, giving [key=java, experience=3,
                        // education=5]; choosing experience=4 instead replaces experience=3.
                        List<TypeName> storedFilters= JSON.parseArray(paramString, TypeName.class);
                        if (storedFilters!=null){
                            for (TypeName filter:storedFilters){
                                if (!TextUtils.equals(filter.getName(),name)){
                                    filters.add(filter);
                                }
                            }
                        }
                        filters.add(new TypeName(name,id));
                        String jsonString = JSON.toJSONString(filters);
                        LogUtils.LOGI("page_param",jsonString);
                        // The merged list is stored back so that onLoad and the next pick build on
                        // it.
                        page_param.setText(jsonString);

                        // No page parameter is sent, so this is the first page of the filtered
                        // query.
                        RequestParams listParams = new RequestParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
                        for (TypeName filter:filters){
                            listParams.addParameter(filter.getName(),filter.getId());
                        }
                        HttpUtil.TqGetX(handler,listParams,"UTF-8",1,-1);
                    }

                    @Override
                    public void changeSelectPanel(Madapter adapter, View view) {

                    }
                });

        dropDownMenu.setShowShadow(true);
        //初始化条目要显示的name,value
        dropDownMenu.setShowName("name");
        // Menu items are shown by their name field and selected by their code field.
        dropDownMenu.setSelectName("code");

        experienceAdapter = new SearchAdapter(this);
        experienceResult = new ArrayList<Category>();
        // experienceAdapter starts on an empty list; the experience click hands it the list
        // handler2 parsed.
        experienceAdapter.setItems(experienceResult);

        educationAdapter = new SearchAdapter(this);
        // educationResult is not given to its adapter here; handler2 does that after filling it.
        educationResult = new ArrayList<Category>();

        listItem = getLayoutInflater().inflate(R.layout.item_listview, null, false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist, null, false);
        // Every screening row starts at "0" with the any-value label.
        mrs=new ArrayList<>();
        mrs.add(new ResumeScreen("0","性别","sex","不限","sex"));
        mrs.add(new ResumeScreen("0","年龄","age","不限","QS_age"));
        mrs.add(new ResumeScreen("0","专业","major","不限","QS_major"));
        mrs.add(new ResumeScreen("0","期望薪资","wage","不限","QS_wage"));
        mrs.add(new ResumeScreen("0","简历标签","tag","不限","QS_resumetag"));
        mrs.add(new ResumeScreen("0","更新时间","settr","不限","QS_settr"));


        Intent intent = getIntent();

        //判断点击起始fragment输入框时
        boolean fromStartFragment2 = intent.getBooleanExtra("fromStartFragment2", false);
        // Opened with a key: the search box shows it, page_param is seeded with just that key, and
        // handler3 shows the results.
        if (fromStartFragment2){
            String stringExtra = intent.getStringExtra("key");
            et_key.setText(stringExtra);
            LogUtils.LOGI("key",stringExtra);
            listParams = new RequestParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
            listParams.addParameter("key",stringExtra);
            page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",stringExtra))));
            HttpUtil.TqGetX(handler3,listParams,"UTF-8",1,-1);
        }


        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a query, and returning false lets the editor
                // finish its default handling.
                if (actionId==EditorInfo.IME_ACTION_SEARCH){

                    String key = et_key.getText().toString().trim();

                    RequestParams listParams = new RequestParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
                    listParams.addParameter("key",key);
                    // The keyword replaces the stored filters, so onLoad asks for its next pages.
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",key))));
                    HttpUtil.TqGetX(handler3,listParams,"UTF-8",1,-1);

                    // Hides the keyboard once the search is sent.
                    hintKeyBoard();
                }

                return false;
            }
        });


        // The hint shows only while the box is unfocused, so it does not sit under the cursor.
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView textView= (TextView) v;
                if(!hasFocus){
                    textView.setHint("请输入关键字");
                }else{
                    textView.setHint("");
                }
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityCollectorUtil.removeActivity(this);
    }


    /**
     * Page handler: msg.what 1 carries the response text, status 1 means success, and data.resume
     * holds the page's rows.
     */
    private  Handler handler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1){

                // A missing status reads as 0 and takes the failure branch.
                int status=JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status==1){
                    LogUtils.LOGI("download-path",msg.obj.toString());
                    JSONObject jsonObject=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String resume=jsonObject.getJSONArray("resume").toJSONString();

                    //判断是否有下一页
                    isfull = jsonObject.getBooleanValue("isfull");

                    List<Resume> resumes= JSONObject.parseArray(resume,Resume.class);

                    // An emptied list takes the first page of a new query: paging starts over.
                    if (mResume.isEmpty()) nowPage = 1;
                    mResume.addAll(resumes);
                    tqAdapter.notifyDataSetChanged();
                }else{
                    // On failure only the view is refreshed and the list is kept.
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /**
     * Category handler: parses each alias array from data into Category lists and keeps the whole
     * data as map and the district object as qs_district.
     */
    private  Handler handler2=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1){

                int status=JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status==1){
                    JSONObject jsonObject1= JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String QS_experience=jsonObject1.getJSONArray("QS_experience").toJSONString();
                    String QS_education=jsonObject1.getJSONArray("QS_education").toJSONString();
                    String QS_age=jsonObject1.getJSONArray("QS_age").toJSONString();
                    String QS_major=jsonObject1.getJSONArray("QS_major").toJSONString();
                    String QS_wage=jsonObject1.getJSONArray("QS_wage").toJSONString();
                    String QS_jobs_nature=jsonObject1.getJSONArray("QS_jobs_nature").toJSONString();
                    String QS_jobtag=jsonObject1.getJSONArray("QS_jobtag").toJSONString();

                    // The same data object also becomes map for the screening popup.
                    map = JSONObject.toJavaObject(jsonObject1, Map.class);
                    qs_district = jsonObject1.getJSONObject("QS_district");

                    // A new list is assigned here, which is why the experience click passes it to
                    // its adapter each time.
                    experienceResult = JSONObject.parseArray(QS_experience, Category.class);
                    List<Category> educations = JSONObject.parseArray(QS_education, Category.class);
                    // educationResult is added to in place so that it stays the same object across
                    // responses.
                    educationResult.addAll(educations);
                    educationAdapter.setItems(educationResult);

                    wageResult = JSONObject.parseArray(QS_wage, Category.class);
                    // education is parsed from the same QS_education array that fills
                    // educationResult.
                    education = JSONObject.parseArray(QS_education, Category.class);
                    jobtag = JSONObject.parseArray(QS_jobtag, Category.class);
                    xingzhi = JSONObject.parseArray(QS_jobs_nature, Category.class);




                }else{
                    // On failure the server's msg text is shown as a toast.
                    String msg1=JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(), msg1, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });

    /**
     * Search handler. mResume is cleared even when status is not 1, so a failed search leaves the
     * list empty. Paging starts over with the new query.
     */
    private  Handler handler3=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Clearing happens before the status check, so the count starts from zero for the new
            // query.
            if (msg.what==1){

                mResume.clear();
                nowPage = 1;

                int status=JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status==1){

                    JSONObject jsonObject=JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String resume=jsonObject.getJSONArray("resume").toJSONString();
                    //判断是否有下一页
                    isfull = jsonObject.getBooleanValue("isfull");

                    List<Resume> resumes= JSONObject.parseArray(resume,Resume.class);

                    mResume.addAll(resumes);
                    tqAdapter.notifyDataSetChanged();
                }else{
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /**
     * Hides the soft keyboard only when the input method is active and a focused view has a window
     * token; otherwise it does nothing.
     */
    public void hintKeyBoard(){
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //如果window上view获取焦点 && view不为空

        if(imm.isActive()&&getCurrentFocus()!=null){
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken()!=null) {
                //隐藏软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Called by the list at its bottom. Example: after page 1, nowPage becomes 2 and page=2 is
     * sent with every stored filter pair, and handler appends the rows.
     */
    @Override
    public void onLoad() {
        if (!isfull){
            nowPage++;
            String paramString = page_param.getText().toString();
            // A null result sends only the page parameter, which is the unfiltered list.
            List<TypeName> storedFilters= JSON.parseArray(paramString, TypeName.class);

            RequestParams listParams = new RequestParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");

            listParams.addParameter("page",nowPage);
            if (storedFilters!=null){
                for (TypeName filter:storedFilters){
                    listParams.addParameter(filter.getName(),filter.getId());
                }
            }
            HttpUtil.TqGetX(handler,listParams,"UTF-8",1,-1);

            // Loading ends as soon as the request is sent; the rows arrive later through handler.
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        } else{
            // With no more pages, the end-of-data toast appears and loading ends after 2000 ms,
            // without a request.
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
     * Pull-to-refresh sends no request; after 1000 ms it only redraws the current rows and ends
     * the loading state.
     */
    @Override
    public void PullLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        },1000);
    }

}
