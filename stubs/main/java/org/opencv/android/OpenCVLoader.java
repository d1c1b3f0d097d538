/*
 * Loads the natives through openpnp's loader rather than an Android library.
 */
package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader, whose natives exist only for Android. Here the natives
 * come from openpnp's OpenCV build (org.openpnp:opencv), which serves org.opencv.core and imgproc
 * for Linux on x86_64 and aarch64.
 */
public class OpenCVLoader {

    /**
     * Loads the OpenCV natives into this class loader; true when they loaded.
     */
    public static boolean initLocal() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
