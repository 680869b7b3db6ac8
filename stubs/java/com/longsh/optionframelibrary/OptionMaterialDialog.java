// Stand-in for OptionFrame's OptionMaterialDialog (not served): a plain AlertDialog with two buttons.
package com.longsh.optionframelibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Setters store each value and return this for chaining, and show() builds and shows a new
 * AlertDialog from them, placing the negative button left of the positive one and leaving out any
 * button whose text was never set.
 */
public class OptionMaterialDialog {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positive;
    private View.OnClickListener negative;
    private boolean cancelOutside = true;
    private DialogInterface.OnDismissListener dismissListener;
    private AlertDialog dialog;

    public OptionMaterialDialog(Context context) {
        this.context = context;
    }

    public OptionMaterialDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public OptionMaterialDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public OptionMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positive = listener;
        return this;
    }

    public OptionMaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negative = listener;
        return this;
    }

    public OptionMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        cancelOutside = cancel;
        return this;
    }

    public OptionMaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public void show() {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        addButton(buttons, negativeText, negative);
        addButton(buttons, positiveText, positive);
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(buttons).create();
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        if (text == null) {
            return;
        }
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(listener);
        parent.addView(b);
    }
}
