/*
 * Reports the default display's full pixel size from its real metrics instead of the app window's,
 * so system bars count in both width and height.
 */
package com.pelratro.ddzzs.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayMetricsHelper {

    public static int getScreenWidthPx(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * The whole screen's height, the navigation bar included.
     */
    public static int getHeightWithVirtualKey(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A new metrics object is filled on every call, and width and height follow the current
        // rotation, so they swap when the screen turns.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
