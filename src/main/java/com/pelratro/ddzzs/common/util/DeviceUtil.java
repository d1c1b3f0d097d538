/*
 * Reads basic device facts: the processor count the runtime reports, and the brand and model
 * strings from the build properties.
 */
package com.pelratro.ddzzs.common.util;

import android.os.Build;

public class DeviceUtil {

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
