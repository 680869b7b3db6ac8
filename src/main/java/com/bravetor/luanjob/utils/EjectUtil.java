/*
 * Shows a centred popup of job actions built from needs. On a choice it dismisses the popup and
 * sends a GET to the company API for that action on jobId, with the stored cookies. The reply
 * reaches handler as what 1, and a failure as what -1.
 */
package com.bravetor.luanjob.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.Need;
import com.bravetor.luanjob.beans.TUser;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位"更多"弹窗：关闭、删除、恢复，请求结果以what=1交给handler
 */
public class EjectUtil {
    /**
     * Indexed by Need id: 1 close, 2 delete, 3 restore; slot 0 is never used, because id 0 names
     * the title.
     */
    private static final String[] ACTIONS = {null, "jobs_close", "jobs_delete", "jobs_restore"};

    public static void initPopWindow(View view, int layout, Context context, int width, List<Need> needs,
                                     final String baseUrl, final String jobId, final Handler handler) {
        View root = LayoutInflater.from(context).inflate(layout, null, false);
        final List<Need> options = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        TextView title = (TextView) root.findViewById(R.id.pup_title);
        for (Need n : needs) {
            // Id 0 sets the title, ids 1 to 3 become options, and any other id, negative or 4 and
            // up, is dropped. options and labels grow together, so a list position maps back to
            // its Need.
            if (n.getId() == 0) {
                title.setText(n.getName());
            } else if (n.getId() > 0 && n.getId() < ACTIONS.length) {
                options.add(n);
                labels.add(n.getName());
            }
        }
        ListView lv = (ListView) root.findViewById(R.id.pup_list);
        lv.setAdapter(new ArrayAdapter<String>(context, R.layout.item_listview, R.id.tv_item, labels));
        final PopupWindow pw = PupUtil.popup(root, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                pw.dismiss();
                // Example: a chosen Need with id 2 makes the action jobs_delete, and the job goes
                // along as parameter id.
                RequestParams params = new RequestParams(baseUrl + "index.php?m=appapi&c=company&a=" + ACTIONS[options.get(position).getId()]);
                params.addParameter("id", jobId);
                for (TUser user : DBHelper.getInstance().getAppCookies()) {
                    params.addHeader("Cookie", user.getName() + "=" + user.getRole());
                }
                HttpUtil.TqGetX(handler, params, "UTF-8", 1, -1);
            }
        });
        // Shown at the window centre; view only supplies the window to show in.
        pw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
