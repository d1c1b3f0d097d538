/*
 * Bitmap helpers that crop to an Area clamped to the image, scale by one factor, and decode a
 * drawable resource.
 */
package com.pelratro.ddzzs.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelratro.ddzzs.common.Area;

public class ImageUtil {

    /**
     * The part of the image inside the area; an area reaching past the image is cut at its edges.
     */
    public static Bitmap cropBitmap(Bitmap image, Area area) {
        // Corners are clamped to the image: for a 100x50 image and the area (-10,5)-(120,40), x is
        // 0, y is 5, width is 100 and height is 35.
        int x = Math.max(0, area.getLeftTop().x);
        int y = Math.max(0, area.getLeftTop().y);
        int width = Math.min(area.getRightBottom().x, image.getWidth()) - x;
        int height = Math.min(area.getRightBottom().y, image.getHeight()) - y;
        // Sizes below one are raised to one, so an empty area still gives a 1x1 crop, but only
        // while the left-top corner lies inside the image; createBitmap throws otherwise.
        return Bitmap.createBitmap(image, x, y, Math.max(1, width), Math.max(1, height));
    }

    /**
     * The image scaled by the factor in both directions, at least one pixel each way.
     */
    public static Bitmap scaleBitmap(Bitmap image, float scale) {
        // Each side is rounded to the nearest pixel, so a 101-pixel side at 0.5 gives 51, and a
        // very small scale still leaves one pixel.
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static Bitmap getBitMap(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }
}
