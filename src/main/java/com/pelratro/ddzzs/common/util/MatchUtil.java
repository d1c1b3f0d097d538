/*
 * Finds where an icon template occurs in a screen bitmap using OpenCV normalized correlation and
 * turns the hits into MatchResult objects. match converts the bitmap to a blurred grayscale Mat
 * and passes it to matchWithGrayBg, which downsamples a copy to the icon's cached template level.
 * matchWithGrayBgPyramid instead picks a level that is already downsampled. Both then run the same
 * peak-extraction loop and, for icons named "D" and "X", drop hits by comparing the red and black
 * pixel shares of the full-resolution crop. find and calculateRatio search over icon scales for
 * the best score, or for the scale at which the icon matches best.
 */
package com.pelratro.ddzzs.common.util;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.pelratro.ddzzs.common.Area;
import com.pelratro.ddzzs.common.match.MatchIcon;
import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.common.match.MatchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.StopWatch;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MatchUtil {

    /**
     * Bounds of the icon scale factors that find tries, stepping down from MAX_RATIO by 0.02.
     */
    public static final float MAX_RATIO = 1.3f;
    public static final float MIN_RATIO = 0.5f;

    /**
     * TM_CCOEFF_NORMED gives scores from -1 to 1 with higher meaning more similar, which is why
     * every loop below takes maxVal and maxLoc and compares them with the icon threshold.
     */
    public static final int MATCH_METHOD = Imgproc.TM_CCOEFF_NORMED;

    public static final String TAG = "DDZZS_LOG_TAG";

    /**
     * Produces a single-channel Mat smoothed with a 5x5 Gaussian so pixel noise weighs less in the
     * correlation; the Mat is only read by matchWithGrayBg, which works on its own clone, so it is
     * released here.
     */
    public static MatchResult match(Bitmap src, MatchIcon matchIcon) {
        Mat image = new Mat();
        Utils.bitmapToMat(src, image);
        Imgproc.cvtColor(image, image, Imgproc.COLOR_BGR2GRAY);
        Imgproc.GaussianBlur(image, image, new Size(5, 5), 0);
        MatchResult matchResult = matchWithGrayBg(image, src, matchIcon);
        image.release();
        return matchResult;
    }

    public static MatchResult matchWithGrayBg(Mat imageMat, Bitmap src, MatchIcon icon) {
        // The cached template level and multiplier are read right below, so the cache must be
        // built first.
        icon.buildTemplateCache();
        // Cloned because doMatchGray downsamples the Mat it receives in place and finally releases
        // it; without the clone the caller's Mat would be shrunk and freed.
        Mat image = imageMat.clone();
        MatchResult matchResult = doMatchGray(image, icon.getCachedTemplateLevel(), icon.getCachedMulti(), icon);
        // The colour filters run only when there are hits; hit points are already in
        // full-resolution coordinates, so they index src directly.
        if (matchResult.getCount() > 0) {
            if ("D".equals(icon.getName())) {
                matchResult.setMatchItems(matchResult.getMatchItems().stream().filter(matchItem -> {
                    // Crops src from the hit's top-left corner by the scaled icon's size and keeps
                    // the hit only if its red share is at least its black share, e.g. 0.30 red
                    // against 0.10 black keeps it.
                    Bitmap cropped = ImageUtil.cropBitmap(src, new Area(matchItem.getPoint(),
                            new Point(matchItem.getPoint().x + icon.getScaledIcon().getWidth(), matchItem.getPoint().y + icon.getScaledIcon().getHeight())));
                    double[] results = PixelAnalyzerHSV.calculateRedAndBlackPercentagesHSV(cropped);
                    return results[0] >= results[1];
                }).collect(Collectors.toList()));
            } else if ("X".equals(icon.getName())) {
                // The opposite test for "X": a hit stays if its red share is at most its black
                // share, so a crop with exactly equal shares passes under both names.
                matchResult.setMatchItems(matchResult.getMatchItems().stream().filter(matchItem -> {
                    Bitmap cropped = ImageUtil.cropBitmap(src, new Area(matchItem.getPoint(),
                            new Point(matchItem.getPoint().x + icon.getScaledIcon().getWidth(), matchItem.getPoint().y + icon.getScaledIcon().getHeight())));
                    double[] results = PixelAnalyzerHSV.calculateRedAndBlackPercentagesHSV(cropped);
                    return results[0] <= results[1];
                }).collect(Collectors.toList()));
            }
        }
        // The icon is set even when the filter has left the item list empty.
        matchResult.setMatchIcon(icon);
        return matchResult;
    }

    /**
     * 使用预建的图像金字塔来优化匹配性能，避免重复降采样
     *
     * @param pyramidMats 预建的图像金字塔
     * @param src         原始图像
     * @param icon        匹配图标
     * @return 匹配结果
     */
    public static MatchResult matchWithGrayBgPyramid(
            List<Mat> pyramidMats,
            Bitmap src,
            MatchIcon icon
    ) {
        // Same flow as matchWithGrayBg, but a ready pyramid level is read instead of downsampled;
        // the pyramid is not released here, so the caller keeps owning it.
        icon.buildTemplateCache();
        int multi = icon.getCachedMulti();
        int pyrCount = 0;
        // Counts the halvings in the cached multiplier: multi 4 halves to 2 then 1, so pyrCount is
        // 2. pyramidMats must hold that index, and that level must be the image reduced by the
        // same multiplier, since positions are scaled back by it.
        while (multi > 1) {
            multi /= 2;
            pyrCount++;
        }
        Mat image = pyramidMats.get(pyrCount);
        MatchResult matchResult = doMatchGrayOnLevel(image, icon.getCachedTemplateLevel(), icon.getCachedMulti(), icon);
        // Same "D" and "X" colour filters as matchWithGrayBg, applied to the full-resolution src.
        if (matchResult.getCount() > 0) {
            if ("D".equals(icon.getName())) {
                matchResult.setMatchItems(matchResult.getMatchItems().stream().filter(matchItem -> {
                    Bitmap cropped = ImageUtil.cropBitmap(src, new Area(matchItem.getPoint(),
                            new Point(matchItem.getPoint().x + icon.getScaledIcon().getWidth(), matchItem.getPoint().y + icon.getScaledIcon().getHeight())));
                    double[] results = PixelAnalyzerHSV.calculateRedAndBlackPercentagesHSV(cropped);
                    return results[0] >= results[1];
                }).collect(Collectors.toList()));
            } else if ("X".equals(icon.getName())) {
                matchResult.setMatchItems(matchResult.getMatchItems().stream().filter(matchItem -> {
                    Bitmap cropped = ImageUtil.cropBitmap(src, new Area(matchItem.getPoint(),
                            new Point(matchItem.getPoint().x + icon.getScaledIcon().getWidth(), matchItem.getPoint().y + icon.getScaledIcon().getHeight())));
                    double[] results = PixelAnalyzerHSV.calculateRedAndBlackPercentagesHSV(cropped);
                    return results[0] <= results[1];
                }).collect(Collectors.toList()));
            }
        }
        matchResult.setMatchIcon(icon);
        return matchResult;
    }

    // 在指定图像层级进行匹配，计算位置时按 multi 缩放，避免重复降采样
    private static MatchResult doMatchGrayOnLevel(Mat grayImage, Mat templateCached, int multi, MatchIcon icon) {
        // Unlike doMatchGray, grayImage is neither downsampled nor released here; only resultMat
        // is owned and freed by this method.
        Mat resultMat = new Mat();
        Imgproc.matchTemplate(grayImage, templateCached, resultMat, MATCH_METHOD);
        List<Tuple3<Rect, Double, org.opencv.core.Point>> points = new ArrayList<>();
        // bestScore only takes peaks that reached the threshold, so with no hit the result carries
        // Double.MIN_VALUE.
        double bestScore = Double.MIN_VALUE;
        // Repeatedly takes the global maximum and zeroes a box around it; the loop ends only when
        // the maximum falls below the threshold, so the threshold must be above 0, since zeroed
        // cells score 0.
        while (true) {
            Core.MinMaxLocResult result = Core.minMaxLoc(resultMat);
            // 如果最佳相似度小于阈值则停止
            if (result.maxVal < icon.getThreshold()) {
                resultMat.release();
                List<MatchItem> matchItems = new ArrayList<>();
                // Peaks are in level coordinates and multiplying by multi maps them back, e.g.
                // (37, 12) at multi 2 becomes (74, 24).
                points.forEach(tuple3 -> {
                    // 计算原图像中的位置
                    matchItems.add(new MatchItem(
                            icon,
                            new Point(
                                    (int) (tuple3.t3.x * multi),
                                    (int) (tuple3.t3.y * multi)
                            ),
                            tuple3.t2
                    ));
                });
                return new MatchResult(icon, matchItems, points.size(), bestScore);
            }
            // 记录最佳相似度
            bestScore = Math.max(bestScore, result.maxVal);
            // 矩形位置
            org.opencv.core.Point maxLoc = result.maxLoc;
            // Template-sized rectangle at the peak, in level coordinates, used only for the
            // overlap test.
            Rect newRect = new Rect(maxLoc, new org.opencv.core.Point(maxLoc.x + templateCached.cols(), maxLoc.y + templateCached.rows()));
            // 如果本次矩形所在范围与历史矩形范围重叠，且相似度更高，则用本次的替代
            boolean overrided = false;
            // A peak overlapping a stored rectangle merges into the first such entry: its score
            // and location replace the stored ones when higher, but the stored rectangle keeps its
            // first position, so later overlap tests still use it.
            for (Tuple3<Rect, Double, org.opencv.core.Point> point : points) {
                Rect rect = point.t1;
                if (isRectOverlapping(newRect, rect)) {
                    // 如果相似度更高，则更新
                    if (result.maxVal > point.t2) {
                        point.t2 = result.maxVal;
                        point.t3 = maxLoc;
                    }
                    overrided = true;
                    break;
                }
            }
            if (!overrided) {
                points.add(new Tuple3<>(newRect, result.maxVal, maxLoc));
            }
            // 将该矩形位置涂0，防止被重复匹配
            int x1 = Math.max(0, (int) maxLoc.x - templateCached.cols() / 2);
            int y1 = Math.max(0, (int) maxLoc.y - templateCached.rows() / 2);
            int x2 = Math.min(resultMat.cols(), (int) maxLoc.x + templateCached.cols() / 2);
            int y2 = Math.min(resultMat.rows(), (int) maxLoc.y + templateCached.rows() / 2);
            Imgproc.rectangle(
                    resultMat,
                    new org.opencv.core.Point(x1, y1),
                    new org.opencv.core.Point(x2, y2),
                    new Scalar(0),
                    -1
            );
        }
    }

    private static MatchResult doMatchGray(Mat grayImage, Mat templateCached, int multi, MatchIcon icon) {
        // 对灰度图进行金字塔降采样
        Mat image = grayImage;
        // Halves the image once per power of two in multi, e.g. multi 4 gives two pyrDown calls
        // and a quarter-size image, so that it matches the scale of the cached template level.
        int level = multi;
        while (level > 1) {
            level /= 2;
            Imgproc.pyrDown(image, image, new Size(image.cols() / 2.0, image.rows() / 2.0));
        }
        // 进行模板匹配，并获取相似度矩阵
        Mat resultMat = new Mat();
        Imgproc.matchTemplate(image, templateCached, resultMat, MATCH_METHOD);
        List<Tuple3<Rect, Double, org.opencv.core.Point>> points = new ArrayList<>();
        // As in doMatchGrayOnLevel, only peaks that reach the threshold raise bestScore.
        double bestScore = Double.MIN_VALUE;
        while (true) {
            Core.MinMaxLocResult result = Core.minMaxLoc(resultMat);
            // 如果最佳相似度小于阈值则停止
            if (result.maxVal < icon.getThreshold()) {
                // 释放缓存和灰度图
                image.release();
                // The release just above frees the Mat passed in, which image aliases, and is the
                // reason callers hand in a copy; resultMat is freed here.
                resultMat.release();
                List<MatchItem> matchItems = new ArrayList<>();
                points.forEach(tuple3 -> {
                    // 计算原图像中的位置
                    matchItems.add(new MatchItem(
                            icon,
                            new Point(
                                    (int) (tuple3.t3.x * multi),
                                    (int) (tuple3.t3.y * multi)
                            ),
                            tuple3.t2
                    ));
                });
                return new MatchResult(icon, matchItems, points.size(), bestScore);
            }
            // 记录最佳相似度
            bestScore = Math.max(bestScore, result.maxVal);
            // 矩形位置
            org.opencv.core.Point maxLoc = result.maxLoc;
            Rect newRect = new Rect(maxLoc, new org.opencv.core.Point(maxLoc.x + templateCached.cols(), maxLoc.y + templateCached.rows()));
            // 如果本次矩形所在范围与历史矩形范围重叠，且相似度更高，则用本次的替代
            boolean overrided = false;
            // Same merge rule as doMatchGrayOnLevel: overlapping peaks update the first
            // overlapping entry instead of adding one.
            for (Tuple3<Rect, Double, org.opencv.core.Point> point : points) {
                Rect rect = point.t1;
                if (isRectOverlapping(newRect, rect)) {
                    // 如果相似度更高，则更新
                    if (result.maxVal > point.t2) {
                        point.t2 = result.maxVal;
                        point.t3 = maxLoc;
                    }
                    overrided = true;
                    break;
                }
            }
            if (!overrided) {
                points.add(new Tuple3<>(newRect, result.maxVal, maxLoc));
            }
            // 将该矩形位置涂0，防止被重复匹配
            int x1 = Math.max(0, (int) maxLoc.x - templateCached.cols() / 2);
            int y1 = Math.max(0, (int) maxLoc.y - templateCached.rows() / 2);
            int x2 = Math.min(resultMat.cols(), (int) maxLoc.x + templateCached.cols() / 2);
            int y2 = Math.min(resultMat.rows(), (int) maxLoc.y + templateCached.rows() / 2);
            Imgproc.rectangle(
                    resultMat,
                    new org.opencv.core.Point(x1, y1),
                    new org.opencv.core.Point(x2, y2),
                    new Scalar(0),
                    -1
            );
        }
    }

    /**
     * Matches the colour bitmap against the scaled icon with no grayscale or blur; both Mats are
     * created here and released inside doMatch.
     */
    private static MatchResult matchWithOrigin(Bitmap src, MatchIcon icon) {
        Mat image = new Mat();
        Mat template = new Mat();
        // 转换成Mat文件
        Utils.bitmapToMat(src, image);
        Utils.bitmapToMat(icon.getScaledIcon(), template);
        return doMatch(image, template, icon);
    }

    private static MatchResult doMatch(Mat image, Mat template, MatchIcon icon) {
        StopWatch sw = new StopWatch();
        sw.start();
        // 对图像进行金字塔降采样
        int multi = 1;
        // Halves image and template together until the template has a side of 20 or less, doubling
        // multi each time; an 80x48 template goes to 40x24 and then 20x12, ending with multi 4.
        while (template.cols() > 20 && template.rows() > 20) {
            multi *= 2;
            Imgproc.pyrDown(image, image, new Size(image.cols() / 2.0, image.rows() / 2.0));
            Imgproc.pyrDown(template, template, new Size(template.cols() / 2.0, template.rows() / 2.0));
        }
        // 进行模板匹配，并获取相似度矩阵
        Mat resultMat = new Mat();
        Imgproc.matchTemplate(image, template, resultMat, MATCH_METHOD);
        List<Tuple3<Rect, Double, org.opencv.core.Point>> points = new ArrayList<>();
        // Peaks are zeroed in a copy, so resultMat keeps the raw scores; both are released at the
        // end.
        Mat tempResultMat = resultMat.clone();
        double bestScore = Double.MIN_VALUE;
        while (true) {
            // Here bestScore is updated before the threshold test, so unlike in the gray variants
            // it also records the highest score that fell below the threshold.
            Core.MinMaxLocResult result = Core.minMaxLoc(tempResultMat);
            // 记录最佳相似度
            bestScore = Math.max(bestScore, result.maxVal);
            // 如果最佳相似度小于阈值则停止
            if (result.maxVal < icon.getThreshold()) {
                // 释放缓存
                tempResultMat.release();
                // 释放降采样后的图像
                image.release();
                template.release();
                // 释放匹配结果矩阵
                resultMat.release();
                List<MatchItem> matchItems = new ArrayList<>();
                int finalMulti = multi;
                points.forEach(tuple3 -> {
                    // 计算原图像中的位置
                    matchItems.add(new MatchItem(
                            icon,
                            new Point(
                                    (int) (tuple3.t3.x * finalMulti),
                                    (int) (tuple3.t3.y * finalMulti)
                            ),
                            tuple3.t2
                    ));
                });
                return new MatchResult(icon, matchItems, matchItems.size(), bestScore);
            }
            // 矩形位置
            org.opencv.core.Point maxLoc = result.maxLoc;
            Rect newRect = new Rect(maxLoc, new org.opencv.core.Point(maxLoc.x + template.cols(), maxLoc.y + template.rows()));
            // 如果本次矩形所在范围与历史矩形范围重叠，且相似度更高，则用本次的替代
            boolean overrided = false;
            for (Tuple3<Rect, Double, org.opencv.core.Point> point : points) {
                Rect rect = point.t1;
                if (isRectOverlapping(newRect, rect)) {
                    // 如果相似度更高，则更新
                    if (result.maxVal > point.t2) {
                        point.t2 = result.maxVal;
                        point.t3 = maxLoc;
                    }
                    overrided = true;
                    break;
                }
            }
            if (!overrided) {
                points.add(new Tuple3<>(newRect, result.maxVal, maxLoc));
            }
            // 将该矩形位置涂0，防止被重复匹配
            int x1 = Math.max(0, (int) maxLoc.x - template.cols() / 2);
            int y1 = Math.max(0, (int) maxLoc.y - template.rows() / 2);
            int x2 = Math.min(tempResultMat.cols(), (int) maxLoc.x + template.cols() / 2);
            int y2 = Math.min(tempResultMat.rows(), (int) maxLoc.y + template.rows() / 2);
            Imgproc.rectangle(
                    tempResultMat,
                    new org.opencv.core.Point(x1, y1),
                    new org.opencv.core.Point(x2, y2),
                    new Scalar(0),
                    -1
            );
        }
    }

    /**
     * Strict inequalities: rectangles that only share an edge, such as x 0..10 and x 10..20, do
     * not count as overlapping.
     */
    private static boolean isRectOverlapping(Rect r1, Rect r2) {
        return (
                r1.x < r2.x + r2.width && r1.x + r1.width > r2.x && r1.y < r2.y + r2.height && r1.y + r1.height > r2.y
        );
    }

    /**
     * Searches icon scales from MAX_RATIO down to MIN_RATIO on Canny edge maps of both images, so
     * outlines count more than fill colour. It reports the highest score, the scale that gave it,
     * and whether that score reaches the threshold, using the unscaled icon and leaving
     * MatchIcon's cache untouched.
     */
    public static FindResult find(Bitmap image, MatchIcon icon) {
        int iconWidth = icon.getIcon().getWidth();
        int iconHeight = icon.getIcon().getHeight();
        Mat resImage = new Mat();
        Mat resIcon = new Mat();
        Utils.bitmapToMat(image, resImage);
        Utils.bitmapToMat(icon.getIcon(), resIcon);
        Imgproc.cvtColor(resImage, resImage, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(resIcon, resIcon, Imgproc.COLOR_BGR2GRAY);
        Imgproc.Canny(resImage, resImage, 50, 200);
        Imgproc.Canny(resIcon, resIcon, 50, 200);
        FindResult result = FindResult.builder().exist(false).bestRatio(1f).bestScore(Double.MIN_VALUE).build();
        Mat scaledIcon = new Mat();
        // The float steps of 0.02 accumulate rounding, so the last scale tried may fall just above
        // or just below 0.5.
        for (float i = MAX_RATIO; i >= MIN_RATIO; i -= 0.02f) {
            int iw = (int) (iconWidth * i);
            int ih = (int) (iconHeight * i);
            // Each step resizes the original edge icon, so no scale is resampled from another.
            Imgproc.resize(resIcon, scaledIcon, new Size(iw, ih));
            // matchTemplate needs a template no larger than the image, so the scan stops at the
            // first scale that breaks this.
            if (scaledIcon.cols() > image.getWidth() || scaledIcon.rows() > image.getHeight()) {
                break;
            }
            Mat res = new Mat();
            Imgproc.matchTemplate(resImage, scaledIcon, res, MATCH_METHOD);
            // 找出相似度最高的点
            for (int j = 0; j < res.rows(); j++) {
                for (int k = 0; k < res.cols(); k++) {
                    double[] score = res.get(j, k);
                    if (score[0] > result.getBestScore()) {
                        result.setBestScore(score[0]);
                        result.setBestRatio(i);
                    }
                }
            }
            res.release();
        }
        resImage.release();
        resIcon.release();
        scaledIcon.release();
        // Existence is decided once, from the best score over all scales.
        result.setExist(result.getBestScore() >= icon.getThreshold());
        return result;
    }

    public static float calculateRatio(Bitmap src, MatchIcon matchIcon) {
        // Starts at the largest scale at which the icon still fits src, e.g. a 200x100 src and a
        // 50x40 icon give min(2.5, 4) = 2.5, and steps down by 0.01 to just above 0.1, about 240
        // full match calls.
        float heightRatio = src.getHeight() / (1.0f * matchIcon.getIcon().getHeight());
        float widthRatio = src.getWidth() / (1.0f * matchIcon.getIcon().getWidth());
        float bestRatio = Math.min(heightRatio, widthRatio);
        double bestScore = Double.MIN_VALUE;
        // Each step calls refresh on matchIcon, which is left refreshed at the last ratio tried
        // rather than the returned one. Scales with no peak at the threshold carry
        // Double.MIN_VALUE as their best score and cannot beat the start, so with no hit anywhere
        // the starting ratio is returned.
        for (float ratio = bestRatio; ratio > 0.1f; ratio = ratio - 0.01f) {
            matchIcon.refresh(ratio);
            MatchResult result = MatchUtil.match(src, matchIcon);
            // The strict comparison keeps the larger ratio on ties.
            if (result.getBestScore() > bestScore) {
                bestRatio = ratio;
                bestScore = result.getBestScore();
            }
        }
        return bestRatio;
    }
}
