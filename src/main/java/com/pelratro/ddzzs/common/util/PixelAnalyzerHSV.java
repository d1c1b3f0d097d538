/*
 * Measures what fraction of a bitmap's pixels are red and what fraction are dark, in HSV space,
 * returning {red, black} as fractions from 0 to 1. The short overload fixes the thresholds and
 * calls the parameterised one, which blurs, converts, builds masks and counts.
 */
package com.pelratro.ddzzs.common.util;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 使用HSV色彩空间的红、黑色像素分析器
 */
public class PixelAnalyzerHSV {

    public static double[] calculateRedAndBlackPercentagesHSV(Bitmap image, int redHue1Start, int redHue1End,
                                                              int redHue2Start, int redHue2End, int minSaturation,
                                                              int minValue, int blackValueThreshold) {
        // Null yields {0, 0}, the same as an empty image, so a caller comparing the two values
        // sees a tie.
        if (image == null) {
            return new double[]{0.0, 0.0};
        }

        // 转换Bitmap为OpenCV Mat
        Mat mat = new Mat();
        Utils.bitmapToMat(image, mat);

        // 高斯模糊，减少噪点
        Imgproc.GaussianBlur(mat, mat, new Size(5, 5), 0);

        // 转换到HSV色彩空间
        Mat hsvMat = new Mat();
        Imgproc.cvtColor(mat, hsvMat, Imgproc.COLOR_RGB2HSV);

        // 红色范围（HSV）
        Scalar redLower1 = new Scalar(redHue1Start, minSaturation, minValue);
        // Hue in 8-bit OpenCV HSV spans 0..180 and red wraps around 0, so two hue bands are masked
        // and OR'd together; inRange bounds are inclusive.
        Scalar redUpper1 = new Scalar(redHue1End, 255, 255);
        Scalar redLower2 = new Scalar(redHue2Start, minSaturation, minValue);
        Scalar redUpper2 = new Scalar(redHue2End, 255, 255);

        // 创建红色掩码
        Mat redMask1 = new Mat();
        Mat redMask2 = new Mat();
        Mat redMask = new Mat();
        Core.inRange(hsvMat, redLower1, redUpper1, redMask1);
        Core.inRange(hsvMat, redLower2, redUpper2, redMask2);
        Core.bitwise_or(redMask1, redMask2, redMask);

        // 黑色范围（HSV）
        // 黑色在HSV中通常是：低明度，任意饱和度
        Scalar blackLower = new Scalar(0, 0, 0);
        // Black is any pixel with value at most blackValueThreshold. With the defaults, a red
        // pixel of value exactly 100 counts as both red and black, so the two fractions can sum
        // above 1.
        Scalar blackUpper = new Scalar(180, 255, blackValueThreshold);

        // 创建黑色掩码
        Mat blackMask = new Mat();
        Core.inRange(hsvMat, blackLower, blackUpper, blackMask);

        // 获取总像素数
        int totalPixels = hsvMat.rows() * hsvMat.cols();

        // 计算红色像素数
        int redPixels = Core.countNonZero(redMask);
        // 计算黑色像素数
        int blackPixels = Core.countNonZero(blackMask);

        // 释放资源
        mat.release();
        // The counts were taken above, so the Mats can be freed before the division.
        hsvMat.release();
        redMask1.release();
        redMask2.release();
        redMask.release();
        blackMask.release();

        // 计算百分比
        double redPercentage = totalPixels > 0 ? (double) redPixels / totalPixels : 0.0;
        // For example, 100 red pixels out of 400 give 0.25; an image with no pixels gives 0.0
        // instead of dividing by zero.
        double blackPercentage = totalPixels > 0 ? (double) blackPixels / totalPixels : 0.0;

        return new double[]{redPercentage, blackPercentage};
    }

    public static double[] calculateRedAndBlackPercentagesHSV(Bitmap image) {
        // 红色范围1 (HSV)
        final int RED_H1_START = 0;
        final int RED_H1_END = 10;
        // 红色范围2 (HSV)
        final int RED_H2_START = 160;
        final int RED_H2_END = 180;
        // 最小饱和度 - 过滤掉灰度像素
        final int MIN_SATURATION = 100;
        // 最小明度 - 过滤掉过暗的像素
        final int MIN_VALUE = 100;
        // 黑色最大明度 - 用于识别黑色像素
        final int BLACK_VALUE_THRESHOLD = 100;
        // Every caller of this overload shares these fixed red and black definitions.
        return calculateRedAndBlackPercentagesHSV(image, RED_H1_START, RED_H1_END, RED_H2_START, RED_H2_END, MIN_SATURATION, MIN_VALUE, BLACK_VALUE_THRESHOLD);
    }

}
