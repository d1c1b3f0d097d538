/*
 * Shows and hides a single non-cancelable loading dialog, kept in a static field so dismissLoading
 * can reach it from anywhere.
 */
package com.pelratro.ddzzs.common.util;

import android.app.AlertDialog;
import android.content.Context;

import com.pelratro.ddzzs.R;

public class ProgressDialogUtil {

    private static AlertDialog progressDialog;


    public static void showLoading(Context context) {
        // Closes any dialog still showing before the field is overwritten.
        dismissLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.dialog_loading);
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();
    }

    public static void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
