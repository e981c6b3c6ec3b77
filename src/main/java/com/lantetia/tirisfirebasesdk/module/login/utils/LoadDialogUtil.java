package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time: shown while a request runs, hidden when it ends. */
public class LoadDialogUtil {
    private ProgressDialog progressDialog;

    public void showProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
