/*
 * Finds every icon of a scene inside one screenshot. The scene's area is cropped, turned gray and
 * blurred, then shrunk into an image pyramid, and each icon is matched against that shared pyramid
 * on the given thread pool. The results come back together in one SceneMatchResult once all icon
 * tasks have finished.
 */
package com.pelratro.ddzzs.common.match;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelratro.ddzzs.common.util.ImageUtil;
import com.pelratro.ddzzs.common.util.MatchUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class SceneMatcher {
  private final ThreadPoolExecutor threadPoolExecutor;

  public SceneMatcher(ThreadPoolExecutor threadPoolExecutor) {
    this.threadPoolExecutor = threadPoolExecutor;
  }

  public SceneMatchResult match(MatchScene matchScene, Bitmap bitmap) {
    Bitmap areaBitmap = ImageUtil.cropBitmap(bitmap, matchScene.getArea());
    Mat bgMat = new Mat();
    Utils.bitmapToMat(areaBitmap, bgMat);
    // 转为黑白
    Imgproc.cvtColor(bgMat, bgMat, Imgproc.COLOR_BGR2GRAY);
    // 添加高斯模糊
    Imgproc.GaussianBlur(bgMat, bgMat, new Size(5.0, 5.0), 0);
    List<Mat> matList = buildBgPyramid(bgMat);
    SceneMatchResult sceneMatchResult = new SceneMatchResult(matchScene);
    List<Future<MatchResult>> matchResultFutures =
        new ArrayList<>(matchScene.getMatchIcons().size());
    for (MatchIcon matchIcon : matchScene.getMatchIcons()) {
      // One task runs per icon. All tasks read the same pyramid and cropped bitmap, so neither may
      // be released until every future is done.
      matchResultFutures.add(threadPoolExecutor.submit(() -> doMatch(areaBitmap, matList, matchIcon)));
    }
    // Futures are awaited in submit order, so results keep the icon order. An icon whose task
    // throws is logged and left out rather than failing the whole scene.
    matchResultFutures.forEach(
        matchResultFuture -> {
          try {
            MatchResult matchResult = matchResultFuture.get();
            sceneMatchResult.getMatchResults().add(matchResult);
          } catch (Exception e) {
            Log.e("DDZZS_LOG_TAG", "识别异常", e);
          }
        });
    // The first pyramid level is a clone of bgMat, so the list and bgMat each need their own
    // release.
    matList.forEach(Mat::release);
    bgMat.release();
    return sceneMatchResult;
  }

  /**
   * Keeps halving while both sides exceed 20 pixels. For example, an 80x60 area gives levels
   * 80x60, 40x30 and 20x15, and stops there because 20 is not above 20. Level 0 is a copy, so the
   * caller's Mat is not changed.
   */
  private static List<Mat> buildBgPyramid(Mat mat) {
    List<Mat> matList = new ArrayList<>();
    Mat bottom = mat.clone();
    matList.add(bottom);
    while (bottom.cols() > 20 && bottom.rows() > 20) {
      Mat upMat = new Mat();
      Imgproc.pyrDown(bottom, upMat, new Size(bottom.cols() / 2.0, bottom.rows() / 2.0));
      matList.add(upMat);
      bottom = upMat;
    }
    return matList;
  }

  private MatchResult doMatch(Bitmap areaBitmap, List<Mat> matList, MatchIcon matchIcon) {
    return MatchUtil.matchWithGrayBgPyramid(matList, areaBitmap, matchIcon);
  }
}
