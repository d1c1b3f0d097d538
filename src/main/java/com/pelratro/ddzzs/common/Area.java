/*
 * Holds a screen rectangle as its left-top and right-bottom corner points, and converts it in
 * three ways: scaled to another resolution, turned into an OpenCV Rect (corner plus width and
 * height), or built from an AreaInfo's x1, y1, x2 and y2.
 */
package com.pelratro.ddzzs.common;

import android.graphics.Point;

import com.pelratro.ddzzs.data.datasource.dto.AreaInfo;

import org.opencv.core.Rect;

import lombok.Data;

@Data
public class Area {

    private Point leftTop;
    private Point rightBottom;

    public Area(Point leftTop, Point rightBottom) {
        this.leftTop = leftTop;
        this.rightBottom = rightBottom;
    }

    public Point getLeftTop() {
        return leftTop;
    }

    public Point getRightBottom() {
        return rightBottom;
    }

    /**
     * Each coordinate is multiplied and then cut toward zero by the int cast, so corner (101,50)
     * with multiX 0.5 and multiY 0.5 becomes (50,25); a new Area is returned and this one is left
     * unchanged.
     */
    public Area scale(float multiX, float multiY) {
        Point leftTop = new Point((int) (this.leftTop.x * multiX), (int) (this.leftTop.y * multiY));
        Point rightBottom = new Point((int) (this.rightBottom.x * multiX), (int) (this.rightBottom.y * multiY));
        return new Area(leftTop, rightBottom);
    }

    /**
     * Width and height are plain differences with no ordering check, so swapped corners give a
     * negative value, which toOpencvRect passes on unchanged.
     */
    public int getWidth() {
        return rightBottom.x - leftTop.x;
    }

    public int getHeight() {
        return rightBottom.y - leftTop.y;
    }

    @Override
    public String toString() {
        return String.format("起始坐标(%s,%s)，宽[%s]，高[%s]",
                leftTop.x, leftTop.y, getWidth(), getHeight());
    }

    public Rect toOpencvRect() {
        return new Rect(leftTop.x, leftTop.y, getWidth(), getHeight());
    }

    /**
     * Each corner value is unboxed to int, so a null one throws NullPointerException.
     */
    public static Area parseBy(AreaInfo info) {
        Point leftTop = new Point(info.getX1(), info.getY1());
        Point rightBottom = new Point(info.getX2(), info.getY2());
        return new Area(leftTop, rightBottom);
    }

}
