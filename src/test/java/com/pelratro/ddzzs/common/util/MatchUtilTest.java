/*
 * Runs OpenCV template matching inside Robolectric with native graphics on synthetic bitmaps. A
 * drawn black-on-white icon is pasted onto a plain green screen, and MatchUtil.match must find it
 * once near the paste point and find nothing on a blank screen. MatchUtil.find and
 * OptimizedTemplateMatcher must recover a shrunken copy's scale and report its place in full-size
 * pixels. OpenCV must be loaded once before any Mat is made.
 */
package com.pelratro.ddzzs.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelratro.ddzzs.common.match.MatchIcon;
import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.common.match.MatchResult;
import com.pelratro.ddzzs.common.match.OptimizedTemplateMatcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * OpenCV runs here: the first commit's template matching finds an icon pasted into a made-up
 * screenshot at its place, and finds nothing where it is not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchUtilTest {

    @BeforeClass
    public static void loadOpenCv() {
        // Loads the native OpenCV library for the whole class. Without it, every Mat and Imgproc
        // call below fails.
        assertTrue(OpenCVLoader.initLocal());
    }

    private static Bitmap icon() {
        // The icon is 40x40, with a rectangle and a circle giving the template enough structure to
        // peak at one place.
        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(5, 5, 20, 35, paint);
        canvas.drawCircle(28, 14, 8, paint);
        return icon;
    }

    private static Bitmap screen(Bitmap pasted, int x, int y) {
        Bitmap screen = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The background is a single flat colour, so the only structure on the screen is whatever
        // gets pasted.
        canvas.drawColor(Color.rgb(40, 120, 60));
        if (pasted != null) {
            canvas.drawBitmap(pasted, x, y, null);
        }
        return screen;
    }

    @Test
    public void findsPastedIconAtItsPlaceAndNothingElsewhere() {
        MatchIcon matchIcon = new MatchIcon(icon(), 0.8f, "flag", -1);
        matchIcon.refresh(1.0f);

        MatchResult found = MatchUtil.match(screen(icon(), 120, 90), matchIcon);
        assertEquals(1, found.getCount());
        MatchItem item = found.getMatchItems().get(0);
        // The reported point is compared with the paste corner (120, 90), with up to 4 pixels of
        // slack on each axis.
        assertTrue(Math.abs(item.getPoint().x - 120) <= 4);
        assertTrue(Math.abs(item.getPoint().y - 90) <= 4);

        // The same template on a screen with nothing pasted must give zero matches, not a weak
        // best guess.
        assertEquals(0, MatchUtil.match(screen(null, 0, 0), matchIcon).getCount());
    }

    private static Mat gray(Bitmap bitmap) {
        Mat mat = new Mat();
        // Utils.bitmapToMat fills a four-channel Mat from the ARGB_8888 bitmap, which cvtColor
        // then reduces to one grey channel for matching.
        Utils.bitmapToMat(bitmap, mat);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);
        return mat;
    }

    @Test
    public void scaledSearchesGiveTheIconsScaleAndPlaceInTheOriginalImage() {
        // Shrinking 40 to 28 pixels is a scale of 28/40 = 0.7, which getBestRatio must report
        // within 0.03.
        Bitmap smaller = Bitmap.createScaledBitmap(icon(), 28, 28, true);
        FindResult found = MatchUtil.find(screen(smaller, 120, 90), new MatchIcon(icon(), 0.5f, "flag", -1));
        assertTrue(found.isExist());
        assertEquals(0.7f, found.getBestRatio(), 0.03f);

        // Here the quarter-size search scores best; its place still counts in full-size pixels.
        Bitmap small = Bitmap.createScaledBitmap(icon(), 24, 24, true);
        // The template is 40 pixels and the pasted copy 24, a scale of 0.6. The location must
        // still come back near (122, 90) on the full screen.
        OptimizedTemplateMatcher.MatchResult match = OptimizedTemplateMatcher.optimizedMultiScaleMatch(gray(screen(small, 122, 90)), gray(icon()));
        assertEquals(122, match.getLoc().x, 4);
        assertEquals(90, match.getLoc().y, 4);
    }
}
