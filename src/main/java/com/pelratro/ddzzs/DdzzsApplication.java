/*
 * Sets up process-wide shared state for the app: a static initializer builds three thread pools,
 * and onCreate creates a WeChat API client and registers the app with it. The pools, the client,
 * the config map and TOKEN are public static fields, so other code uses them directly rather than
 * through the Application instance. A broadcast receiver registers the app with WeChat again each
 * time the refresh action arrives.
 */
package com.pelratro.ddzzs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelratro.ddzzs.common.util.DeviceUtil;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.common.util.PrefsUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DdzzsApplication extends Application {
    public static final String TAG = "DDZZS_LOG_TAG";
    // IWXAPI 是第三方app和微信通信的openapi接口
    public static IWXAPI wxApi;
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String CORP_ID = "YOUR_WECHAT_CORP_ID";
    /**
     * Starts as null; nothing in this class assigns it.
     */
    public static String TOKEN ;

    public static ThreadPoolExecutor captureThreadPool;

    public static ThreadPoolExecutor matcherThreadPool;
    public static ExecutorService userRoleConcurrentCaptureThreadPool;
    public static Map<String, String> configMap = new LinkedHashMap<>();

    static {
        int cpuCores = DeviceUtil.getCpuCores();
        Log.d(TAG, String.format("CPU cores:%d", cpuCores));
        // Starts with one thread and adds threads up to cpuCores only after the 200-slot queue is
        // full; when threads and queue are both full, CallerRunsPolicy runs the task on the
        // submitting thread rather than rejecting it.
        captureThreadPool = new ThreadPoolExecutor(1, cpuCores,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(200),
                new ThreadPoolExecutor.CallerRunsPolicy());
        // Holds a fixed cpuCores threads; past 200 queued tasks, work again runs on the caller.
        matcherThreadPool = new ThreadPoolExecutor(cpuCores, cpuCores,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(200),
                new ThreadPoolExecutor.CallerRunsPolicy());

        // Its queue has no bound, so at most three tasks run at once and the rest wait.
        userRoleConcurrentCaptureThreadPool = Executors.newFixedThreadPool(3);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the saved debug-log preference to LogUtil when the app starts.
        LogUtil.setDebugLogEnabled(PrefsUtil.isDebugLogEnabled(this));
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将该app注册到微信
        wxApi.registerApp(APP_ID);

        // On Android 13 and later the export flag is passed explicitly; RECEIVER_EXPORTED lets
        // broadcasts from other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp(APP_ID);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED);
        }else {
            // Older versions take no export flag here.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp(APP_ID);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
    }

}
