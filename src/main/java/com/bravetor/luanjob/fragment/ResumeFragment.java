/*
 * Shows a paged, filterable list of resumes fetched from a server, with keyword search, four
 * filter tabs and a chat button on each row. onViewCreated reads two base URLs and calls initView,
 * which builds the adapter and listeners and sends two requests: the first resume page, answered
 * on handler, and the filter categories, answered on handler2. The chosen filter conditions are
 * kept as a JSON array of name/id pairs in the page_param text view. The dropdown callback, the
 * keyword search and onLoad read or rewrite that array, so later pages repeat the same conditions.
 * handler appends results to mResume, handler3 replaces them, and the isfull flag of each reply
 * stops further paging.
 */
package com.bravetor.luanjob.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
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
import com.bravetor.luanjob.beans.Resume;
import com.bravetor.luanjob.beans.ResumeScreen;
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
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_resume)
public class ResumeFragment extends Fragment implements MyListViewUtils.LoadListener {


    @ViewInject(R.id.et_key)
    private EditText et_key;
    @ViewInject(R.id.tv_buleback)
    private ImageView tv_buleback;

    @ViewInject(R.id.nation)
    private LinearLayout nation;
    @ViewInject(R.id.nation_text)
    private TextView nation_text;
    @ViewInject(R.id.sex)
    private LinearLayout sex;
    @ViewInject(R.id.sex_text)
    private TextView sex_text;
    @ViewInject(R.id.country)
    private LinearLayout country;
    @ViewInject(R.id.country_text)
    private TextView country_text;
    @ViewInject(R.id.culture)
    private LinearLayout culture;
    @ViewInject(R.id.culture_text)
    private TextView culture_text;
    @ViewInject(R.id.empty)
    private LinearLayout empty;

    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    @ViewInject(R.id.ll_shaixuan)
    private LinearLayout ll_shaixuan;
    @ViewInject(R.id.page_param)
    private TextView page_param;//分页参数

    private LUser mLUser;
    private SearchAdapter experienceAdapter;//经验
    private SearchAdapter educationAdapter;//学历
    /**
     * Category lists that back the experience and education dropdown adapters, filled from the
     * category reply in handler2.
     */
    List<Category> experienceResult,educationResult;
    List<Category> xingzhi,wageResult,education,jobtag;

    private DropDownMenu dropDownMenu;
    private View listView;
    private View listItem;//单选的listView
    @ViewInject(R.id.mlv_position)
    private MyListViewUtils contentView;
    private TqAdapter<Resume> tqAdapter;
    private String BaseUrl;
    private String h5Url;
    /**
     * Backing list shared by tqAdapter, handler, handler3 and PupUtil.initDistrict. The handlers
     * change it in place and then notify the adapter, so it must stay the same instance that the
     * adapter was built with.
     */
    private List<Resume> mResume;
    /**
     * Page number last asked for. onLoad raises it before each request, and handler or handler3
     * set it back to 1 when a new query starts.
     */
    private int nowPage = 1;

    /**
     * District tree from the category reply; it stays null until handler2 has stored it.
     */
    private JSONObject qs_district;//地区
    /**
     * Whole category reply as a key/value map, passed to the grid filter popup.
     */
    private Map map;//筛选key-value
    private List<ResumeScreen> mrs;//封装的筛选数据
    /**
     * Set from the isfull flag of the latest list reply; while it is true, onLoad sends no
     * request.
     */
    private Boolean isfull = false;//是否加载全部
    private Context mContext;
    private DBHelper dbHelper;
    private int screenh;//ListView动态的宽高(减去筛选框和搜索框的高度)
    private LinearLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills every @ViewInject field here,
        // so those views exist only after this returns; initView depends on that.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // base_url serves the category request and h5_url the resume list. Both must be read
        // before initView, because it builds its requests from them.
        BaseUrl = getResources().getString(R.string.base_url);
        h5Url = getResources().getString(R.string.h5_url);
        mContext = getActivity();
        initView();
    }

    /**
     * Clears the highlight on all four tab labels, so only the tab marked after this call stays
     * highlighted.
     */
    private void setSelected() {
        sex_text.setSelected(false);
        nation_text.setSelected(false);
        country_text.setSelected(false);
        culture_text.setSelected(false);
    }

    private void initView() {
        dbHelper = DBHelper.getInstance();
        mLUser = dbHelper.getLuser();

        int screenHeight = DisplayUtil.getScreenHeight(getActivity());//屏幕的高度
        // A measure spec of 0 is UNSPECIFIED, which lets the bar report its natural height before
        // layout has run.
        ll_shaixuan.measure(0,0);
        int filterHeight = ll_shaixuan.getMeasuredHeight();//筛选框的高度
        rl_search.measure(0,0);
        int searchHeight = rl_search.getMeasuredHeight();//搜索框的高度
        // The search box height is subtracted twice; for example, a screen of 1920 with a filter
        // bar of 100 and a search box of 120 gives 1920 - 100 - 120 - 120 = 1580.
        screenh = screenHeight - filterHeight - searchHeight - searchHeight;//屏幕高度 - 筛选框的高度 -搜索框的高度
        LogUtils.LOGI("initView-height",""+(filterHeight+searchHeight));
        //ht筛选弹出框的高度(屏幕高度的0.6)
        // ht is the popup height passed to PupUtil, 60% of the screen height. For example, 1920
        // gives 1152.
        ht = (int) (screenHeight * 0.6);
        // The first page is requested without a page parameter. Its reply reaches handler, which
        // sees the still-empty list, sets nowPage to 1 and appends the rows.
        RequestParams params1 = new RequestParams(h5Url+"index.php?m=appapi&c=resume&a=resume_list");//加载列表
        HttpUtil.TqGetX(handler,params1,"UTF-8",1,-1);
        // A single request fetches every category group; handler2 takes the experience, education
        // and district data and the whole map from its reply.
        RequestParams params = new RequestParams(BaseUrl+"Category/getCategory?alias=QS_experience,QS_education,QS_age,QS_major,QS_wage,QS_jobs_nature,QS_jobtag,QS_resumetag,QS_settr,QS_district");//加载筛选
        HttpUtil.HttpsPostX(handler2,params,"UTF-8",1,-1);
        mResume = new ArrayList<>();
        // The adapter is built on mResume itself, so the handlers only need to change that list
        // and call notifyDataSetChanged.
        tqAdapter = new TqAdapter<Resume>((ArrayList<Resume>) mResume,R.layout.resume_item) {
            @Override
            public void bindView(ViewHolder holder, final Resume obj) {
                holder.setText(R.id.tv_username,obj.getFullname_());//姓名
                holder.setText(R.id.tv_middle,obj.getDistrict_cn()+" | "+obj.getExperience_cn()+" | "+ obj.getEducation_cn());
                holder.setText(R.id.tv_job,"意向职位：" + obj.getIntention_jobs());
                holder.setText(R.id.tv_pay,obj.getWage_cn());
                // A sex value of "1" selects the male icon and any other number the female icon. A
                // non-numeric value makes parseInt throw NumberFormatException.
                holder.setImageResource(R.id.iv_sign,Integer.parseInt(obj.getSex()) == 1?R.mipmap.man:R.mipmap.woman);
                holder.setImageResource3(R.id.iv_icon,obj.getPhotosrc());
                // Rows whose stick value is "1" get the top badge; any other value passes resource
                // 0.
                holder.setImageResource(R.id.iv_tagicon,Integer.parseInt(obj.getStick()) == 1?R.mipmap.top:0);
                // Rows with a non-empty strong tag show the name in orange (0xffffaf24).
                if(!TextUtils.isEmpty(obj.getStrong_tag())){
                    holder.setTextColor(R.id.tv_username,0xffffaf24);
                }
                //List-沟通按钮逻辑
                holder.setOnClickListener(R.id.communicate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mLUser is read once in initView. A utype of 2 only shows a toast; any
                        // other type opens ChatActivity with the app's tokens plus this resume's
                        // uid and name.
                        int utype = Integer.parseInt(mLUser.getUtype());
                        if (utype == 2)
                            ConfigUtil.showToast(getActivity(),"请登录企业会员");
                        else{
                            MyApp app = (MyApp) getActivity().getApplicationContext();
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("token", app.getToken());
                            intent.putExtra("access_token", app.getAccess_token());
                            intent.putExtra("fromResume", false);
                            intent.putExtra("uid",obj.getUid());
                            intent.putExtra("nickname",obj.getFullname_());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        contentView.setPadding(0,0,0,0);
        contentView.setDivider(new ColorDrawable(0XFFF3F3F3));
        contentView.setDividerHeight(2);

        // Registers this fragment as the list's load listener, so scrolling to the end calls
        // onLoad and pulling calls PullLoad.
        contentView.setInteface(this);
        contentView.setAdapter(tqAdapter);
        contentView.setEmptyView(empty);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the path prefix and the resume id as separate extras,
                // with "resume" as its type.
                Resume resume = (Resume) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);//H5页面
                intent.putExtra("second_url", "index.php?m=appapi&c=resume&a=show&id=");
                intent.putExtra("id", resume.getId());
                intent.putExtra("it_type", "resume");
                startActivity(intent);
            }
        });
        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pup_selectlist,null,false);
        // Dropdown callback: id is the chosen value and name the parameter it belongs to, for
        // example "experience" or "education".
        dropDownMenu = DropDownMenu.getInstance(getActivity(), new DropDownMenu.OnListCkickListence() {
            @Override
            public void search(String id, String name) {

                // Emptying the list first makes handler treat the reply as a new query, which
                // resets nowPage to 1.
                mResume.clear();tqAdapter.notifyDataSetChanged();
                List<TypeName> ts = new ArrayList<>();//除重复条件的参数
                String jsonPageParam = page_param.getText().toString();
                List<TypeName> list = JSON.parseArray(jsonPageParam,TypeName.class);//存页面已选的筛选条件
                if (list!=null){
                    for (TypeName obj : list) {
                        // A stored condition with the same name as the new one is dropped, so each
                        // name keeps only its latest value. For example, stored [experience=1,
                        // key=abc] and a new experience=2 become [key=abc, experience=2].
                        if(!TextUtils.equals(obj.getName(),name)){//不相等重新存入
                            ts.add(obj);
                        }
                    }
                }
                ts.add(new  TypeName(name,id));//最新的存入
                String json = JSON.toJSONString(ts);
                LogUtils.LOGI("page_param",json);
                page_param.setText(json);

                RequestParams params = new RequestParams(h5Url+"index.php?m=appapi&c=resume&a=resume_list");
                params.addParameter(name,id);//第一次回调存入
                //保存其他的条件
                for (TypeName obj : ts) {
                    params.addParameter(obj.getName(),obj.getId());
                }
                // The request has no page parameter and goes to handler, which fills the list that
                // was just emptied.
                HttpUtil.TqGetX(handler,params,"UTF-8",1,-1);
            }
            @Override
            public void changeSelectPanel(Madapter madapter, View childView) {
            }
        });
        dropDownMenu.setShowShadow(true);
        dropDownMenu.setShowName("name");
        dropDownMenu.setSelectName("code");
        experienceAdapter = new SearchAdapter(getActivity());
        experienceResult = new ArrayList<>();
        experienceAdapter.setItems(experienceResult);

        educationAdapter = new SearchAdapter(getActivity());
        educationResult = new ArrayList<>();
        listItem = getLayoutInflater().inflate(R.layout.item_listview,null,false);
        listView = getLayoutInflater().inflate(R.layout.pup_selectlist,null,false);

        // Six groups for the grid filter popup; for most of them the last argument matches an
        // alias requested in the category call, such as QS_age or QS_wage.
        mrs = new ArrayList<>();
        mrs.add(new ResumeScreen("0","性别","sex","不限","sex"));
        mrs.add(new ResumeScreen("0","年龄","age","不限","QS_age"));
        mrs.add(new ResumeScreen("0","专业","major","不限","QS_major"));
        mrs.add(new ResumeScreen("0","期望薪资","wage","不限","QS_wage"));
        mrs.add(new ResumeScreen("0","简历标签","tag","不限","QS_resumetag"));
        mrs.add(new ResumeScreen("0","更新时间","settr","不限","QS_settr"));

        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. Returning false lets the
                // editor carry on with its default handling.
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    String key = et_key.getText().toString().trim();
                    RequestParams params = new RequestParams(h5Url+"index.php?m=appapi&c=resume&a=resume_list");
                    params.addParameter("key",key);
                    // The keyword replaces the stored conditions, so the next pages ask for the same.
                    page_param.setText(JSON.toJSONString(Collections.singletonList(new TypeName("key",key))));
                    // The keyword reply goes to handler3, which replaces the current rows rather
                    // than appending to them.
                    HttpUtil.TqGetX(handler3,params,"UTF-8",1,-1);
                    hintKeyBoard();//隐藏键盘
                }
                return false;
            }
        });
        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is shown only while the field is not focused.
                if (hasFocus == false) {
                    ((TextView) v).setHint("请输入关键字");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
    }

    @Override
    public void onLoad() {
        if (isfull ==false){
            nowPage += 1;
            // The stored conditions are sent again with the new page number; the null check covers
            // the case where nothing has been stored yet.
            String jsonPageParam = page_param.getText().toString();
            List<TypeName> list = JSON.parseArray(jsonPageParam,TypeName.class);//存页面已选的筛选条件
            RequestParams params = new RequestParams(h5Url + "index.php?m=appapi&c=resume&a=resume_list");
            params.addParameter("page", nowPage);
            if (list != null) {
                for (TypeName obj : list) {
                    params.addParameter(obj.getName(), obj.getId());//保存其他的条件
                }
            }
            HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
            // The loading footer is closed as soon as the request is sent. The rows arrive later
            // through handler, which appends them and notifies the adapter.
            tqAdapter.notifyDataSetChanged();
            contentView.loadComplete();
        }else {
            // When everything has been loaded, the footer stays for two seconds and then closes
            // with a "no more data" toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigUtil.showToast(x.app(), "已经没有数据了");
                    tqAdapter.notifyDataSetChanged();
                    contentView.loadComplete();
                }
            }, 2000);
        }
    }

    @Override
    public void PullLoad() {
        // Pull-to-refresh sends no request; it only ends the refresh animation after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tqAdapter.notifyDataSetChanged();
                contentView.loadComplete();
            }
        }, 1000);

    }

    /**
     * xUtils binds clicks on the four tabs here. By code, sex opens the district popup, nation the
     * experience list, country the education list and culture the grid filter.
     */
    @Event({R.id.sex, R.id.nation, R.id.country,R.id.culture})
    private  void testInjectOnClick(View v){
        switch (v.getId()){
            case R.id.sex://地区
                setSelected();
                sex_text.setSelected(true);
                // The district popup gets handler, mResume and page_param, so its picks append to
                // the shared list and are stored as conditions for paging. qs_district is null if
                // tapped before handler2 has answered.
                PupUtil.initDistrict(sex,qs_district,mContext,ht,h5Url+"index.php?m=appapi&c=resume&a=resume_list",handler,mResume,sex_text,page_param);
                break;
            case R.id.nation://经验
                setSelected();
                nation_text.setSelected(true);
                // The adapter is pointed at experienceResult again on every tap because handler2
                // replaces experienceResult with a new list. Without this, the adapter would keep the
                // empty list given at setup.
                experienceAdapter.setItems(experienceResult);
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()),ScreenUtils.getScreenHeight(getActivity()),experienceAdapter,listView,listItem,nation,nation_text,"experience",true);
                break;
            case R.id.country://学历
                setSelected();
                country_text.setSelected(true);
                // educationAdapter is not rebound here because handler2 fills educationResult in
                // place.
                dropDownMenu.showSelectList(ScreenUtils.getScreenWidth(getActivity()),ScreenUtils.getScreenHeight(getActivity()),educationAdapter,listView,listItem,country,country_text,"education",true);
                break;
            case R.id.culture://筛选
                setSelected();culture_text.setSelected(true);
                // Grid filter results are sent to handler3, so they replace the list instead of
                // being added to it.
                PupUtil.pupGridResume(ll_shaixuan,mContext,mrs,map,mLUser,h5Url,handler3,ht,page_param);
                break;
            default:
        }
    }

    /**
     * Popup height, set in initView to 60% of the screen height and passed to both PupUtil popups.
     */
    private int ht;
    /**
     * Receives list replies for the first page, dropdown searches, district picks and later pages.
     * Only messages with what == 1 are handled; any other message is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1){
                // Only status 1 carries rows; with any other status the list is left as it is and
                // only redrawn.
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1){
                    JSONObject json = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String str = json.getJSONArray("resume").toJSONString();
                    // isfull is taken from each successful reply, so the last page reached decides
                    // whether onLoad may ask for more.
                    isfull = json.getBooleanValue("isfull");
                    List<Resume> list = JSONObject.parseArray(str,Resume.class);
                    // An emptied list takes the first page of a new query: paging starts over.
                    if (mResume.isEmpty()) nowPage = 1;
                    mResume.addAll(list);
                    tqAdapter.notifyDataSetChanged();
                }else {
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });
    /**
     * Receives the category reply sent from initView and stores the district tree, the full map
     * and the experience and education lists used by the filter tabs.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1){
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1) {
                    JSONObject json = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String QS_experience = json.getJSONArray("QS_experience").toJSONString();//经验
                    String QS_education = json.getJSONArray("QS_education").toJSONString();//学历
                    json.getJSONArray("QS_age").toJSONString();//年龄
                    json.getJSONArray("QS_major").toJSONString();//专业
                    String QS_wage = json.getJSONArray("QS_wage").toJSONString();//薪资
                    String QS_jobs_nature = json.getJSONArray("QS_jobs_nature").toJSONString();//工作性质
                    String QS_jobtag = json.getJSONArray("QS_jobtag").toJSONString();//简历标签
                    //全部筛选数据 key-value
                    map = JSONObject.toJavaObject(json, Map.class);
                    qs_district = json.getJSONObject("QS_district");
                    experienceResult = JSONObject.parseArray(QS_experience,Category.class);
                    // The education list is filled in place, so educationAdapter, which already holds
                    // this list, needs no rebinding when the tab is tapped.
                    educationResult.addAll(JSONObject.parseArray(QS_education,Category.class));
                    educationAdapter.setItems(educationResult);
                    wageResult = JSONObject.parseArray(QS_wage,Category.class);
                    education = JSONObject.parseArray(QS_education,Category.class);
                    jobtag = JSONObject.parseArray(QS_jobtag,Category.class);//简历标签
                    xingzhi = JSONObject.parseArray(QS_jobs_nature,Category.class);//工作性质
                }else {
                    // With a non-1 status, the server's msg text is shown as a toast and the
                    // filter data stays empty.
                    String msg1 = JSON.parseObject(msg.obj.toString()).getString("msg");
                    Toast.makeText(x.app(),msg1,Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });
    /**
     * Receives keyword and grid filter replies, which replace the list instead of appending to it.
     */
    private Handler handler3 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1){
                // The list is cleared before the status is checked, so a keyword or grid search
                // replaces the results and paging starts over. A non-1 status leaves the list
                // empty and shows the empty view.
                mResume.clear();//先清空
                nowPage = 1;
                int status = JSON.parseObject(msg.obj.toString()).getIntValue("status");
                if (status == 1){
                    JSONObject json = JSON.parseObject(msg.obj.toString()).getJSONObject("data");
                    String str = json.getJSONArray("resume").toJSONString();
                    // isfull is reset from this reply, so paging after a new search follows the
                    // new result set.
                    isfull = json.getBooleanValue("isfull");
                    List<Resume> list = JSONObject.parseArray(str,Resume.class);
                    mResume.addAll(list);
                    tqAdapter.notifyDataSetChanged();
                }else {
                    tqAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });
    /**
     * 隐藏软键盘
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
