/*
 * Shows and hides one reusable progress dialog for subclasses, and dismisses it when the activity
 * is destroyed.
 */
package com.bravetor.luanjob.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Superclass of the WebView screens: a progress dialog shown while a page loads.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public void showProgress(String message) {
        // Created once and reused, so later calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(message);
        // Not shown while the activity is finishing or when it is already showing.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void removeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive its window.
        removeProgress();
        super.onDestroy();
    }
}
