/*
 * Reads the running app's own package info through the PackageManager to return its version code
 * or version name, falling back to 0 or an empty string when the lookup fails.
 */
package com.pelratro.ddzzs.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Objects;

public class AppUtil {

    /**
     * 获取版本码
     *
     * @param context 上下文对象
     * @return 版本码
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the full long version code is read; older releases only offer the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the error is logged and 0 is returned; requireNonNull throws if
            // the exception carries no message.
            Log.e("", Objects.requireNonNull(e.getMessage()));
        }
        return appVersionCode;
    }

    /**
     * 获取版本名
     *
     * @param context 上下文对象
     * @return 版本名
     */
    public static String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", Objects.requireNonNull(e.getMessage()));
        }
        return appVersionName;
    }
}
