/*
 * Builds binary masks from an HSV Mat with OpenCV inRange, where pixels inside the bounds become
 * 255 and all others become 0.
 */
package com.pelratro.ddzzs.common.util;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class ColorDetector {

    /**
     * 检测HSV图像中的红色区域，返回二值化掩码
     */
    public static Mat detectRed(Mat hsv) {
        // 红色在HSV中分两段
        Scalar lower1 = new Scalar(0, 50, 50);
        Scalar upper1 = new Scalar(10, 255, 255);
        Mat mask1 = new Mat();
        Core.inRange(hsv, lower1, upper1, mask1);

        // OpenCV 8-bit hue runs from 0 to 180 and red sits at both ends, so this second band
        // catches the hues the first misses; both bands need saturation and value of at least 50.
        Scalar lower2 = new Scalar(160, 50, 50);
        Scalar upper2 = new Scalar(180, 255, 255);
        Mat mask2 = new Mat();
        Core.inRange(hsv, lower2, upper2, mask2);

        // 用位运算合并两个掩码
        Mat result = new Mat();
        Core.bitwise_or(mask1, mask2, result);
        return result;
    }

    /**
     * 检测HSV图像中的黑色区域，返回二值化掩码
     */
    public static Mat detectBlack(Mat hsv) {
        // 黑色特征：低亮度(V <= 50)
        // 不限制H（色相），因为黑色没有色相
        Scalar lower = new Scalar(0, 0, 0);
        Scalar upper = new Scalar(180, 255, 50);

        Mat mask = new Mat();
        Core.inRange(hsv, lower, upper, mask);

        return mask;
    }
}
