/*
 * Builds the filter popups for the list pages and the job promotion popup. The active filters are
 * kept as a JSON array of TypeName in the text of a page_param TextView. Each popup reads that
 * list, replaces its own parameters through putParam, writes the list back, and then requests the
 * list with every pair as a query parameter. Replies reach the caller's handler as what 1 and
 * errors as what -1. Job grid choices are also kept in the static reset array between popups, and
 * resume choices are stored back into their ResumeScreen objects.
 */
package com.bravetor.luanjob.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravetor.luanjob.R;
import com.bravetor.luanjob.design.Madapter;
import com.bravetor.luanjob.activity.ResumePkgActivity;
import com.bravetor.luanjob.beans.Category;
import com.bravetor.luanjob.beans.LUser;
import com.bravetor.luanjob.beans.Promotion;
import com.bravetor.luanjob.beans.ResumeScreen;
import com.bravetor.luanjob.design.SearchAdapter;
import com.bravetor.luanjob.listener.TypeName;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 列表页的地区、综合筛选弹窗和职位推广弹窗。筛选条件存在page_param（TypeName的JSON列表）里
 */
public class PupUtil {
    private static final String JOBS_LIST = "index.php?m=appapi&c=jobs&a=jobs_list";
    private static final String RESUME_LIST = "index.php?m=appapi&c=resume&a=resume_list";
    /**
     * The kept selection for each job grid group, in the order nature, education, experience,
     * jobtag; -1 means nothing chosen. pupGrid starts from a copy, and only confirming writes it
     * back.
     */
    private static int[] reset = {-1, -1, -1, -1};

    /**
     * One setter per group, so callers can preset or clear a kept choice before the grid opens.
     */
    public static void setReset1(int i) {
        reset[0] = i;
    }

    public static void setReset2(int i) {
        reset[1] = i;
    }

    public static void setReset3(int i) {
        reset[2] = i;
    }

    public static void setReset4(int i) {
        reset[3] = i;
    }

    /** 地区选择：district = 地区id，结果交给追加数据的handler前先清空列表 */
    public static void initDistrict(View view, JSONObject qs_district, Context context, int height, final String url,
                                    final Handler handler, final List list, final TextView textView, final TextView page_param) {
        // Without district data no popup opens.
        if (qs_district == null) {
            return;
        }
        // The first call stores the label's original text in its tag, so choosing "不限" later
        // restores it.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText().toString());
        }
        final List<Category> items = new ArrayList<>();
        // Each entry becomes a Category with the key as id and the value, as text, as its name.
        for (Map.Entry<String, Object> e : qs_district.entrySet()) {
            items.add(new Category(e.getKey(), String.valueOf(e.getValue())));
        }
        Collections.sort(items, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                // Ids are compared as numbers, so every key must parse as a long or the sort
                // throws. Example: keys "12" and "3" sort as 3, 12, where text order would put
                // "12" first.
                return Long.compare(Long.parseLong(a.getId()), Long.parseLong(b.getId()));
            }
        });
        // Position 0 is "不限" with an empty id, which putParam treats as removing district.
        items.add(0, new Category("", "不限"));
        SearchAdapter adapter = new SearchAdapter(context);
        adapter.setItems(items);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pup_selectlist, null, false);
        root.setBackgroundColor(0x66000000);
        ListView lv = (ListView) root.findViewById(R.id.lv_select);
        lv.setAdapter(adapter);
        final PopupWindow pw = dropDown(root, view, height);
        // root fills the area below the anchor, so a tap on it outside the list dismisses the
        // popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Category c = items.get(position);
                // Example: choosing a district named B shows B on the label, while choosing
                // position 0 shows the stored original text.
                textView.setText(position == 0 ? textView.getTag().toString() : c.getName());
                pw.dismiss();
                List<TypeName> params = readParams(page_param);
                putParam(params, "district", c.getId());
                writeParams(page_param, params);
                // Wraps the caller's handler. On a successful reply (what 1) list is emptied
                // first, so rows for the new district do not follow the old ones; errors pass
                // through unchanged.
                Handler clearing = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 1) {
                            list.clear();
                        }
                        // dispatchMessage calls the caller's handler directly on the main thread
                        // instead of queueing a second message.
                        handler.dispatchMessage(Message.obtain(handler, msg.what, msg.obj));
                        return true;
                    }
                });
                // url is the full list address from the caller, unlike the grids, which add
                // JOBS_LIST or RESUME_LIST to a base.
                request(url, params, clearing);
            }
        });
    }

    /** 职位综合筛选：工作性质、学历、经验、标签，值为分类id */
    public static void pupGrid(View view, int height, Context context, List<Category> nature, List<Category> education,
                               List<Category> experience, List<Category> jobtag, final String h5_url, final Handler handler,
                               final TextView page_param) {
        // The parameter names line up by index with lists and with the group titles below.
        final String[] params = {"nature", "education", "experience", "jobtag"};
        final List<List<Category>> lists = new ArrayList<>();
        lists.add(nature);
        lists.add(education);
        lists.add(experience);
        lists.add(jobtag);
        // The chooser edits a copy, so closing the popup without confirming keeps the stored
        // choices.
        final int[] sel = reset.clone();
        // none is -1, so tapping a selected cell or pressing reset leaves that group with no
        // choice.
        final GridChooser chooser = new GridChooser(context, view, height,
                new String[]{"工作性质", "学历要求", "工作经验", "职位标签"}, lists, sel, -1);
        chooser.sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset = sel.clone();
                List<TypeName> list = readParams(page_param);
                for (int i = 0; i < params.length; i++) {
                    // A chosen group sends its Category id, and an unchosen one (-1) removes that
                    // parameter. Example: sel {1, -1, 0, -1} sends the second nature option's id
                    // and the first experience option's id, and removes education and jobtag.
                    putParam(list, params[i], sel[i] >= 0 ? lists.get(i).get(sel[i]).getId() : null);
                }
                writeParams(page_param, list);
                chooser.pw.dismiss();
                request(h5_url + JOBS_LIST, list, handler);
            }
        });
    }

    /** 简历综合筛选：每项第一个选项是"不限"（值"0"），选中的值记在ResumeScreen里 */
    public static void pupGridResume(View view, Context context, final List<ResumeScreen> screens, Map map, LUser user,
                                     final String h5Url, final Handler handler, int height, final TextView page_param) {
        // With no option map nothing is shown.
        if (map == null) {
            return;
        }
        final List<List<Category>> lists = new ArrayList<>();
        String[] titles = new String[screens.size()];
        // Java fills new int arrays with zeros, so a group whose stored value matches no option
        // starts on "不限" at position 0.
        final int[] sel = new int[screens.size()];
        for (int i = 0; i < screens.size(); i++) {
            ResumeScreen rs = screens.get(i);
            titles[i] = rs.getTitle();
            List<Category> options = new ArrayList<>();
            // Every group starts with "不限", whose id is "0".
            options.add(new Category("0", rs.getDefaultName()));
            // sex has fixed options. Other aliases take their options from map, turned into
            // Category objects by a JSON round trip, and an alias missing from map offers only
            // "不限".
            if ("sex".equals(rs.getAlias())) {
                options.add(new Category("1", "男"));
                options.add(new Category("2", "女"));
            } else if (map.get(rs.getAlias()) != null) {
                options.addAll(JSON.parseArray(JSON.toJSONString(map.get(rs.getAlias())), Category.class));
            }
            // The option whose id equals the screen's stored value becomes selected; if several
            // match, the last one wins.
            for (int k = 0; k < options.size(); k++) {
                if (options.get(k).getId().equals(rs.getValue())) {
                    sel[i] = k;
                }
            }
            lists.add(options);
        }
        // none is 0 here, so deselecting or resetting returns a group to "不限" instead of leaving
        // it empty.
        final GridChooser chooser = new GridChooser(context, view, height, titles, lists, sel, 0);
        chooser.sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TypeName> list = readParams(page_param);
                for (int i = 0; i < screens.size(); i++) {
                    // The chosen id, "0" included, is stored in the ResumeScreen so the next popup
                    // opens on it. Only a choice past position 0 becomes a request parameter, and
                    // "不限" removes it.
                    String value = lists.get(i).get(sel[i]).getId();
                    screens.get(i).setValue(value);
                    putParam(list, screens.get(i).getParam(), sel[i] > 0 ? value : null);
                }
                writeParams(page_param, list);
                chooser.pw.dismiss();
                request(h5Url + RESUME_LIST, list, handler);
            }
        });
    }

    /** 职位推广：列出推广方案，点击进入购买页 */
    public static void initPupTwo(View view, List<Promotion> promotions, final Context context, int width,
                                  final String jobId, final String jobName) {
        // No promotions gives a toast and no popup.
        if (promotions == null || promotions.isEmpty()) {
            ConfigUtil.showToast(context, "暂无推广方案");
            return;
        }
        final List<Promotion> items = promotions;
        View root = LayoutInflater.from(context).inflate(R.layout.pup_mul_list, null, false);
        ((TextView) root.findViewById(R.id.pup_title)).setText("职位推广");
        List<String> labels = new ArrayList<>();
        for (Promotion p : items) {
            // Rows are built in the order of items, so a tapped position picks the matching
            // Promotion.
            labels.add(p.getName() + "    ￥" + p.getPrice());
        }
        ListView lv = (ListView) root.findViewById(R.id.pup_list);
        lv.setAdapter(new ArrayAdapter<String>(context, R.layout.item_listview, R.id.tv_item, labels));
        final PopupWindow pw = popup(root, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Promotion p = items.get(position);
                Intent intent = new Intent(context, ResumePkgActivity.class);
                // ResumePkgActivity gets the scheme's name and type, plus the job's id and name as
                // click_id and click_name.
                intent.putExtra("title", p.getName());
                intent.putExtra("type", p.getType());
                intent.putExtra("click_id", jobId);
                intent.putExtra("click_name", jobName);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                pw.dismiss();
            }
        });
        pw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /** A focusable popup that closes on an outside touch. */
    static PopupWindow popup(View content, int width, int height) {
        // Focusable, so the popup takes touch and key input, back included.
        PopupWindow pw = new PopupWindow(content, width, height, true);
        // A background drawable, here a fully transparent one, is what lets outside touches and
        // back dismiss the window on older platform versions.
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setOutsideTouchable(true);
        return pw;
    }

    /**
     * Full width at the given height, shown under the anchor and shifted left by the anchor's x in
     * its window so it starts at the window's left edge. Example: an anchor at x 120 gets an
     * offset of -120.
     */
    private static PopupWindow dropDown(View content, View anchor, int height) {
        PopupWindow pw = popup(content, ViewGroup.LayoutParams.MATCH_PARENT, height);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        pw.showAsDropDown(anchor, -loc[0], 0);
        return pw;
    }

    private static List<TypeName> readParams(TextView page_param) {
        // A null parse result becomes an empty list, and every read builds a fresh list, so
        // changes reach page_param only through writeParams.
        List<TypeName> list = JSON.parseArray(page_param.getText().toString(), TypeName.class);
        return list == null ? new ArrayList<TypeName>() : list;
    }

    private static void writeParams(TextView page_param, List<TypeName> list) {
        page_param.setText(JSON.toJSONString(list));
    }

    /** 去掉同名条件，value非空时追加新值 */
    private static void putParam(List<TypeName> list, String name, String value) {
        // Walking backwards keeps a removal from skipping the next element, so every entry with
        // this name goes. Example: [district 5, nature 2] with nature "3" becomes [district 5,
        // nature 3], and with null it becomes [district 5].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (name.equals(list.get(i).getName())) {
                list.remove(i);
            }
        }
        if (value != null && value.length() > 0) {
            list.add(new TypeName(name, value));
        }
    }

    private static void request(String url, List<TypeName> list, Handler handler) {
        RequestParams params = new RequestParams(url);
        // Every pair becomes a query parameter of the GET, in list order.
        for (TypeName t : list) {
            params.addParameter(t.getName(), t.getId());
        }
        HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
    }

    /** 分组网格选择弹窗：sel[i]为第i组选中的位置，重置时回到none */
    private static class GridChooser {
        final PopupWindow pw;
        /**
         * sure is left for the caller to wire up; the chooser itself handles only cell taps and
         * reset.
         */
        final View sure;

        GridChooser(Context context, View anchor, int height, String[] titles, List<List<Category>> lists,
                    final int[] sel, final int none) {
            View root = LayoutInflater.from(context).inflate(R.layout.pup_grid, null, false);
            LinearLayout box = (LinearLayout) root.findViewById(R.id.ll_grids);
            // Padding and spacing are given in dp and scaled by density. Example: at density 2,
            // the 10 dp top padding is 20 px.
            float dp = context.getResources().getDisplayMetrics().density;
            final List<BaseAdapter> adapters = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                final int group = i;
                TextView title = new TextView(context);
                title.setText(titles[i]);
                title.setTextColor(0xff333333);
                title.setPadding(0, (int) (10 * dp), 0, (int) (6 * dp));
                box.addView(title);
                // Uses the same full-height measure as MultiListView, so each grid shows all its
                // rows and none scrolls on its own.
                GridView grid = new GridView(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                    }
                };
                grid.setNumColumns(3);
                grid.setHorizontalSpacing((int) (8 * dp));
                grid.setVerticalSpacing((int) (8 * dp));
                final Madapter<Category> adapter = new Madapter<Category>() {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_text, parent, false);
                        }
                        TextView tv = (TextView) convertView;
                        // A cell is highlighted when its group's sel equals its position; sel is
                        // the caller's array, which the caller reads on confirm.
                        boolean on = sel[group] == position;
                        tv.setText(getItem(position).getName());
                        tv.setSelected(on);
                        tv.setBackgroundColor(on ? 0xffff8a00 : 0xfff3f3f3);
                        tv.setTextColor(0xff333333);
                        return tv;
                    }
                };
                adapter.setItems(lists.get(i));
                adapters.add(adapter);
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Tapping the selected cell sets the group back to none, and tapping
                        // another cell selects it; the redraw moves the highlight.
                        sel[group] = sel[group] == position ? none : position;
                        adapter.notifyDataSetChanged();
                    }
                });
                box.addView(grid);
            }
            root.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset only changes sel and redraws; nothing is sent until the caller's sure
                    // handler runs.
                    for (int i = 0; i < sel.length; i++) {
                        sel[i] = none;
                    }
                    for (BaseAdapter a : adapters) {
                        a.notifyDataSetChanged();
                    }
                }
            });
            sure = root.findViewById(R.id.btn_sure);
            // The popup shows as soon as the chooser is built.
            pw = dropDown(root, anchor, height);
        }
    }
}
