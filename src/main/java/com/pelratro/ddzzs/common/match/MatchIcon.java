/*
 * Describes one template icon to look for: its source bitmap, match threshold, name and card
 * index. refresh rescales the bitmap for the current screen and drops any cached template.
 * buildTemplateCache then turns the scaled bitmap into a blurred grayscale image, halved until one
 * side is 20 pixels or less, and records the total shrink factor. The cache lives until the next
 * refresh. refresh must run first, because buildTemplateCache reads scaledIcon.
 */
package com.pelratro.ddzzs.common.match;

import android.graphics.Bitmap;

import com.pelratro.ddzzs.common.util.ImageUtil;
import com.pelratro.ddzzs.data.datasource.dto.IconInfo;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class MatchIcon {
    private Bitmap icon;  // 原始图片
    private float threshold;
    private String name;
    private Bitmap scaledIcon;
    private int cardIndex;

    /**
     * 运行时缓存：模板的金字塔顶层图像（已预处理）。
     * 仅模板侧需要，用于加速搜索。
     */
    @ToString.Exclude
    private transient Mat cachedTemplateLevel;

    /**
     * 金字塔顶层对应的放大倍数（2^下采样次数）。
     */
    @ToString.Exclude
    private transient int cachedMulti;

    public MatchIcon() {
    }

    public MatchIcon(Bitmap icon, float threshold, String name, int cardIndex) {
        this.icon = icon;
        this.threshold = threshold;
        this.name = name;
        this.cardIndex = cardIndex;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public float getThreshold() {
        return threshold;
    }

    public String getName() {
        return name;
    }

    public Bitmap getScaledIcon() {
        return scaledIcon;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public Mat getCachedTemplateLevel() {
        return cachedTemplateLevel;
    }

    public int getCachedMulti() {
        return cachedMulti;
    }

    /**
     * Card indexes 13 and 14 are the two treated as kings.
     */
    public boolean isKing() {
        return cardIndex == 13 || cardIndex == 14;
    }

    public void refresh(float screenScale) {
        this.scaledIcon = ImageUtil.scaleBitmap(icon, screenScale);
        // 生成新的icon时，需要清空已有的模板缓存
        invalidateTemplateCache();
    }

    private void invalidateTemplateCache() {
        if (cachedTemplateLevel != null) {
            cachedTemplateLevel.release();
            cachedTemplateLevel = null;
        }
        // Reset to 1 so the factor never outlives the image it described.
        cachedMulti = 1;
    }

    /**
     * 构建模板金字塔顶层缓存：
     * 1) bitmapToMat(scaledIcon) 得到 Mat；
     * 2) 转为灰度图；
     * 3) GaussianBlur；
     * 4) 连续 pyrDown，直到 rows 或 cols 不大于 20。
     */
    public void buildTemplateCache() {
        // Returns at once when a cache exists, so repeated calls cost nothing; only refresh clears
        // it.
        if (cachedTemplateLevel != null)
            return;

        Mat tpl = new Mat();
        Utils.bitmapToMat(scaledIcon, tpl);
        Imgproc.cvtColor(tpl, tpl, Imgproc.COLOR_BGR2GRAY);
        Imgproc.GaussianBlur(tpl, tpl, new Size(5, 5), 0);

        int multi = 1;
        // Stops once either side is 20 or less: a 100x60 template becomes 50x30, then 25x15, and
        // multi ends at 4.
        while (tpl.cols() > 20 && tpl.rows() > 20) {
            multi *= 2;
            Imgproc.pyrDown(tpl, tpl, new Size(tpl.cols() / 2.0, tpl.rows() / 2.0));
        }

        cachedTemplateLevel = tpl;
        cachedMulti = multi;
    }

    /**
     * 以图名作为Key
     */
    @Override
    public int hashCode() {
        // Only the name feeds the hash, so a null name throws NullPointerException here.
        return name.hashCode();
    }

    // 由 IconInfo 构造 MatchIcon
    public static MatchIcon parseBy(IconInfo iconInfo) {
        // The card index is set to -1, so isKing is false for icons built this way; floatValue
        // throws NullPointerException when the threshold is null.
        return new MatchIcon(
                iconInfo.getBitmap(),
                iconInfo.getThreshold().floatValue(),
                iconInfo.getName(),
                -1
        );
    }
}
