package com.pelratro.ddzzs.common.match;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 【优化模板匹配器】
 * <p>
 * <p>
 * 功能要点：
 * 1) 图像金字塔降采样加速;
 * 2) 分层多尺度搜索;
 * 3) 动态调整搜索范围.
 */
public class OptimizedTemplateMatcher {

    /**
     * 构建图像金字塔
     *
     * @param src    原始图像
     * @param levels 金字塔层数
     * @return 金字塔图像列表
     */
    private static List<Mat> buildPyramid(Mat src, int levels) {
        // Level 0 is a clone, so pyrDown never writes into the caller's image; levels of 1 or less
        // return only that clone.
        List<Mat> pyramid = new ArrayList<>();
        pyramid.add(src.clone()); // 第0层为原图

        for (int i = 1; i < levels; i++) {
            Mat down = new Mat();
            Imgproc.pyrDown(pyramid.get(i - 1), down);
            pyramid.add(down);
        }
        return pyramid;
    }

    /**
     * 生成尺度序列
     *
     * @param min   最小尺度
     * @param max   最大尺度
     * @param steps 采样步数
     * @return 尺度列表
     */
    private static List<Double> generateScales(double min, double max, int steps) {
        List<Double> scales = new ArrayList<>();
        if (steps <= 0) return scales;
        if (steps == 1) {
            scales.add((min + max) / 2.0);
            return scales;
        }
        // Evenly spaced with both ends included: 0.5 to 2.0 in 10 steps gives 0.5, 0.667, and so
        // on up to 2.0. The last item is set to max so rounding cannot drift past it.
        double step = (max - min) / (steps - 1);
        for (int i = 0; i < steps; i++) {
            double v = min + i * step;
            if (i == steps - 1) v = max; // 最后一项直接取最大尺度
            scales.add(v);
        }
        return scales;
    }

    /**
     * 多尺度匹配，自动根据结果细化搜索
     */
    public static MatchResult optimizedMultiScaleMatch(Mat image, Mat template) {
        // This is the nested MatchResult below, not the package-level class of the same name.
        MatchResult result = new MatchResult();
        int levels = 3; // 金字塔层数
        List<Mat> pyramidImg = buildPyramid(image, levels);
        List<Mat> pyramidTpl = buildPyramid(template, levels);

        // 初始粗搜索（使用最顶层的图像）
        List<Double> coarseScales = generateScales(0.5, 2.0, 10);
        searchLevel(pyramidImg.get(levels - 1), pyramidTpl.get(levels - 1), coarseScales, 1 << (levels - 1), result);
        // 逐层从高到低细化，在已有基础上做精细搜索
        for (int layer = levels - 2; layer >= 0; layer--) {
            // Searches 10% either side of the best scale, clamped to 0.5 to 2.0; a best of 1.0
            // gives 0.9 to 1.1. If no coarse scale fit, bestScale stays 1.0.
            List<Double> fineScales = generateScales(Math.max(0.5, result.bestScale * 0.9), Math.min(2.0, result.bestScale * 1.1), 20);
            searchLevel(pyramidImg.get(layer), pyramidTpl.get(layer), fineScales, 1 << layer, result);
        }
        for (Mat mat : pyramidImg) mat.release();
        for (Mat mat : pyramidTpl) mat.release();
        return result;
    }

    /**
     * levelFactor is how many original pixels one pixel of this level covers (2 to the level), so
     * loc is kept in the original image's pixels whatever level it came from.
     */
    private static void searchLevel(Mat image, Mat template, List<Double> scales, int levelFactor, MatchResult result) {
        for (double scale : scales) {
            Size newSize = new Size(template.cols() * scale, template.rows() * scale);
            // 排除尺寸为 0 或超过图像尺寸的情况
            if (newSize.width <= 0 || newSize.height <= 0 || newSize.width > image.cols() || newSize.height > image.rows())
                continue;

            Mat resized = new Mat();
            Imgproc.resize(template, resized, newSize, 0, 0, Imgproc.INTER_LINEAR);

            Mat resultMat = new Mat();
            Imgproc.matchTemplate(image, resized, resultMat, Imgproc.TM_CCOEFF_NORMED);
            Core.MinMaxLocResult mm = Core.minMaxLoc(resultMat);
            // bestVal carries across levels, so loc is only replaced when a finer level scores
            // higher.
            if (mm.maxVal > result.getBestVal()) {
                result.setBestVal(mm.maxVal);
                result.setLoc(new Point(mm.maxLoc.x * levelFactor, mm.maxLoc.y * levelFactor));
                result.setBestScale(scale);
            }
            resized.release();
            resultMat.release();
        }
    }

    /**
     * 封装匹配结果
     */
    @ToString
    @Getter
    @Setter
    public static class MatchResult {
        private Point loc = new Point(0, 0);
        private double bestScale = 1.0;
        /**
         * Double.MIN_VALUE is the smallest positive double, so zero or negative TM_CCOEFF_NORMED
         * scores never set a result.
         */
        private double bestVal = Double.MIN_VALUE;
    }
}
