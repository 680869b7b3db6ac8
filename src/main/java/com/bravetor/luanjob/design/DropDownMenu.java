/*
 * Shows a filter's options in a full-width popup below a filter bar. The caller passes a
 * pre-inflated list layout and an optional "any" row; each call detaches them from their previous
 * parent and reuses them. Picking an option writes its display property into the label, lets the
 * listener update the panel, dismisses the popup, and then calls search with the option's value
 * property and the filter's parameter name. Both properties are read through reflective getter
 * calls named by showName and selectName. Only one popup is held; opening another first closes the
 * one showing.
 */
package com.bravetor.luanjob.design;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravetor.luanjob.R;


/**
 * 筛选栏的下拉选择菜单
 */
public class DropDownMenu {
    private OnListCkickListence mListener;
    /**
     * When true, the popup covers the screen below the anchor with a dimmed background that closes
     * the popup when tapped.
     */
    private boolean showShadow;
    /**
     * Property names turned into getter calls; the defaults read getName for the label and getCode
     * for the search value.
     */
    private String showName = "name";
    private String selectName = "code";
    private PopupWindow popupWindow;

    public interface OnListCkickListence {
        void search(String code, String paramName);

        void changeSelectPanel(Madapter adapter, View view);
    }

    private DropDownMenu(OnListCkickListence listener) {
        mListener = listener;
    }

    public static DropDownMenu getInstance(Context context, OnListCkickListence listener) {
        return new DropDownMenu(listener);
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    /**
     * 在anchor下方弹出选项列表；showAll为true时列表上方多一项"不限"（listItem），选中即取消该条件
     */
    public void showSelectList(int screenW, int screenH, final Madapter adapter, View listView, View listItem,
                               LinearLayout anchor, final TextView label, final String paramName, boolean showAll) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The same view objects come back on every call. Detaching them first avoids the exception
        // thrown when a view that still has a parent is added again.
        detach(listView);
        detach(listItem);
        LinearLayout root = (LinearLayout) listView;
        // The text is saved only on first use, so the tag keeps the filter's original title after
        // later picks have changed the label. The "不限" row restores that title.
        if (label.getTag() == null) {
            label.setTag(label.getText().toString());
        }
        if (showAll) {
            ((TextView) listItem.findViewById(R.id.tv_item)).setText("不限");
            // Index 0 puts the "不限" row above the ListView. It sits outside the list, so adapter
            // positions are not shifted.
            root.addView(listItem, 0);
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    label.setText(label.getTag().toString());
                    popupWindow.dismiss();
                    // An empty code tells search that the filter is cleared.
                    mListener.search("", paramName);
                }
            });
        }
        ListView lv = (ListView) root.findViewById(R.id.lv_select);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                label.setText(property(item, showName));
                // The order matters: label and panel are updated and the popup is dismissed before
                // search runs with the value read from the same item.
                mListener.changeSelectPanel(adapter, view);
                popupWindow.dismiss();
                mListener.search(property(item, selectName), paramName);
            }
        });
        // Because root is reused, the dim colour and click handler left by an earlier shadowed
        // call are cleared first. Without shadow, the popup then wraps its content on a
        // transparent background.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        root.setBackgroundColor(0);
        root.setOnClickListener(null);
        if (showShadow) {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            // The space below the anchor. Example: screenH 1920, anchor top 300 and anchor height
            // 100 give 1520, so the popup fills the rest of the screen. A result of zero or less
            // keeps WRAP_CONTENT.
            int below = screenH - loc[1] - anchor.getHeight();
            if (below > 0) {
                height = below;
            }
            // Black at alpha 0x66, roughly 40% opacity.
            root.setBackgroundColor(0x66000000);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        // Focusable, so the popup takes touches and key events while shown.
        popupWindow = new PopupWindow(root, screenW, height, true);
        // A transparent background drawable keeps the look unchanged while letting outside touches
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        int[] win = new int[2];
        anchor.getLocationInWindow(win);
        // The x offset cancels the anchor's position in the window. Example: an anchor at x = 40
        // gives an offset of -40, so a popup screenW wide starts at the left edge.
        popupWindow.showAsDropDown(anchor, -win[0], 0);
    }

    private static void detach(View v) {
        // Only a ViewGroup parent can remove a child; a view with no parent is left as it is.
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** 按属性名读取选项的值（getter） */
    private static String property(Object item, String name) {
        try {
            // Builds the getter name by capitalising the first letter, so "code" becomes getCode.
            // A null value, or a getter that is missing, inaccessible or throws, yields "" and
            // never an exception.
            Object value = item.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(item);
            return value == null ? "" : value.toString();
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
