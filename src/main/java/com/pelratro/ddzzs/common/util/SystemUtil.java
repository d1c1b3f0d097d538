/*
 * Reports dark mode as true only when the UiModeManager night mode setting is MODE_NIGHT_YES;
 * auto, off, custom and any other value all return false.
 */
package com.pelratro.ddzzs.common.util;

import android.app.UiModeManager;
import android.content.Context;

public class SystemUtil {

    public static boolean isDarkMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        switch (uiModeManager.getNightMode()) {
            // Only the stored setting is read, so auto returns false even while the device is
            // currently dark.
            case UiModeManager.MODE_NIGHT_AUTO:
                // Auto mode
                return false;
            case UiModeManager.MODE_NIGHT_NO:
                // No night mode
                return false;
            case UiModeManager.MODE_NIGHT_YES:
                // Always night mode
                return true;
            default:
            case UiModeManager.MODE_NIGHT_CUSTOM:
                return false;

        }
    }
}
